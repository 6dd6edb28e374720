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

    public CheckBoxColorListener3(Pages pages, CheckBox n1, CheckBox n2, CheckBox n3, CheckBox n4, CheckBox n5) {
        this.firstBox = n1;
        this.secondBox = n2;
        this.thirdBox = n3;
        this.fourthBox = n4;
        this.fifthBox = n5;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        String str;
        // Any box turning on paints all five boxes black.
        if (b) {
            str = "#000000";
        } else if (firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked() || fourthBox.isChecked() || fifthBox.isChecked()) {
            return;
        } else {
            // Highlight all boxes when none is checked
            str = "#E68080";
        }
        firstBox.setTextColor(Color.parseColor(str));
        secondBox.setTextColor(Color.parseColor(str));
        thirdBox.setTextColor(Color.parseColor(str));
        fourthBox.setTextColor(Color.parseColor(str));
        fifthBox.setTextColor(Color.parseColor(str));
    }
}
