package app.ui.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.multitasking.ifbrowser.MainActivity;

public class CheckBoxColorListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstBox;
    public final CheckBox secondBox;

    /**
     * The activity argument is not kept.
     */
    public CheckBoxColorListener(MainActivity activity, CheckBox cb1, CheckBox cb2) {
        this.firstBox = cb1;
        this.secondBox = cb2;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String color;
        // isChecked is the changed box's new state. If it or firstBox is checked, both texts turn black;
        // otherwise both turn #E68080.
        if (isChecked || this.firstBox.isChecked()) {
            color = "#000000";
        } else {
            color = "#E68080";
        }
        this.secondBox.setTextColor(Color.parseColor(color));
        this.firstBox.setTextColor(Color.parseColor(color));
    }
}
