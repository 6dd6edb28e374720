package app.ui.listeners;

import android.view.View;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

/**
 * A {@link View.OnClickListener} that dismisses a popup window when clicked.
 * <p>
 * This listener is attached to UI elements within a popup (for example a button)
 * and is used to close the popup without performing any additional actions.
 */
public class PopupCloseListener implements View.OnClickListener {

    public final PopupWindow popup;

    public PopupCloseListener(MainActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Only the popup given at construction is dismissed. No other state changes.
        popup.dismiss();
    }
}
