/*
 * Leaves search mode. It dismisses the options popup, swaps the search layout back to the home
 * layout, clears the query text, and hides the close and clear buttons.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.multitasking.ifbrowser.Pages;

public class SearchCloseListener implements View.OnClickListener {
    public final Pages pages;
    public final RelativeLayout homeLayout;
    public final RelativeLayout searchLayout;
    public final EditText searchText;
    public final ImageView closeIcon;

    public SearchCloseListener(Pages pages, RelativeLayout homeLayout, RelativeLayout searchLayout, EditText searchText, ImageView closeIcon) {
        this.pages = pages;
        this.homeLayout = homeLayout;
        this.searchLayout = searchLayout;
        this.searchText = searchText;
        this.closeIcon = closeIcon;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the null check, so this happens even when the layouts are
        // missing.
        pages.optionsPopup.dismiss();

        if (homeLayout != null && searchLayout != null && searchText != null) {
            try {
                // closeIcon is outside the null check above; any exception here ends the switch at
                // that step and is ignored.
                closeIcon.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                searchText.setText("");
                if (pages.clearButton != null) {
                    pages.clearButton.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
