/*
 * Hides or unhides the selected gallery files on a background thread by adding or removing a
 * leading dot in each file name. For each selected item among the first count items, it renames
 * the file and, on success, updates the item's path and name. For images and videos it also asks
 * the media scanner to scan both the old and the new file. A posted step then leaves select mode
 * and refreshes the gallery.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.util.AdsPrefsHelper;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.io.File;

public class RenameFilesTask implements Runnable {

    public final GallaryA gallery;
    /**
     * Number of leading items to examine. It must not exceed the size of gallery.items, or get
     * throws.
     */
    public final int count;
    public final Handler handler;

    public RenameFilesTask(GallaryA g, int c, Handler h) {
        this.gallery = g;
        this.count = c;
        this.handler = h;
    }

    @Override
    public void run() {
        File oldFile, newFile;
        String oName, ePath, nName, nPath;
        Uri fullPhotoUri;
        GalleryItem t;
        gallery.madeHidden = false;
        if (count > 0) {
            for (int k = 0; k < count; k++) {
                t = gallery.items.get(k);
                if (t.selected) {
                    // The selection flag is cleared before the rename, so an item whose rename
                    // fails is still deselected.
                    t.selected = false;
                    oName = t.name;
                    ePath = t.path;
                    // Toggle the leading dot that hides the file
                    if (oName.startsWith(".")) {
                        // Only one leading dot is removed, so ..b.jpg becomes .b.jpg and stays
                        // hidden.
                        nName = oName.substring(1, oName.length());
                    } else {
                        nName = AdsPrefsHelper.concat(".", oName);
                        // madeHidden records that at least one file was hidden in this run; it was
                        // reset to false at the start.
                        if (!gallery.madeHidden) gallery.madeHidden = true;
                    }
                    // The new path comes from text replacement. For example, name b.jpg in
                    // /x/b.jpg gives /x/.b.jpg. Only the last occurrence, the file's own name, is
                    // replaced.
                    nPath = ePath.substring(0, ePath.lastIndexOf(oName)) + nName + ePath.substring(ePath.lastIndexOf(oName) + oName.length());
                    oldFile = new File(ePath);
                    // The old URI is taken before the rename, while it still names the existing
                    // file.
                    fullPhotoUri = Uri.fromFile(oldFile);
                    newFile = new File(nPath);
                    // renameResult holds only the outcome of the last rename attempted.
                    gallery.renameResult = oldFile.renameTo(newFile);
                    if (gallery.renameResult) {
                        t.path = nPath;
                        t.name = nName;
                        if (MainActivity.isImageFile(oName) || MainActivity.isVideoFile(oName)) {
                            try {
                                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                i.setData(fullPhotoUri);
                                gallery.sendBroadcast(i);
                            } catch (Exception ignored) {
                            }

                            try {
                                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                i.setData(Uri.fromFile(newFile));
                                gallery.sendBroadcast(i);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.selectMode = false;
                gallery.selectedCount = 0;
                gallery.checkedCount = 0;
                if (count > 0) {
                    try {
                        // When nothing was hidden, items changed only in place, so notifying the
                        // adapter is enough. After any hiding, the files are reloaded instead.
                        if (!gallery.madeHidden) {
                            gallery.adapter.notifyDataSetChanged();
                        } else {
                            gallery.reloadFiles();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
