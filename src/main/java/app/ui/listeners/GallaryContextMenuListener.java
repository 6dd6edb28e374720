/*
 * Forwards a click to the gallery's edit context menu and passes along the view that was clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

/** Opens the gallery's edit context menu. */
public class GallaryContextMenuListener implements View.OnClickListener {
    private final GallaryA gallery;
    public GallaryContextMenuListener(GallaryA g) { this.gallery = g; }
    @Override
    public void onClick(View v) { gallery.openContextMenuEdit(v); }
}
