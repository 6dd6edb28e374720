package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/**
 * {@link View.OnClickListener} for popup menu actions.
 * <p>
 * Dismisses the activity's popup window and then hands the activity's
 * current popup item to {@code activity.onPopupItemChosen}.
 */
public class PopupActionListener implements View.OnClickListener {

    public final MainActivity activity;

    public PopupActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed first, then the current popupItem is handed on. popupWindow must
        // be non-null.
        activity.popupWindow.dismiss();
        activity.onPopupItemChosen(activity.popupItem);
    }
}
