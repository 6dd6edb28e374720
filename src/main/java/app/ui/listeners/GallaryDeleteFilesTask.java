/*
 * Deletes every path in the gallery's selectedPaths, either directly through java.io.File or
 * through the gallery's tree document, and sends media-scan broadcasts for removed entries. Each
 * path has its own catch, so a failure on one path does not stop the others. After the loop it
 * posts to the given handler a step that starts a RefreshGalleryTask on a new thread. That task
 * gets a main-looper handler and the item count.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.io.File;

/** Deletes the selected gallery entries, then reloads the gallery on a new thread. */
public class GallaryDeleteFilesTask implements Runnable {
    private final GallaryA gallery;
    /**
     * Fixed entry name for the tree route. When it is non-empty, every selected path looks up this
     * same name instead of a name derived from the path.
     */
    private final String name;
    private final Handler handler;

    public GallaryDeleteFilesTask(GallaryA g, String name, Handler h) {
        this.gallery = g; this.name = name; this.handler = h;
    }

    @Override
    public void run() {
        try {
            for (int i = gallery.selectedPaths.size() - 1; i >= 0; i--) {
                try {
                    String path = gallery.selectedPaths.get(i);
                    File file = new File(path);
                    // The existence check uses java.io.File on both routes, so a path missing on
                    // disk is skipped even when deletion would go through the tree.
                    if (file.exists()) {
                        boolean isDirectory = file.isDirectory();
                        // directFileAccess picks direct deletion. Otherwise the tree document is
                        // used when one is set. With neither, the entry is left untouched.
                        if (gallery.directFileAccess) {
                            Uri uri = Uri.fromFile(file);
                            // Directories go through MainActivity.deleteRecursive. On this route
                            // the scan broadcast follows for files and directories alike.
                            if (!isDirectory) { file.delete(); } else { MainActivity.deleteRecursive(file, true); }
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(uri); gallery.sendBroadcast(intent);
                        } else if (gallery.treeDocument != null) {
                            String name = "";
                            if (!this.name.isEmpty()) { name = this.name; } else {
                                name = getEntryName(isDirectory, path);
                            }
                            // An empty name, such as from a path with no slash or a failed
                            // derivation, skips the entry.
                            if (!name.isEmpty()) {
                                // Delete through the document tree when direct file access is unavailable
                                DocumentFile document = gallery.treeDocument.findFile(name);
                                if (document != null) {
                                    document.delete();
                                    // On this path only images and videos trigger a media scan,
                                    // sent once the file is gone.
                                    if (MainActivity.isImageFile(name) || MainActivity.isVideoFile(name)) {
                                        try {
                                            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                            // The scan URI is built from the file path, not from
                                            // the document's URI.
                                            Uri uri = Uri.fromFile(file);
                                            scanIntent.setData(uri);
                                            gallery.sendBroadcast(scanIntent);
                                        } catch (Exception ignored) { }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
        // Posted whether or not any deletion succeeded, so a reload is always started.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The refresh task gets its own handler on the gallery's main looper, separate
                // from the handler this step was posted to.
                Handler mainHandler = new Handler(gallery.getMainLooper());
                int size = gallery.items.size();
                RefreshGalleryTask task = new RefreshGalleryTask(gallery, size, mainHandler);
                new Thread(task).start();
            }
        });
    }

    /**
     * Derives the entry's name inside the tree. For a directory path ending in '/', the
     * currentFolder text is removed and then all slashes: with currentFolder '/sd/Pics/' and path
     * '/sd/Pics/Trip/', this gives 'Trip'. Other paths keep the text after the last slash:
     * '/sd/Pics/a.jpg' gives 'a.jpg'. A path with no slash gives '', because lastIndex is then 0.
     */
    private String getEntryName(boolean isDirectory, String path) {
        try {
            String fileName = "";
            if (isDirectory && path.endsWith("/")) {
                fileName = path.replace(gallery.currentFolder, "");
                fileName = fileName.replaceAll("/", "");
            } else {
                int lastIndex = path.lastIndexOf("/") + 1;
                if (lastIndex >= 1 && lastIndex <= path.length()) {
                    fileName = path.substring(lastIndex);
                }
            }
            return fileName;
        } catch (Exception ignored) { return ""; }
    }
}
