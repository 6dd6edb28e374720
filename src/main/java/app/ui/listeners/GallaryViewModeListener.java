/*
 * Switches the gallery to sorting by name. Unless the gallery is busy, it checks the name button
 * and unchecks the other two, recolours all four sort controls, and shows the order button reset
 * to unchecked. It then saves and applies an ascending or descending name sort.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

import app.util.AdsPrefsHelper;

/** Selects sorting by name and applies the stored name sort order. */
public class GallaryViewModeListener implements View.OnClickListener {
    private final GallaryA gallery;
    public GallaryViewModeListener(GallaryA g) { this.gallery = g; }
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    @Override
    public void onClick(View v) {
        // While busy, the click is ignored entirely, and buttons and sort stay as they were.
        if (!gallery.busy) {
            gallery.altSortButton.setChecked(false); gallery.extraSortButton.setChecked(false); gallery.nameSortButton.setChecked(true);
            // Each button gets both a text colour and an AdsPrefsHelper.applyColor call. The
            // selected one uses #486DDF and the rest use #8BADAA.
            gallery.altSortButton.setTextColor(Color.parseColor("#8BADAA")); gallery.extraSortButton.setTextColor(Color.parseColor("#8BADAA"));
            gallery.nameSortButton.setTextColor(Color.parseColor("#486DDF"));
            AdsPrefsHelper.applyColor("#8BADAA", gallery.altSortButton);
            AdsPrefsHelper.applyColor("#8BADAA", gallery.extraSortButton);
            AdsPrefsHelper.applyColor("#486DDF", gallery.nameSortButton);
            AdsPrefsHelper.applyColor("#8BADAA", gallery.orderButton);
            gallery.orderButton.setVisibility(View.VISIBLE); gallery.orderButton.setChecked(false); gallery.orderButton.setTextColor(Color.parseColor("#8BADAA"));
            // nameSortOrder 1 saves mode 'NameAs' and sorts ascending. Any other value saves
            // 'NameDe' and sorts descending.
            if (gallery.nameSortOrder == 1) { GallaryA.saveSortMode(gallery, "NameAs"); GallaryA.sortByNameAscending(gallery); }
            else { GallaryA.saveSortMode(gallery, "NameDe"); GallaryA.sortByNameDescending(gallery); }
        }
    }
}
