/*
 * Closes the activity's share popup when a view is clicked, does nothing if the popup is absent or
 * already hidden, and discards any exception the dismissal raises.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/**
 * OnClickListener for dismissing the share options popup.
 */
public class DismissPopupClick implements View.OnClickListener {
    private final MainActivity activity;

    public DismissPopupClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.sharePopup != null && activity.sharePopup.isShowing()) {
                activity.sharePopup.dismiss();
            }
        } catch (Exception ignored) {
            // Ignore exceptions
        }
    }
}
