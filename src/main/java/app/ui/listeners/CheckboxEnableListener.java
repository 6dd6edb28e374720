/*
 * Enables the target button and sets one text color whenever at least one of the three checkboxes
 * is checked, and disables it with another color once all three are clear.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.MainActivity;

/**
 * {@link CompoundButton.OnCheckedChangeListener} which enables or disables
 * a target {@link android.widget.Button} based on the state of three
 * associated checkboxes.
 */
public class CheckboxEnableListener implements CheckBox.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The state is read from all three boxes, not from isChecked, so one listener can serve
        // all three boxes and gives the same result whichever one fired.
        if (!this.boxOne.isChecked() && !this.boxTwo.isChecked() && !this.boxThree.isChecked()) {
            this.toggleButton.setEnabled(false);
            this.toggleButton.setTextColor(Color.parseColor("#E4E4E4"));
        } else {
            this.toggleButton.setEnabled(true);
            this.toggleButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    public final CheckBox boxOne;
    public final CheckBox boxThree;
    public final CheckBox boxTwo;
    public final Button toggleButton;

    /**
     * The activity argument is accepted but not kept.
     */
    public CheckboxEnableListener(MainActivity activity, CheckBox boxOne, CheckBox boxTwo, CheckBox boxThree, Button toggleButton) {
        this.boxOne = boxOne;
        this.boxTwo = boxTwo;
        this.boxThree = boxThree;
        this.toggleButton = toggleButton;
    }
}
