/*
 * Copies the new checked state into the activity's optionEnabled and sets the second box to the
 * opposite state, so the two boxes behave as an exclusive pair.
 */
package app.ui.listeners;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.MainActivity;

public class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;
    public final CheckBox box;

    public CheckedToggleListener(MainActivity a, CheckBox b) {
        this.activity = a;
        this.box = b;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.optionEnabled = isChecked;
        box.setChecked(!isChecked);
    }
}
