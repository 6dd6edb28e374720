package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Click listener for an "X" button that clears the content of a text field
 * and resets the activity's filter text.
 */
public class ClearTextClick implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText input;

    public ClearTextClick(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // setText fires any TextWatcher on the field before filterText is reset.
        input.setText("");
        activity.filterText = "";
    }
}
