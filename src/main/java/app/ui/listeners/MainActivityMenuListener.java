/*
 * Closes the options popup if it is showing, then opens the menu through MainActivity.openMenu.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/** Closes the options popup and opens the menu. */
public class MainActivityMenuListener implements View.OnClickListener {
    private final MainActivity activity;
    public MainActivityMenuListener(MainActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View view) {
        // A null or hidden popup is just skipped, so the menu opens in every case.
        if (activity.optionsPopup != null) { if (activity.optionsPopup.isShowing()) { activity.optionsPopup.dismiss(); } }
        MainActivity.openMenu(activity);
    }
}
