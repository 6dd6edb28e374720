/*
 * Reaches the Pages instance through item.parent.pages, closes its optionsPopup when one is
 * showing, and then hands control to Pages.onItemMenuSelected.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;
import com.multitasking.ifbrowser.Pages;

public class PagesMenuListener implements View.OnClickListener {
    public final FindOptionsTarget item;

    public PagesMenuListener(FindOptionsTarget item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Dismiss if it is shown before
        if (item.parent.pages.optionsPopup != null) {
            if (item.parent.pages.optionsPopup.isShowing()) {
                item.parent.pages.optionsPopup.dismiss();
            }
        }
        // This call runs whether or not a popup existed or was showing.
        Pages.onItemMenuSelected(item.parent.pages);
    }
}
