package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

/**
 * A {@link View.OnClickListener} that dismisses a popup window when clicked.
 * <p>
 * This listener closes the popup without triggering any additional actions.
 */
public class PopupDismissListener2 implements View.OnClickListener {

    public final PopupWindow popup;

    public PopupDismissListener2(MainActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View v) {
        // Only the popup given at construction is dismissed. No other state changes.
        popup.dismiss();
    }
}
