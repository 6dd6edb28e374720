/*
 * Sorts the gallery items with MainActivity.ItemComparatorB on whatever thread runs this task,
 * then posts GallaryA.onItemsSorted to the handler. A null or empty list skips the sort, but the
 * callback is still posted.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.util.Collections;

public class SortGalleryTask22 implements Runnable {

    public final GallaryA gallery;
    public final Handler handler;

    public SortGalleryTask22(GallaryA g, Handler h) {
        this.gallery = g;
        this.handler = h;
    }

    @Override
    public void run() {
        if (gallery.items != null && gallery.items.size() > 0) {
            Collections.sort(gallery.items, new MainActivity.ItemComparatorB());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.onItemsSorted(gallery);
            }
        });
    }
}
