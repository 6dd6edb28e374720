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
        String str = this.activity.barText;
        // Pending bar text is applied before hiding; null or empty text is skipped.
        if (str != null && !str.isEmpty()) {
            MainActivity mainActivity = this.activity;
            mainActivity.applyBarText(mainActivity.barText);
        }
        // If hiding throws, findBarVisible stays unchanged because it is set only after setVisibility.
        try {
            this.activity.bar.setVisibility(View.GONE);
            this.activity.findBarVisible = false;
        } catch (Exception e) {
        }
    }
}
