/*
 * Closes the activity's input dialog. It focuses the field, hides the soft keyboard, dismisses the
 * dialog if it is showing, and clears the inputDialogShown flag.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.multitasking.ifbrowser.MainActivity;

/** Hides the keyboard and closes the input dialog. */
public class MainActivityHideKeyboardListener implements View.OnClickListener {
    private final MainActivity activity;
    private final EditText editText;
    public MainActivityHideKeyboardListener(MainActivity activity, EditText editText) {
        this.activity = activity; this.editText = editText;
    }
    @Override
    public void onClick(View view) {
        // The window token used to hide the keyboard comes from the clicked view, not from the
        // field.
        try {
            editText.requestFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) { }
        if (activity.inputDialog != null) {
            if (activity.inputDialog.isShowing()) { activity.inputDialog.dismiss(); }
        }
        // Cleared even when the dialog is null or already hidden, so the flag matches what is on
        // screen.
        activity.inputDialogShown = false;
    }
}
