package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

/** Closes the options popup and opens the alternate link, if any. */
public class PagesOpenE2Listener implements View.OnClickListener {
    private final Pages pages;
    public PagesOpenE2Listener(Pages pages) { this.pages = pages; }
    @Override
    public void onClick(View v) {
        // The popup is dismissed without a check, so it must be non-null.
        pages.optionsPopup.dismiss();
        // A null or empty alternate URL only closes the popup.
        if (pages.contextAltUrl != null && !pages.contextAltUrl.isEmpty()) { pages.openLink(pages.contextAltUrl); }
    }
}
