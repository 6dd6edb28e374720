package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

public class UrlLoadTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public UrlLoadTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            activity.pendingUrls = MainActivity.dropFirstLine(activity, activity.pendingUrls);
            // nextUrl is reset first, so an empty or failed queue step leaves it empty, and the UI
            // step treats that as the end and clears the queue.
            activity.nextUrl = "";
            // A next URL is taken while the trimmed rest is not empty; it stays first in the queue
            // until its page has finished.
            if (!activity.pendingUrls.trim().isEmpty()) {
                activity.nextUrl = MainActivity.firstLine(activity, activity.pendingUrls);
                // startsWith("http") also accepts https. urlBlocked keeps its old value for other
                // entries, but the UI step does not read it in that case.
                if (activity.nextUrl.startsWith("http") | activity.nextUrl.startsWith("file://")) {
                    activity.urlBlocked = activity.isUrlBlocked(activity.nextUrl);
                }
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An entry that is neither a web nor a file address ends the whole batch. It
                    // is not skipped in favour of later lines.
                    if (!activity.nextUrl.startsWith("http") & !activity.nextUrl.startsWith("file://")) {
                        activity.pendingUrls = "";
                        activity.urlBuffer = new StringBuilder();
                    } else {
                        if (activity.urlBlocked) {
                            try {
                                activity.bookmarkButton.setImageResource(R.drawable.ic_block);
                            } catch (Exception ignored) {
                            }
                            // Blocked URLs are handed to showBlockedPage instead of being loaded.
                            activity.showBlockedPage(activity.nextUrl, false);
                        } else {
                            activity.urlField.setText(activity.nextUrl);
                            activity.loadPage(activity.nextUrl);
                        }
                    }
                } catch (Exception ignored) {
                }
                // Yapılacak her şey bitmiş durumda şu an
                activity.urlTaskRunning = false;
            }
        });
    }
}
