/*
 * Saves the current page with saveMode 0 and an empty folder. The title is the WebView title
 * passed through MainActivity.cleanTitle, or 'Noname' when that is null or empty.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/** Saves the current page under its cleaned title, or "Noname" if it has none. */
public class MainActivitySaveTitleListener implements View.OnClickListener {
    private final MainActivity activity;
    public MainActivitySaveTitleListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) {
        if (activity.optionsPopup != null) { if (activity.optionsPopup.isShowing()) { activity.optionsPopup.dismiss(); } }
        // The save fields are reset first, so nothing from an earlier save carries over if
        // getTitle throws.
        activity.saveMode = 0; activity.saveTitle = ""; activity.savePath = "";
        try { activity.saveTitle = activity.webView.getTitle(); } catch (Exception ignored) { }
        if (activity.saveTitle != null) { activity.saveTitle = MainActivity.cleanTitle(activity.saveTitle, true); }
        // Covers both a null title from the WebView and a title that cleaning turned into an empty
        // string.
        if (activity.saveTitle == null || activity.saveTitle.isEmpty()) { activity.saveTitle = "Noname"; }
        activity.savePage("", activity.saveTitle, false);
    }
}
