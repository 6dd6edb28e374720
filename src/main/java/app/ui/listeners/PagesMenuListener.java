package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

public class PagesMenuListener implements View.OnClickListener {
    public final Pages.PageAdapter.FindOptionsTarget item;

    public PagesMenuListener(Pages.PageAdapter.FindOptionsTarget item) {
        this.item = item;
    }

    @Override
    public void onClick(View arg0) {
        // Dismiss if it is shown before
        if (item.adapter.pages.optionsPopup != null) {
            if (item.adapter.pages.optionsPopup.isShowing()) {
                item.adapter.pages.optionsPopup.dismiss();
            }
        }
        // This runs whether or not a popup was open, and it receives the Pages instance rather
        // than the item.
        Pages.onItemMenuSelected(item.adapter.pages);
    }
}
