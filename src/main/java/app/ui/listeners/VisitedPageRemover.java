/*
 * On a worker thread, removes one url from the in-memory recentUrls and recentTitles lists, from
 * historyLog and from a saved page file pp<i>.txt that contains it. It then posts to the handler
 * to clear removingVisitedPage. Entries in the text are found by the "IFBUrl" + url + "IFB_Title"
 * pattern and rewritten through updateHistoryEntry.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;

import java.io.File;

/**
 * Removes a url from the visited pages kept in memory and in the saved page files.
 */
public class VisitedPageRemover implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final Handler handler;

    public VisitedPageRemover(MainActivity activity, String url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Searches from the newest end and removes only the last match. The title at the same
        // index goes with it, so recentTitles must stay parallel to recentUrls.
        int size = activity.recentUrls.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                try {
                    // A get or remove that throws is skipped, and the search goes on with the next
                    // lower index.
                    if (activity.recentUrls.get(i).equals(url)) {
                        activity.recentUrls.remove(i);
                        activity.recentTitles.remove(i);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }

        try {
            String path = activity.getFilesDir() + "/VisitedPath/";
            SharedPreferences visitedP = activity.getSharedPreferences("VisitedPage", Context.MODE_PRIVATE);
            int pageCount = visitedP.getInt("PAGELIMIT", 0);
            // Wrapping the url in its markers matches the whole stored url, so url "a" does not
            // match the entry "IFBUrlabIFB_Title".
            String pageUrl = "IFBUrl" + url + "IFB_Title";

            if (activity.historyLog.contains(pageUrl)) {
                activity.historyLog = MainActivity.updateHistoryEntry(activity, activity.historyLog, url, url, 0, true);
            }
            // only the newest page file holding the entry is rewritten
            boolean rewritten = false;
            // Files are scanned from pp<PAGELIMIT>.txt down to pp0.txt, e.g. PAGELIMIT 3 checks
            // pp3, pp2, pp1 and pp0. A missing file or a read error moves on to the next lower
            // index.
            for (int i = pageCount; i >= 0; i--) {
                try {
                    String filePath = path + "pp" + i + ".txt";
                    File file = new File(filePath);
                    if (file.exists() && !file.isDirectory()) {
                        String pageText = MainActivity.readFile(filePath);
                        if (pageText.contains(pageUrl)) {
                            pageText = MainActivity.updateHistoryEntry(activity, pageText, url, url, 0, true);
                            activity.writeFile(filePath, pageText);
                            rewritten = true;
                        }
                    }
                } catch (Exception e) {
                }
                if (rewritten) {
                    break;
                }
            }

        } catch (Exception e) {
        }
        // The flag is cleared on the handler even when every step above failed, since each step
        // catches its own errors.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.removingVisitedPage = false;
            }
        });

    }
}
