/*
 * Adds a blocked host to the shared Pages list and saves it to preferences, then posts work to the
 * handler that shows a blocked page in the given WebView and can record the URL in history. Hosts
 * are saved as numbered slots in the "AD_HOST1" preferences: the int under "Adhost1" is the next
 * free slot, and each host goes under an indexed "Ads" key. The part posted to the handler touches
 * views, so the handler must belong to the thread that owns them. A host already reported by
 * isBlockedHost is not saved again, but the blocked page is still shown.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

import app.util.AdsPrefsHelper;

import java.util.Calendar;

public class AdBlockLoader implements Runnable {
    public final Pages pages;
    public final String url;
    public final Handler handler;
    public final WebView webView;
    public final ImageView icon;
    public final boolean recordHistory;
    public final int index;

    public AdBlockLoader(Pages pages, String url, Handler handler, WebView webView, ImageView icon, boolean recordHistory, int index) {
        this.pages = pages;
        this.url = url;
        this.handler = handler;
        this.webView = webView;
        this.icon = icon;
        this.recordHistory = recordHistory;
        this.index = index;
    }

    @SuppressLint("ApplySharedPref")
    public void run() {
        // Save the blocked ad host locally
        if (!pages.isBlockedHost(url)) {
            // The host is added to the in-memory list before the write, so isBlockedHost sees it
            // whether or not the commit succeeds.
            pages.adHosts.add(url);
            SharedPreferences adHostPrefs = pages.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
            int saved;
            // The counter is the next slot. For example, if it is 3, slots 0 to 2 are used, this
            // url goes under indexedKey("Ads", 3), and 4 is written back.
            saved = adHostPrefs.getInt("Adhost1", 0);

            SharedPreferences.Editor editor = adHostPrefs.edit();
            editor.putString(AdsPrefsHelper.indexedKey("Ads", saved), url);
            saved++;

            editor.putInt("Adhost1", saved);
            // commit() writes at once and in one step, so the entry and the new counter are stored
            // together.
            editor.commit();
            pages.blockListChanged = true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.showMessage(pages, "");
                try {
                    if (webView != null) {
                        // Any exception from building or loading the page is swallowed, and the
                        // WebView and icon then keep what they showed.
                        String html = pages.buildBlockedPage(url, null, null, null, false);
                        webView.loadData(html, "text/html", "UTF-8");
                        if (icon != null) {
                            icon.setImageResource(R.drawable.ic_block);
                        }
                    }

                } catch (Exception ignored) {}

                // Record the url in the history only when requested
                if (recordHistory) {
                    try {
                        long milliSeconds = Calendar.getInstance().getTimeInMillis();
                        // History is one string of lines shaped
                        // "IFBUrl<url>IFB_Title<title>IFB_DATE<millis>". Matching "Url<url>IFB"
                        // finds an existing line for this exact url, and new lines are put at the
                        // front.
                        final String startMark = "Url" + url + "IFB";
                        if (!pages.history.contains(startMark)) {
                            // The url is also used as the title.
                            pages.history = "IFBUrl" + url + "IFB_Title" + url + "IFB_DATE" + milliSeconds + "\n" + pages.history;
                        } else {
                            pages.history = pages.updateHistoryEntry(pages, pages.history, url, url, milliSeconds, false);
                        }
                        // An index outside pageUrls, such as -1, leaves the page URL list
                        // unchanged.
                        if (index >= 0 && index < pages.pageUrls.size()) {
                            pages.pageUrls.set(index, url);
                        } 
                    } catch (Exception ignored) {}
                }

            }
        });
    }
}
