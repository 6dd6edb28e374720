/*
 * Forwards every click on its view to handleClick on the GallaryA it was created with, passing no
 * view details.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

public class GallaryClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    public GallaryClickListener(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View view) {
        gallery.handleClick();
    }
}
