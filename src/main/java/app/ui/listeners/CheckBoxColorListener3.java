/*
 * Keeps the text color of five check boxes in step with their checked state. Checking any box
 * turns all five black, and clearing the last checked box turns all five to a highlight color.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.Pages;

public class CheckBoxColorListener3 implements CompoundButton.OnCheckedChangeListener {

    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;
    public final CheckBox fifthBox;

    public CheckBoxColorListener3(Pages pages, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox) {
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.fifthBox = fifthBox;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String color;
        if (isChecked) {
            color = "#000000";
        } else if (firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked() || fourthBox.isChecked() || fifthBox.isChecked()) {
            // Unchecking one box while another is still checked returns early, so every color
            // stays as it was.
            return;
        } else {
            // Highlight all boxes when none is checked
            color = "#E68080";
        }
        // The one parsed color goes to every box, so all five share a single color after any
        // change that reaches this point.
        firstBox.setTextColor(Color.parseColor(color));
        secondBox.setTextColor(Color.parseColor(color));
        thirdBox.setTextColor(Color.parseColor(color));
        fourthBox.setTextColor(Color.parseColor(color));
        fifthBox.setTextColor(Color.parseColor(color));
    }
}
