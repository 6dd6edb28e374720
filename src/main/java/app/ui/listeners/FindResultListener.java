/*
 * Receives WebView find-in-page results and acts on them only while the activity's find bar is
 * visible. It shows the match count and shows the find-next button only when there is at least one
 * match. Each call overwrites the label with the latest total, and the active ordinal and
 * isDoneCounting are not used.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

public class FindResultListener implements WebView.FindListener {
    public final MainActivity activity;

    public FindResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (activity.findBarVisible) {
            try {
                activity.findResultText.setVisibility(View.VISIBLE);
                activity.findResultText.setText(numberOfMatches + " " + activity.getString(R.string.found));
                if (numberOfMatches > 0) {
                    activity.findNextButton.setVisibility(View.VISIBLE);
                } else {
                    activity.findNextButton.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
