/*
 * Runs one retry: it adds one to the activity's retryCount, clears isRetrying, then reloads
 * resolverUrl in resolverWebView.
 */
package app.ui.listeners;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Reloads the helper view with the downloader page after MediaUrlResolver blanked it, so the
 * page text is fetched again.
 */
public class RetryLoader implements Runnable {
    public final MainActivity activity;

    public RetryLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.retryCount++;
        activity.isRetrying = false;
        activity.resolverWebView.loadUrl(activity.resolverUrl);
    }
}
