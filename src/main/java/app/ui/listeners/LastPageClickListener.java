/*
 * Jumps the main activity to its last page by setting the current page number to the page total
 * and reopening the page.
 */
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
        // Pages are numbered from 1, so with 5 pages page 5 opens.
        activity.currentPageNo = activity.totalPages;
        MainActivity.openPage(activity);
    }
}
