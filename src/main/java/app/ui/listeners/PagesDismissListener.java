/*
 * Dismisses the Pages optionsPopup and then calls Pages.onOptionsConfirmed. The popup is used
 * without a null check, so it must exist when the click arrives.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

public class PagesDismissListener implements View.OnClickListener {
    public final Pages pages;

    public PagesDismissListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        pages.optionsPopup.dismiss();
        Pages.onOptionsConfirmed(pages);
    }
}
