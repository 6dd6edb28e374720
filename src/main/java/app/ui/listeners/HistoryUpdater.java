/*
 * Runs after a navigation to rebuild the page's back and forward URL lists, save the page, collect
 * TikTok audio links and log the visit, then signals the main thread. It reads up to 25 entries
 * each way from the WebView back/forward list around the current index. These become de-duplicated
 * lists in the activity's StringBuilders, and the current URL and title are stored in the current
 * page's slot. For URLs containing "tiktok.", when no such load is already running, it downloads
 * the page with the mobile user agent and scrapes play URLs and titles into the activity's audio
 * lists. Finally it updates the history log and the recent lists, and the posted runnable clears
 * the busy flags and calls onHistoryUpdated.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebBackForwardList;

import com.multitasking.ifbrowser.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class HistoryUpdater implements Runnable {
    private final MainActivity.HistoryHolder holder;
    /**
     * Position of the current entry in the back/forward list; total is the number of entries.
     */
    private final int index;
    private final WebBackForwardList history;
    private final int total;
    private final Handler handler;

    public HistoryUpdater(MainActivity.HistoryHolder holder, int index,
                          WebBackForwardList history, int total, Handler handler) {
        this.holder = holder;
        this.index = index;
        this.history = history;
        this.total = total;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // The backward window starts 25 entries before index, clamped to 0. Example: index 30
        // scans 5 to 30, and index 10 scans 0 to 10. backwardHistory is reset only when the window
        // does not reach the start.
        holder.activity.historyIndex = index - 25;
        if (index < 25) {
            holder.activity.historyIndex = 0;
        } else {
            holder.activity.backwardHistory = "";
        }
        holder.activity.backwardUrls = new StringBuilder();
        // Inserting at position 0 makes the list newest first. The current entry is included, and
        // URLs already present or containing about:blank are skipped.
        for (int i = holder.activity.historyIndex; i <= index; i++) {
            try {
                String url = history.getItemAtIndex(i).getUrl() + "\n";
                if (!url.contains("about:blank") && holder.activity.backwardUrls.indexOf(url) == -1)
                    holder.activity.backwardUrls.insert(0, url);
            } catch (Exception ignored) {
            }
        }
        holder.activity.forwardUrls = new StringBuilder();
        // The forward window ends 25 past index, capped at total. Example: index 3 of total 10
        // scans 9 down to 4. Inserting at 0 while walking down leaves the nearest forward entry
        // first, and historyIndex ends up holding the forward bound.
        if (index + 1 < total) {
            holder.activity.historyIndex = index + 25;
            if (holder.activity.historyIndex > total) {
                holder.activity.historyIndex = total;
            }
            for (int i = holder.activity.historyIndex - 1; i >= index + 1; i--) {
                try {
                    String url = history.getItemAtIndex(i).getUrl() + "\n";
                    if (!url.contains("about:blank") && holder.activity.forwardUrls.indexOf(url) == -1)
                        holder.activity.forwardUrls.insert(0, url);
                } catch (Exception ignored) {

                }
            }
        }
        int slot = holder.activity.currentPageNo - 1;
        // A null title falls back to the URL, so the stored title and the history entry get the
        // URL instead of null.
        if (holder.activity.currentTitle == null) {
            holder.activity.currentTitle = holder.activity.currentUrl;
        }
        holder.activity.pagePrefsEditor.putString("PageUrl" + slot, holder.activity.currentUrl);
        holder.activity.pagePrefsEditor.putString("PageTitle" + slot, holder.activity.currentTitle);
        holder.activity.pagePrefsEditor.commit();
        // tiktokLoading prevents a second scrape from starting while one runs; it is cleared on
        // the main thread in the posted runnable.
        if (holder.activity.currentUrl.contains("tiktok.") && !holder.activity.tiktokLoading) {
            holder.activity.tiktokLoading = true;
            String data = holder.activity.currentUrl;
            try {
                StringBuilder channelMusicUrls = new StringBuilder();
                if (data.contains("tiktok")) {
                    BufferedReader reader;
                    URL Url;
                    URLConnection Connection;
                    Url = new URL(data);
                    Connection = Url.openConnection();
                    Connection.setRequestProperty("User-Agent", holder.activity.mobileUserAgent);
                    Connection.connect();
                    reader = new BufferedReader(new InputStreamReader(Connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Only lines mentioning .mp3 or .m4a are kept, joined without separators,
                        // and only that text is parsed.
                        if (line.contains(".mp3") || line.contains(".m4a")) {
                            channelMusicUrls.append(line);
                        }
                    }
                    reader.close();
                    if (channelMusicUrls.length() > 0) {
                        String channelMusicUrlsStr = channelMusicUrls.toString();
                        // Each pass cuts the text at the next play URL key. part1 is everything
                        // before the key, and part2 starts at the URL, which runs to the next ","
                        // delimiter. The loop continues on what follows.
                        while (channelMusicUrlsStr.contains("\",\"playUrl\":\"https") && channelMusicUrlsStr.contains("\",\"")) {
                            String playUrlString = "\",\"playUrl\":\"https";
                            // 13 skips the key part, so the rest starts at "https"
                            int index = channelMusicUrlsStr.indexOf(playUrlString) + 13;
                            if (index > channelMusicUrlsStr.length()) {
                                break;
                            }
                            String part1 = channelMusicUrlsStr.substring(0, index - 13);
                            String part2 = channelMusicUrlsStr.substring(index);
                            index = part2.indexOf("\",\"");
                            if (!part2.startsWith("http")) break;
                            String Mp3Url = part2.substring(0, index);
                            channelMusicUrlsStr = part2.substring(index);
                            String Mp3UrlA = Mp3Url + "\n";
                            // A URL is kept only if it ends in .mp3 or .m4a and is not already in
                            // the list; each is stored newline-terminated.
                            if ((Mp3Url.endsWith(".mp3") || Mp3Url.endsWith(".m4a"))
                                    && holder.activity.audioUrls.indexOf(Mp3UrlA) == -1)
                                holder.activity.audioUrls.append(Mp3UrlA);
                            playUrlString = "\"title\":\"";
                            // The title is everything after the last "title":" key in part1, up to
                            // the play URL key. It is appended as AIFbr*, title, ETitleE and the
                            // URL line.
                            if (part1.contains(playUrlString)) {
                                index = part1.lastIndexOf(playUrlString) + playUrlString.length();
                                if (index > part1.length()) {
                                    continue;
                                }
                                String Title = part1.substring(index);
                                if (Title.length() > 0) {
                                    holder.activity.audioTitles.append("AIFbr*").append(Title).append("ETitleE").append(Mp3UrlA);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        try {
            // Log lines have the form IFBUrl, url, IFB_Title, title, IFB_DATE, millis, with the
            // newest first. A URL already logged goes through updateHistoryEntry instead of being
            // added again.
            String urlKey = "IFBUrl" + holder.activity.currentUrl + "IFB_Title";
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            if (!holder.activity.historyLog.contains(urlKey)) {
                holder.activity.historyLog = urlKey
                        + holder.activity.currentTitle
                        + "IFB_DATE"
                        + timeInMillis
                        + "\n" + holder.activity.historyLog;
            } else {
                holder.activity.historyLog = MainActivity.updateHistoryEntry(
                        holder.activity, holder.activity.historyLog,
                        holder.activity.currentUrl, holder.activity.currentTitle,
                        timeInMillis, false
                );
            }
            // Once recentTitles holds more than 100 items, the oldest title and URL are dropped
            // before adding, so both lists lose and gain one item together.
            if (holder.activity.recentTitles.size() > 100) {
                holder.activity.recentTitles.remove(0);
                holder.activity.recentUrls.remove(0);
                holder.activity.recentUrls.add(holder.activity.currentUrl);
            } else {
                holder.activity.recentUrls.add(holder.activity.currentUrl);
            }
            holder.activity.recentTitles.add(holder.activity.currentTitle);
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.activity.historyUpdating = false;
                holder.activity.tiktokLoading = false;
                holder.activity.onHistoryUpdated();
            }
        });
    }
}
