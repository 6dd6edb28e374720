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
    public final RelativeLayout layout;
    public final RelativeLayout layout1;
    public final LinearLayout layout2;
    public final ScrollView scrollView;
    public final LinearLayout layout3;
    public final AlertDialog dialog;

    public SearchBoxClickListener(MainActivity activity, EditText searchField, RelativeLayout layout,
                                  RelativeLayout layout1, LinearLayout layout2, ScrollView scrollView,
                                  LinearLayout layout3, AlertDialog dialog) {
        this.activity = activity;
        this.searchField = searchField;
        this.layout = layout;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.scrollView = scrollView;
        this.layout3 = layout3;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With skipLockCheck set, no view changes. The keyboard is still hidden.
        if (!activity.skipLockCheck) {
            String tx = searchField.getText().toString();
            // Both sides are trimmed, so surrounding spaces do not matter. A mismatch shows the
            // error view. A match reveals the content and the three dialog buttons.
            if (!activity.lockCode.trim().equals(tx.trim())) {
                layout.setVisibility(View.VISIBLE);
                layout1.setVisibility(View.GONE);
            } else {
                layout2.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.GONE);
                Button dBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                Button ddBtn = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                Button dddBtn = dialog.getButton(Dialog.BUTTON_NEUTRAL);
                dBtn.setVisibility(View.VISIBLE);
                ddBtn.setVisibility(View.VISIBLE);
                dddBtn.setVisibility(View.VISIBLE);
            }
        }
        // Failure to hide the keyboard is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getRootView().getWindowToken(), 0);
        } catch (Exception d) {
        }
    }
}
