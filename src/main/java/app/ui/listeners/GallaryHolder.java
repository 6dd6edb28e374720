/*
 * Caches a gallery row's name, info, icon and check views so recycled rows skip repeated lookups,
 * and holds the owning GallaryA.
 */
package app.ui.listeners;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.multitasking.ifbrowser.GallaryA;

/** Row holder of the gallery list; it also carries the gallery to the rename task. */
public class GallaryHolder {
    public final GallaryA gallery;
    public TextView name;
    public TextView info;
    public ImageView icon;
    public CheckBox check;

    public GallaryHolder(GallaryA gallery) {
        this.gallery = gallery;
    }
}
