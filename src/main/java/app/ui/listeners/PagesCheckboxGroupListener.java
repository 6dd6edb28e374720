/*
 * Shared change listener for three checkboxes. The button stays enabled, with #FFFFFF text, while
 * at least one box is checked. It is disabled, with #E4E4E4 text, once none are.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.Pages;

/** Enables the button only while at least one of the three boxes is checked. */
public class PagesCheckboxGroupListener implements CompoundButton.OnCheckedChangeListener {
    private final CheckBox firstBox, secondBox, thirdBox;
    private final Button toggleButton;
    /**
     * The pages argument is not kept.
     */
    public PagesCheckboxGroupListener(Pages pages, CheckBox box1, CheckBox box2, CheckBox box3, Button btn) {
        this.firstBox = box1; this.secondBox = box2; this.thirdBox = box3; this.toggleButton = btn;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The full state of the group is read on each change, not just the box that fired, so
        // checking one box and unchecking another gives the right result.
        if (!firstBox.isChecked() && !secondBox.isChecked() && !thirdBox.isChecked()) {
            toggleButton.setEnabled(false); toggleButton.setTextColor(Color.parseColor("#E4E4E4"));
        } else {
            toggleButton.setEnabled(true); toggleButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
}
