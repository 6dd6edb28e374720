/*
 * Saves the nested target's WebView through the parent pages' savePage, with saveMode 1 and an
 * empty folder. The title comes from the WebView, or from MainActivity.titleFromUrl on the
 * parent's currentUrl when that title is null. It is then cleaned and defaults to 'Noname'.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;
import com.multitasking.ifbrowser.MainActivity;

/** Saves the page under its title, falling back to a title derived from the URL or "Noname". */
public class PagesNestedLoadTitleListener implements View.OnClickListener {
    private final FindOptionsTarget nestedPages;
    public PagesNestedLoadTitleListener(FindOptionsTarget pages) { this.nestedPages = pages; }
    @Override
    public void onClick(View v) {
        if (nestedPages.parent.pages.optionsPopup != null) { if (nestedPages.parent.pages.optionsPopup.isShowing()) { nestedPages.parent.pages.optionsPopup.dismiss(); } }
        try {
            // The save fields live on the parent pages object and are reset before each save.
            nestedPages.parent.pages.saveMode = 1; nestedPages.parent.pages.saveTitle = ""; nestedPages.parent.pages.savePath = "";
            try { nestedPages.parent.pages.saveTitle = nestedPages.webView.getTitle(); } catch (Exception ignored) { }
            try {
                // The URL fallback runs only for a null title. An empty title skips it and later
                // becomes 'Noname'. A null or empty currentUrl leaves the title null.
                if (nestedPages.parent.pages.saveTitle == null) { if (nestedPages.parent.pages.currentUrl != null && !nestedPages.parent.pages.currentUrl.isEmpty()) { nestedPages.parent.pages.saveTitle = MainActivity.titleFromUrl(nestedPages.parent.pages.currentUrl, nestedPages.parent.pages); } }
                if (nestedPages.parent.pages.saveTitle != null) { nestedPages.parent.pages.saveTitle = MainActivity.cleanTitle(nestedPages.parent.pages.saveTitle, true); }
            } catch (Exception ignored) { }
            // Runs outside the inner try, so a title still null after a throw in titleFromUrl ends
            // up as 'Noname'.
            if (nestedPages.parent.pages.saveTitle == null || nestedPages.parent.pages.saveTitle.isEmpty()) { nestedPages.parent.pages.saveTitle = "Noname"; }
            // Passes the nested WebView, not the parent's, to savePage.
            nestedPages.parent.pages.savePage(nestedPages.webView, "", nestedPages.parent.pages.saveTitle, 0, false);
        } catch (Exception ignored) { }
    }
}
