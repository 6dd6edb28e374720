/*
 * Closes the activity's menuPopup on a click and then lets MainActivity.handlePopupOption act on
 * the activity. The popup is dismissed without a null check, so it must exist.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class DismissPopupListener3 implements View.OnClickListener {
    public final MainActivity activity;

    public DismissPopupListener3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.menuPopup.dismiss();
        MainActivity.handlePopupOption(activity);
    }
}
