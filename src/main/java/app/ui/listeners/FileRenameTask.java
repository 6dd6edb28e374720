/*
 * Performs a gallery rename and brings the in-memory state of holder.gallery in line with it. The
 * paths come from fields set on the gallery before the task runs. The task writes back
 * renameSucceeded, renameIsDirectory and renameTypeChanged, and updates the opened-item fields,
 * pathList, the entries at selectedIndex in items and allItems, and a matching playlist entry.
 * Image and video files are announced to the media scanner under both the old and the new path. A
 * posted UI step then resets operationState, refreshes the adapter and may hide the selection bar.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.io.File;

/**
 * Renames renameFromPath to renameToPath on a worker thread, where newName is the new display
 * name. It then mirrors the change in the gallery lists and posts a UI refresh.
 */
public class FileRenameTask implements Runnable {
    public final GallaryHolder holder;
    public final String newName;
    public final Handler handler;

    public FileRenameTask(GallaryHolder holder, String newName, Handler handler) {
        this.holder = holder;
        this.newName = newName;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // Both result flags are reset first, so a skipped or failed rename leaves them false
            // instead of keeping the outcome of an earlier rename.
            holder.gallery.renameTypeChanged = false;
            holder.gallery.renameSucceeded = false;
            // Renaming a path to itself skips all file and list work; only the posted UI refresh
            // still happens.
            if (!holder.gallery.renameFromPath.equals(holder.gallery.renameToPath)) {
                File source = new File(holder.gallery.renameFromPath);
                // This is read before the move because after a successful rename the source path
                // no longer exists, and isDirectory would then return false.
                holder.gallery.renameIsDirectory = source.isDirectory();
                File destination = new File(holder.gallery.renameToPath);
                if (source.exists()) {
                    // The old path is sent to the media scanner only if the file exists and its
                    // name is an image or video name.
                    if ((MainActivity.isImageFile(holder.gallery.renameFromPath)) || (MainActivity.isVideoFile(holder.gallery.renameFromPath))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(source));
                            holder.gallery.sendBroadcast(intent);
                        } catch (Exception ignored) {
                        }
                    }
                }
                // File.renameTo reports failure by returning false rather than throwing, and
                // everything below depends on that result.
                holder.gallery.renameSucceeded = source.renameTo(destination);
                if (holder.gallery.renameSucceeded) {
                    if (destination.exists()) {
                        if ((MainActivity.isImageFile(holder.gallery.renameToPath)) || (MainActivity.isVideoFile(holder.gallery.renameToPath))) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(destination));
                                holder.gallery.sendBroadcast(intent);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // The opened-item fields follow the rename only when the renamed item is the
                    // one that is open. This compares the name held before currentName is
                    // overwritten on the next line.
                    if (holder.gallery.currentName.equals(holder.gallery.openedName)) {
                        if (holder.gallery.openedItem != null) {
                            holder.gallery.openedName = newName;
                            holder.gallery.openedPath = holder.gallery.renameToPath;
                        }
                    }
                    holder.gallery.currentName = newName;
                    // selectedIndex is checked only against the bounds of items. allItems is
                    // indexed with the same value, so both lists must line up at that index.
                    if (holder.gallery.selectedIndex >= 0 && holder.gallery.selectedIndex < holder.gallery.items.size()) {
                        // The newline is part of the match, so a longer path that begins with the
                        // old one, such as /a/b.jpg.bak for /a/b.jpg, is not rewritten.
                        holder.gallery.pathList = holder.gallery.pathList.replace(holder.gallery.renameFromPath + "\n", holder.gallery.renameToPath + "\n");
                        holder.gallery.items.get(holder.gallery.selectedIndex).name = newName;
                        holder.gallery.items.get(holder.gallery.selectedIndex).path = holder.gallery.renameToPath;
                        holder.gallery.allItems.get(holder.gallery.selectedIndex).name = newName;
                        holder.gallery.allItems.get(holder.gallery.selectedIndex).path = holder.gallery.renameToPath;
                        // GallaryA.hasTypeChanged is asked about the old and new paths. Only when
                        // it returns true is the type recomputed by MainActivity.getFileType on
                        // the lower-cased new path and stored in both lists.
                        holder.gallery.renameTypeChanged = GallaryA.hasTypeChanged(holder.gallery, holder.gallery.renameFromPath, holder.gallery.allItems.get(holder.gallery.selectedIndex).path);
                        if (holder.gallery.renameTypeChanged) {
                            try {
                                int fileType = MainActivity.getFileType(holder.gallery.renameToPath.toLowerCase());
                                holder.gallery.items.get(holder.gallery.selectedIndex).type = fileType;
                                holder.gallery.allItems.get(holder.gallery.selectedIndex).type = fileType;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Playlist entries are touched only for files, not folders, whose new name is
                    // an audio name. The loop scans from the end and rewrites the first matching
                    // entry it meets, changing name and path together so the two lists stay in
                    // step.
                    if (!holder.gallery.renameIsDirectory) {
                        if (MainActivity.isAudioFile(newName)) {
                            for (int i = holder.gallery.playlistNames.size() - 1; i >= 0; i--) {
                                String playlistPath;
                                try {
                                    // The loop length comes from playlistNames while playlistPaths
                                    // is read at the same index. If either read fails, that index
                                    // is just skipped.
                                    playlistPath = holder.gallery.playlistPaths.get(i);
                                    String playlistName;
                                    try {
                                        playlistName = holder.gallery.playlistNames.get(i);
                                        if (newName != null && playlistName != null) {
                                            if (holder.gallery.renameFromPath.equals(playlistPath)) {
                                                holder.gallery.playlistNames.set(i, newName);
                                                holder.gallery.playlistPaths.set(i, holder.gallery.renameToPath);
                                                break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // This is posted whether or not the rename happened, so the UI step still resets
        // operationState and redraws the list. The selection bar is hidden only once no paths
        // remain selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    holder.gallery.operationState = 0;
                    try {
                        holder.gallery.adapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (holder.gallery.selectionBar != null) {
                            if (holder.gallery.selectedPaths.size() == 0) {
                                holder.gallery.selectionBar.setVisibility(View.GONE);
                                holder.gallery.selectionBarShown = false;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    MainActivity.showMessage(holder.gallery, "");
                } catch (Exception ignored) {
                }
            }
        });
    }
}
