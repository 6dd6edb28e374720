/*
 * Checks a URL with the activity's block test off the UI thread and posts the outcome to the
 * handler. On the handler side, an unblocked URL is loaded and the bookmark icon is set by whether
 * the URL is bookmarked. A blocked URL gets the blocked page and the block icon instead. The
 * activity's panel is then hidden if it was shown. Each UI step has its own catch, so one failure
 * does not stop the later steps, and most catches set activity.urlBlocked to false.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

public class PageLoadTask implements Runnable {

    public final MainActivity activity;

    public final String url;

    public final Handler handler;

    public PageLoadTask(MainActivity activity, String url, Handler handler) {

        this.activity = activity;

        this.url = url;

        this.handler = handler;

    }

    @Override
    public void run() {

        boolean blocked;
        try {

            // An exception during the check counts as not blocked, so the page is then loaded.
            blocked = activity.isUrlBlocked(url);

        } catch (Exception e) {
            blocked = false;
        }
        // The post sets this task's own result, which a later load's check cannot overwrite first.
        final boolean urlBlocked = blocked;

        handler.post(new Runnable() {

            @Override
            public void run() {

                // Written on the handler's thread before branching; the rest of the posted code
                // reads it from here.
                activity.urlBlocked = urlBlocked;
                if (!activity.urlBlocked) {

                    try {

                        activity.loadPage(url);

                    } catch (Exception e) {
                        activity.urlBlocked = false;
                    }

                    try {

                        if (!url.isEmpty()) {

                            // Bookmark entries are matched with a newline on both sides, so the URL
                            // must equal a whole entry. An empty URL leaves the icon as it was.
                            if (!("\n" + activity.bookmarkUrls).contains("\n" + url + "\n")) {
                                // Outline icon when the URL is not a bookmark entry, solid icon
                                // when it is. With bookmarkUrls "a.com\nb.com\n", "b.com" matches
                                // "\nb.com\n", but "b.co" matches nothing.
                                activity.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
                            } else {
                                activity.bookmarkButton.setImageResource(R.drawable.ic_bookmarksolid);
                            }
                        }

                    } catch (Exception e) {
                        activity.urlBlocked = false;
                    }

                } else {

                    try {

                        activity.showBlockedPage(url, false);

                        try {
                            activity.bookmarkButton.setImageResource(R.drawable.ic_block);
                        } catch (Exception e) {
                            // A failed icon update is ignored.
                        }

                    } catch (Exception e) {
                        activity.urlBlocked = false;
                    }

                }

                try {

                    // Runs after either branch, whether or not the URL was blocked.
                    if (activity.panelShown) {
                        MainActivity.setPanelShown(activity, false);
                    }

                } catch (Exception e) {
                    activity.urlBlocked = false;
                }

            }

        });

    }

}
