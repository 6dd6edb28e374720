package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class LastPageClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public LastPageClickListener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // Pages are zero-based, so pageCount 5 opens index 4. pageCount 0 gives -1.
        activity.pageIndex = activity.pageCount - 1;
        MainActivity.openPage(activity);
    }
}
