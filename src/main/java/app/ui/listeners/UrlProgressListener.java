/*
 * Each progress callback passes through a set of filters before a pending form value is filled in.
 * It goes on only at 100 percent, and only for URLs starting with "http", which includes https.
 * The loaded or original URL must equal pages.formPageUrl after normalisation, and
 * pendingFormValue must be non-empty and not start with "Ytube". The value is escaped into a
 * JavaScript string literal and built into five javascript: URLs, one per element id. These go to
 * a FormFillRunnable posted 200 ms later on the main looper.
 */
package app.ui.listeners;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;

import java.util.Locale;

import app.util.AdsPrefsHelper;

/**
 * Watches the WebView's load progress and, once the expected page has finished loading,
 * schedules filling its URL input fields with the pending form value.
 */
public class UrlProgressListener extends WebChromeClient {

    public final Pages pages;

    public UrlProgressListener(Pages pages) {

        this.pages = pages;

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

        if (progress != 100) {
            return;
        }

        String loadedUrl = view.getUrl();

        if (loadedUrl == null || !loadedUrl.startsWith("http")) {
            return;
        }

        // formPageUrl is normalised in place and kept that way; the URLs it is compared with are
        // used as the WebView reports them.
        pages.formPageUrl = MainActivity.normalizeUrl(pages.formPageUrl);

        String originalUrl = view.getOriginalUrl();
        // The original URL is compared as well, since getUrl can differ from the URL first
        // requested, for example after a redirect.
        boolean isSearchPage = pages.formPageUrl.equals(loadedUrl)
                || pages.formPageUrl.equals(originalUrl);

        if (!isSearchPage) {
            return;
        }

        if (pages.pendingFormValue == null || pages.pendingFormValue.isEmpty() || pages.pendingFormValue.startsWith("Ytube")) {
            return;
        }

        String escapedQuery = toJsStringLiteral(pages.pendingFormValue);

        final String fillIdPage = AdsPrefsHelper.appendAndBuild(AdsPrefsHelper.newBuilder("javascript:(function() { document.getElementById('main_page_text').value="), escapedQuery, ";})()");
        final String fillIdUrl = AdsPrefsHelper.appendAndBuild(AdsPrefsHelper.newBuilder("javascript:(function() { document.getElementById('url').value="), escapedQuery, ";})()");
        final String fillIdInputUrl = AdsPrefsHelper.appendAndBuild(AdsPrefsHelper.newBuilder("javascript:(function() { document.getElementById('input-url').value="), escapedQuery, ";})()");
        final String fillIdLink = AdsPrefsHelper.appendAndBuild(AdsPrefsHelper.newBuilder("javascript:(function() { document.getElementById('link_url').value="), escapedQuery, ";})()");
        final String fillIdSf = AdsPrefsHelper.appendAndBuild(AdsPrefsHelper.newBuilder("javascript:(function() { document.getElementById('sf_url').value="), escapedQuery, ";})()");

        // A new Handler on the pages' main looper is built for each qualifying load.
        Handler postLoadHandler = new Handler(pages.getMainLooper());

        postLoadHandler.postDelayed(new FormFillRunnable(this, fillIdPage, fillIdUrl, fillIdInputUrl, fillIdLink, fillIdSf), 200);

    }

    private static String toJsStringLiteral(String value) {

        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');

        for (int i = 0; i < value.length(); i++) {

            char c = value.charAt(i);

            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }

        }

        sb.append('"');

        return sb.toString();

    }

}
