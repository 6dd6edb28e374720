package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

/** Closes the options popup and opens the selected link, if any. */
public class PagesOpenC2Listener implements View.OnClickListener {
    private final Pages pages;
    public PagesOpenC2Listener(Pages pages) { this.pages = pages; }
    @Override
    public void onClick(View v) {
        pages.optionsPopup.dismiss();
        // A null or empty context URL only closes the popup and opens nothing.
        if (pages.contextUrl != null && !pages.contextUrl.isEmpty()) { pages.openLink(pages.contextUrl); }
    }
}
