/*
 * Turns the address-bar link into a quoted video URL and opens or refreshes the download popup. It
 * returns early if downloads are not allowed, a fetch or resolve is under way, or the network is
 * down; otherwise it resets retry and video fields before parsing. A link matching either video
 * path pattern yields the video id, and any other link clears videoUrl and, when no media URL is
 * known, hides the download button.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

/**
 * {@link android.view.View.OnClickListener} for the TikTok link button.
 * <p>
 * When clicked, this listener reads the link from the address bar, resets the
 * download state, builds the quoted video link from the video id and then
 * either shows the download popup or updates the existing one.
 */
public class TikTokLinkClickListener implements android.view.View.OnClickListener {

    public final MainActivity activity;

    public TikTokLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity a = activity;
        if (!a.canDownload()) return;
        if (a.isFetchingVideo || a.isResolvingVideo) return;

        // Mode 1 is reloaded from the saved tikMode setting, which defaults to 1; other modes are
        // kept.
        if (a.tiktokMode == 1) {
            SharedPreferences sharedPreferences = a.getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE);
            a.tiktokMode = sharedPreferences.getInt("tikMode", 1);
        }

        if (a.progressBar != null) a.progressBar.setProgress(0);

        if (!activity.isNetworkAvailable()) {
            MainActivity.showErrorMessage(a, "ERR_INTERNET_DISCONNECTED");
            return;
        }

        String link = a.urlField.getText().toString();
        a.retryCount = 0;
        a.videoSource = "";
        a.videoUrl = "";
        a.isFetchingVideo = false;
        a.isResolvingVideo = false;
        // && binds tighter than ||, so this is (@ path and /video/) or (/share/video/).
        boolean isPattern = link.contains("tiktok.com/@") && link.contains("/video/") || link.contains("tiktok.com/") && link.contains("/share/video/");
        if (isPattern) {
            // Extract the video id that follows "/video/", without the query part
            String videoId = "";
            try {
                // 7 is the length of "/video/", so idx points at the first id character;
                // "…/video/123?x" and "…/video/123/?x" both give 123.
                int idx = link.indexOf("/video/") + 7;
                if (idx <= link.length()) {
                    videoId = link.substring(idx);
                    if (videoId.contains("/?")) {
                        int ii = videoId.indexOf("/?");
                        videoId = videoId.substring(0, ii);
                    } else if (videoId.contains("?")) {
                        int ii = videoId.indexOf("?");
                        videoId = videoId.substring(0, ii);
                    }
                }
            } catch (Exception ignored) {}

            if (!videoId.isEmpty()) {
                int idx = link.indexOf("/video/") + 7;
                if (idx >= 7 && idx <= link.length()) {
                    a.videoUrl = "'" + link.substring(0, idx) + videoId + "'";
                } else {
                    a.videoUrl = "'https://www.tiktok.com/video/" + videoId + "'";
                }
                if (!a.videoUrl.isEmpty()) {
                    a.pageTitle = MainActivity.titleFromUrl(a.videoUrl.replace("'", ""), a);
                }
            } else {
                a.videoUrl = "";
            }
        } else {
            if (a.mediaUrl.isEmpty()) {
                a.mediaFound = false;
                a.downloadButton.setVisibility(View.GONE);
            }
            a.videoUrl = "";
        }

        // The popup is created on first use and updated on later clicks.
        if (!a.videoUrl.isEmpty() || !a.mediaUrl.isEmpty()) {
            if (a.downloadPopup == null) {
                a.showDownloadPopup(view, 1);
            } else {
                a.updateDownloadPopup(view, false);
            }
        }
    }
}
