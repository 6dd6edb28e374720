package app.ui.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.multitasking.ifbrowser.MainActivity;

/** Hides the keyboard, closes the dialog and saves the page with the given path. */
public class MainActivityDialogConfirmListener implements View.OnClickListener {
    private final MainActivity activity;
    private final View view;
    private final AlertDialog dialog;
    private final String folder;
    public MainActivityDialogConfirmListener(MainActivity activity, View view, AlertDialog dialog, String folder) {
        this.activity = activity; this.view = view; this.dialog = dialog; this.folder = folder;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View clickedView) {
        // The keyboard is hidden through the stored view's window token; a failure is swallowed so
        // the dialog still closes.
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) { }
        dialog.dismiss();
        // The path is fixed at construction, while the title is read from saveTitle at click
        // time.
        activity.savePage(folder, activity.saveTitle, false);
    }
}
