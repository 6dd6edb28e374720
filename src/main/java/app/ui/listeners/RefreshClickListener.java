/*
 * Refresh button for the gallery: reloadRequested is set before reloadFiles is called, so the flag
 * is already true while the reload runs.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

public class RefreshClickListener implements View.OnClickListener {

    public final GallaryA gallery;

    public RefreshClickListener(GallaryA gallery) {

        this.gallery = gallery;

    }

    @Override
    public void onClick(View v) {

        gallery.reloadRequested = true;

        gallery.reloadFiles();

    }

}
