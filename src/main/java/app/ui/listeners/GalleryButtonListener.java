package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

/**
 * Handles a click by setting the gallery's userTriggered flag and then calling
 * GallaryA.performAction with code 1, in that order.
 */
public class GalleryButtonListener implements View.OnClickListener {
    public final GallaryA gallery;

    public GalleryButtonListener(GallaryA g) {
        this.gallery = g;
    }

    @Override
    public void onClick(View view) {
        this.gallery.userTriggered = true;
        GallaryA.performAction(this.gallery, 1);
    }
}
