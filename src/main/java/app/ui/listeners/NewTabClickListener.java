package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Click listener that dismisses the overflow popup, resets state, captures the
 * current page title (or "Noname") and opens the name dialog with it.
 */
public class NewTabClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public NewTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismiss popup if showing
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }

        activity.dialogMode = 0;
        activity.pageTitle = "";
        // If getTitle() throws, pageTitle stays the empty string set above.
        try {
            activity.pageTitle = activity.webView.getTitle();
        } catch (Exception ignored) {}

        if (activity.pageTitle != null) {
            activity.pageTitle = MainActivity.cleanTitle(activity.pageTitle, true);
        }
        // A title that is null, or empty after cleanTitle, falls back to "Noname", so the dialog
        // never opens with a blank name.
        if (activity.pageTitle == null || activity.pageTitle.isEmpty()) {
            activity.pageTitle = "Noname";
        }
        // No URL is pending, and the dialog opens with an empty first argument.
        activity.pendingUrl = "";
        activity.showNameDialog("", activity.pageTitle, false);
    }
}
