/*
 * Colours the labels of five check boxes as a group. Checking the box that reports here turns all
 * five black. Clearing it turns all five a reddish tint, but only when the other boxes it tests
 * are also clear.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.Pages;

public class CheckBoxColorListener2 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kept only for recolouring; the Pages argument given to the constructor is not stored.
     */
    private final CheckBox firstBox, secondBox, thirdBox, fourthBox, fifthBox;

    public CheckBoxColorListener2(Pages pages, CheckBox firstBox, CheckBox secondBox,
                           CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox) {
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.fifthBox = fifthBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int c;
        if (isChecked) {
            c = Color.parseColor("#000000");
        } else if (!firstBox.isChecked() && !secondBox.isChecked() && !fourthBox.isChecked() && !fifthBox.isChecked()) {
            c = Color.parseColor("#E68080");
            firstBox.setTextColor(c);
            secondBox.setTextColor(c);
            thirdBox.setTextColor(c);
            fourthBox.setTextColor(c);
            fifthBox.setTextColor(c);
            return;
        } else {
            return;
        }
        // change color
        firstBox.setTextColor(c);
        secondBox.setTextColor(c);
        thirdBox.setTextColor(c);
        fourthBox.setTextColor(c);
        fifthBox.setTextColor(c);
    }
}
