/*
 * Confirms a pending navigation from a popup. The popup is always dismissed first;
 * pages.pendingUrl is then opened only when it is neither null nor empty, otherwise the click just
 * closes the popup.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

public class PopupConfirmListener implements View.OnClickListener {

    public final Pages pages;

    public PopupConfirmListener(Pages pages) {

        this.pages = pages;

    }

    @Override
    public void onClick(View v) {

        pages.popupWindow.dismiss();

        String confirmedUrl = pages.pendingUrl;

        if (confirmedUrl != null && !confirmedUrl.isEmpty()) {
            Pages.openUrl(pages, false, null, null, pages.pendingUrl);
        }

    }

}
