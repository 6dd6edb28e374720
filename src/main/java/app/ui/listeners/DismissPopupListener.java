/*
 * Handles a click by dismissing the activity's popup if one exists and is showing, then calling
 * MainActivity.onPopupDismissed, which runs even when no popup was showing.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

public class DismissPopupListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissPopupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PopupWindow popupWindow = this.activity.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.activity.popupWindow.dismiss();
        }
        MainActivity.onPopupDismissed(this.activity);
    }
}
