package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/** Closes the options popup and loads the current URL, falling back to the original one. */
public class MainActivityReloadListener implements View.OnClickListener {
    private final MainActivity activity;
    public MainActivityReloadListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) {
        // The popup is dismissed without a check, so it must be non-null.
        activity.optionsPopup.dismiss();
        String url = activity.currentUrl;
        // Falls back from currentUrl to originalUrl and then to an empty string, so loadUrl never
        // gets null.
        if (url == null) { url = activity.originalUrl; if (url == null) { url = ""; } }
        activity.loadUrl(url);
    }
}
