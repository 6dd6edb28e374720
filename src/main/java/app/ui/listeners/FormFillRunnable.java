/*
 * Loads five scripts into the WebView that the listener's Pages shows when run executes; the
 * scripts are fixed at construction, the view is looked up only at run time, and they load in the
 * order page, URL, input URL, link, SF.
 */
package app.ui.listeners;

import android.webkit.WebView;

/**
 * Runs the scripts that write the pending value into the form page's address fields, on the
 * page Pages shows (the form page UrlProgressListener saw finish loading).
 */
public class FormFillRunnable implements Runnable {
    private final UrlProgressListener listener;
    private final String[] scripts;

    public FormFillRunnable(UrlProgressListener listener, String fillIdPage, String fillIdUrl, String fillIdInputUrl, String fillIdLink, String fillIdSf) {
        this.listener = listener;
        this.scripts = new String[]{fillIdPage, fillIdUrl, fillIdInputUrl, fillIdLink, fillIdSf};
    }

    @Override
    public void run() {
        WebView view = listener.pages.currentWebView();
        for (String script : scripts) {
            view.loadUrl(script);
        }
    }
}
