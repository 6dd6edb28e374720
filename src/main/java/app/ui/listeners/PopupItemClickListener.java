/*
 * Closes the given popup window, then applies the activity's current menuSelection through
 * applyMenuSelection. The choice must already be stored in menuSelection when the click arrives.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupWindow;

public class PopupItemClickListener implements View.OnClickListener {
    public final MenuOwner owner;
    public final PopupWindow window;

    public PopupItemClickListener(MenuOwner owner, PopupWindow window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        owner.activity.applyMenuSelection(owner.activity.menuSelection);
    }
}
