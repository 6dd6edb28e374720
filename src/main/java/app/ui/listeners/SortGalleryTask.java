/*
 * Sorts the gallery's items in place with MainActivity.ItemComparator, then posts
 * GallaryA.onItemsSorted to the handler. A null or empty list is not sorted, but the callback is
 * still posted.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.util.Collections;

public class SortGalleryTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public SortGalleryTask(GallaryA gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (this.gallery.items != null && this.gallery.items.size() > 0) {
            Collections.sort(this.gallery.items, new MainActivity.ItemComparator());
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.onItemsSorted(SortGalleryTask.this.gallery);
            }
        });
    }
}
