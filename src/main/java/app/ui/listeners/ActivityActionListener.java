/*
 * Handles a click by setting the activity's userAction flag and then opening section 1 through
 * MainActivity.openSection, in that order.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class ActivityActionListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActivityActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.userAction = true;
        MainActivity.openSection(activity, 1);
    }
}
