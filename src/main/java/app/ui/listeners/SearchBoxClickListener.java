/*
 * Handles the submit tap of a code-lock dialog. Unless skipLockCheck is set, it compares the typed
 * text with lockCode, ignoring surrounding whitespace. A wrong code shows the error view; a right
 * one reveals the content and the three dialog buttons. The keyboard is hidden in every case,
 * including when the check is skipped.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Checks the entered code and shows either the error view or the unlocked content
 * with the dialog buttons, then hides the keyboard.
 */
public class SearchBoxClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText searchField;
    public final RelativeLayout errorView;
    public final RelativeLayout codeHint;
    public final LinearLayout contentPanel;
    public final ScrollView scrollView;
    public final LinearLayout lockPanel;
    public final AlertDialog dialog;

    public SearchBoxClickListener(MainActivity activity, EditText searchField, RelativeLayout errorView,
                                  RelativeLayout codeHint, LinearLayout contentPanel, ScrollView scrollView,
                                  LinearLayout lockPanel, AlertDialog dialog) {
        this.activity = activity;
        this.searchField = searchField;
        this.errorView = errorView;
        this.codeHint = codeHint;
        this.contentPanel = contentPanel;
        this.scrollView = scrollView;
        this.lockPanel = lockPanel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.skipLockCheck) {
            String tx = searchField.getText().toString();
            // Both sides are trimmed, so typing " 1234 " matches a lockCode of "1234".
            if (!activity.lockCode.trim().equals(tx.trim())) {
                errorView.setVisibility(View.VISIBLE);
                // A wrong code hides the hint and leaves the lock panel and content as they were.
                codeHint.setVisibility(View.GONE);
            } else {
                contentPanel.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                lockPanel.setVisibility(View.GONE);
                // getButton reads the dialog's positive, negative and neutral buttons, which are
                // then made visible together with the content, while the lock panel is hidden.
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                neutralButton.setVisibility(View.VISIBLE);
            }
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the field's root view. Any failure here, such as a null
            // service, is ignored, so the tap result above stands either way.
            imm.hideSoftInputFromWindow(searchField.getRootView().getWindowToken(), 0);
        } catch (Exception d) {
        }
    }
}
