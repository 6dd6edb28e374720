/*
 * Dismisses the activity's popup and then calls MainActivity.onPopupConfirmed, swallowing its
 * exceptions. popupWindow must not be null, because dismiss() is not guarded.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class DismissPopupListener2 implements View.OnClickListener {
    public final MainActivity activity;
    
    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        try {
            MainActivity.onPopupConfirmed(activity);
        } catch (Exception ignored) {}
    }
    
    public DismissPopupListener2(MainActivity activity) {
        this.activity = activity;
    }
}
