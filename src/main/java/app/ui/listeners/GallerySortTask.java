/*
 * Sorts the gallery's items in place with MainActivity.ItemComparator, then posts
 * GallaryA.onItemsSorted to the handler. The callback is posted even when the list is null or
 * empty, so the gallery is notified either way.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

import java.util.Collections;

public class GallerySortTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public GallerySortTask(GallaryA gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (gallery.items != null && gallery.items.size() > 0) {
            Collections.sort(gallery.items, new MainActivity.ItemComparator());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.onItemsSorted(gallery);
            }
        });
    }
}
