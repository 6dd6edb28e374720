package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Closes the action popup if it is showing, then lets the activity react.
 */
public class PopupDismissListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed only if shown. afterPopupDismissed runs on every click, even with
        // no popup.
        if (activity.actionPopup != null) {
            if (activity.actionPopup.isShowing()) {
                activity.actionPopup.dismiss();
            }
        }
        MainActivity.afterPopupDismissed(activity);
    }
}
