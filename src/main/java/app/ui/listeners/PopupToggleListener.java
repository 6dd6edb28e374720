/*
 * Closes the activity's popup if it is showing, then calls MainActivity.handlePopupButton in every
 * case, whether or not a popup was open.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class PopupToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    
    @Override
    public void onClick(View v) {
        if (activity.popupWindow != null) {
            if (activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
        }
        MainActivity.handlePopupButton(activity);
    }
    
    public PopupToggleListener(MainActivity activity) {
        this.activity = activity;
    }
}
