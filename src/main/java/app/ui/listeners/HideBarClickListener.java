/*
 * Handles a click by hiding the activity's bar: a non-empty barText is applied first, then the bar
 * is set to GONE and findBarVisible is cleared, and any exception while hiding is swallowed.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class HideBarClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HideBarClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null or empty barText skips applyBarText, but the bar is still hidden.
        if (this.activity.barText != null && !this.activity.barText.isEmpty()) {
            this.activity.applyBarText(this.activity.barText);
        }
        // If hiding throws, findBarVisible stays unchanged because it is set only after setVisibility.
        try {
            this.activity.bar.setVisibility(View.GONE);
            this.activity.findBarVisible = false;
        } catch (Exception e) {
        }
    }
}
