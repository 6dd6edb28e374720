/*
 * Prunes gallery entries whose files no longer exist and then, on the handler's thread, resets
 * counters, search, selection bar and progress views and reports the result in the status text.
 * The background half edits items, itemCount, totalSize and removedPaths; the posted half reads
 * them, and posting from the end of run() makes it follow the loop. Only the first count items are
 * checked.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

import java.io.File;

/**
 * A {@link Runnable} that removes non-existing items from the gallery list
 * and then restores the gallery UI state on the UI thread.
 */
public class RefreshGalleryTask implements Runnable {

    public final GallaryA gallery;
    /**
     * Number of leading items to check; a value above items.size() makes get() throw, which the
     * surrounding catch swallows, ending the scan.
     */
    public final int count;
    public final Handler handler;

    public RefreshGalleryTask(GallaryA gallery, int count, Handler handler) {

        this.gallery = gallery;
        this.count = count;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Background work
        gallery.removedPaths.clear();
        try {
            // Walks from the end so remove(i) only shifts indexes already visited: with count 3
            // and item 1 missing, indexes 2, 1, 0 are visited and the old item 2 moves down after
            // its check.
            for (int i = count - 1; i >= 0; i--) {
                GalleryItem item = gallery.items.get(i);
                // Every checked item is deselected, whether kept or removed.
                item.selected = false;
                String path = item.path;
                File file = new File(path);
                if (!file.exists()) {
                    gallery.itemCount--;
                    gallery.items.remove(i);
                    gallery.removedPaths.add(path);
                    if (!file.isDirectory()) {
                        long size = item.size;
                        // The item's recorded size comes off the running total.
                        gallery.totalSize -= size;
                    }
                    gallery.itemsRemoved = true;
                }
            }
            // onFolderRemoved runs only when the folder being shown is the non-empty opened
            // folder.
            if (gallery.currentFolder != null && gallery.openedFolder != null && !gallery.openedFolder.isEmpty() && gallery.currentFolder.equals(gallery.openedFolder)) {
                GallaryA.onFolderRemoved(gallery);
            }
        } catch (Exception ignored) {}

        // Post back to main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    gallery.pendingAction = 0;
                    // Clamps counters the subtractions above may have driven below zero.
                    if (gallery.itemCount < 0) { gallery.itemCount = 0; }
                    if (gallery.totalSize < 0) { gallery.totalSize = 0; }
                    gallery.totalSizeText = MainActivity.formatSize(gallery.totalSize);
                    gallery.refreshViews();
                    gallery.removedPaths.clear();

                    if (gallery.statusText.getVisibility() == View.GONE) {
                        gallery.statusText.setVisibility(View.VISIBLE);
                    }
                    // An active search is cleared so the view is not filtered by the old query.
                    if (gallery.searchActive) {
                        if (gallery.searchInput != null) {
                            gallery.searchInput.setText("");
                        }
                        gallery.searchQuery = "";
                        if (gallery.clearButton != null) {
                            gallery.clearButton.setVisibility(View.GONE);
                        }
                    }
                    gallery.deleting = false;
                    try {
                        // After removals the shown list is rebuilt from items and the status shows
                        // count and size, or count only when viewMode is above 0; with nothing
                        // removed an error string is shown.
                        if (gallery.itemsRemoved) {
                            gallery.shownItems.clear();
                            gallery.shownItems.addAll(gallery.items);
                            gallery.adapter.notifyDataSetChanged();
                            if (gallery.viewMode <= 0) {
                                gallery.statusText.setText(gallery.getString(R.string.toast5) + " " + gallery.itemCount + " [" + gallery.totalSizeText + "]");
                            } else {
                                gallery.statusText.setText(gallery.itemCount + " " + gallery.getString(R.string.items));
                            }
                        } else {
                            gallery.adapter.notifyDataSetChanged();
                            gallery.statusText.setText(gallery.getString(R.string.errodelete));
                        }
                        gallery.itemsRemoved = false;
                        // The selection bar is hidden once no paths remain selected.
                        if (gallery.selectionBar != null && gallery.selectedPaths.size() == 0) {
                            gallery.selectionBar.setVisibility(View.GONE);
                            gallery.selectionBarShown = false;
                        }
                    } catch (Exception ignored) {}

                    // Stops the progress animation, hides and resets the bar, and swaps the cancel
                    // button for the menu button.
                    if (gallery.progressAnimator != null) {
                        gallery.progressAnimator.pause();
                    }
                    gallery.progressLayout.setVisibility(View.GONE);
                    try {
                        gallery.progressBar.setIndeterminate(false);
                        gallery.progressBar.setProgress(0);
                    } catch (Exception ignored) {}
                    gallery.cancelButton.setVisibility(View.GONE);
                    gallery.menuButton.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}
            }
        });
    }
}
