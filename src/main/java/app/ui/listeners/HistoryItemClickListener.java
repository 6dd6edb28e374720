/*
 * Handles a tap on a history row: it takes the row's url, puts it in the activity's url field and
 * opens it. Opening posts the navigation and panel changes to the main looper. A separate thread
 * records the visit and then posts back to clear historyTaskRunning.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

/**
 * Opens the url of a clicked list item.
 */
public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public HistoryItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            TextView urlTV = view.findViewById(R.id.tvUrl);
            TextView subtitleView = view.findViewById(R.id.tvtmp);

            if (urlTV != null && subtitleView != null) {
                String subtitle = subtitleView.getText().toString();
                String url = "";
                if (subtitle.startsWith("http")) {
                    url = subtitle;
                }else {
                    url = urlTV.getText().toString();
                }

                if (!url.isEmpty()) {
                    activity.isTyping = false;
                    activity.urlField.setText(url);
                    int length = url.length();
                    if (length > 0) {
                        // Puts the cursor after the last character, e.g. at index 12 for a
                        // 12-character url.
                        activity.urlField.setSelection(length);
                    }
                    try {
                        activity.webView.requestFocus();
                    }catch (Exception d){}

                    openUrl(url);
                }
            }

        }catch (Exception e){}
    }

    @SuppressLint("SetTextI18n")
    public final void openUrl(String url){
        // This handler is captured by the background runnable and is the one that posts the
        // historyTaskRunning reset back to the main thread; the UI work uses its own main-looper
        // handler.
        Handler handler = new Handler(activity.getMainLooper());
        new Handler(activity.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    MainActivity.prepareNavigation(activity,url);
                    MainActivity.navigateTo(activity,url);
                    activity.suggestionPanel.setVisibility(View.GONE);
                    activity.historyPanel.setVisibility(View.GONE);
                    activity.isTyping = false;
                    activity.webView.setVisibility(View.VISIBLE);
                    activity.urlField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }catch (Exception e){}
            }
        });

        // background work; the flag is cleared on the main thread afterwards
        Runnable runnable = new Runnable() {
            public void run() {
                // recordVisit runs on the worker thread, and the flag reset is posted only after
                // it returns. If it throws, the thread ends without posting, so historyTaskRunning
                // stays as it was.
                MainActivity.recordVisit(activity, url);
                handler.post(new Runnable() {
                    public void run() {
                        activity.historyTaskRunning = false;
                    }
                });
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }
}
