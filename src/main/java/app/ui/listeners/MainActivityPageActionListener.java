package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/** Closes the options popup and runs the page action on the current web view. */
public class MainActivityPageActionListener implements View.OnClickListener {
    private final MainActivity activity;
    public MainActivityPageActionListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) {
        // The popup is dismissed without a check, so it must be non-null here.
        activity.optionsPopup.dismiss();
        // Any failure of the page action is swallowed.
        try { MainActivity.runPageAction(activity, activity.webView); } catch (Exception ignored) { }
    }
}
