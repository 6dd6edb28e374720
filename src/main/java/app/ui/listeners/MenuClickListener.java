/*
 * Toggles the main menu on a click: hides it when the activity reports it showing, otherwise opens
 * the context menu for the clicked view.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class MenuClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (activity.menuShowing) {
                activity.hideMenu();
            } else {
                activity.openmainContextMenu(view);
            }
        } catch (Exception ignored) {
        }
    }
}
