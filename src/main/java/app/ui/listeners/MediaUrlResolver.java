/*
 * Tries to pull a media link out of the page source held in url and store it in activity.mediaUrl.
 * Then, after 500 ms on the handler, it either starts a download, marks a failure, or blanks the
 * helper web view and schedules a RetryLoader. Extraction runs only when mediaUrl is empty or
 * holds the "ERRR" marker, and it chooses its rules by a "mime_type=video_mp4" marker or else by
 * siteType. The shared flags isRetrying and isResolvingVideo steer the runs, and the delayed step
 * does nothing while isRetrying is set or the overlay popup is showing.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

/**
 * Pulls the media link out of a downloader page's source, then starts the download
 * or reloads the helper view to try again.
 */
public class MediaUrlResolver implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final Handler handler;

    public MediaUrlResolver(MainActivity activity, String url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A link already found is never overwritten: extraction only refills an empty mediaUrl or
        // one holding the failure marker.
        if (activity.mediaUrl.isEmpty() || activity.mediaUrl.equals("ERRR")) {
            try {
                final MainActivity a = activity;
                final String u = url;
                int index, ed;
                String sa, sb, sc;
                // The mp4 marker takes precedence: when the source contains it, siteType is not
                // consulted at all.
                boolean isMp4 = u.contains("mime_type=video_mp4");
                // a failed extraction still clears the retry flag below
                try {
                    if (isMp4) {
                        ed = u.lastIndexOf("mime_type=video_mp4");
                        sa = u.substring(0, ed);
                        sb = u.substring(ed);
                        if (sa.contains("https://")) {
                            index = sa.lastIndexOf("https://");
                            if (index <= sa.length()) {
                                a.mediaUrl = sa.substring(index);
                                if (sb.contains("\"")) {
                                    sc = sb.substring(0, sb.indexOf("\""));
                                    a.mediaUrl += sc;
                                    a.mediaUrl = a.mediaUrl.replaceAll("amp;", "");
                                } else a.mediaUrl = "";
                            }
                        }
                    } else {
                        String sn = "";
                        String st = "https://";
                        // siteType picks the marker sn, and for type 0 also the start text st.
                        // Types without a case, such as 2 or 5, leave sn empty, so nothing is
                        // extracted.
                        switch (a.siteType) {
                            case 0:sn = "class=\"maintext\">";st = "<a href=\"/";break;
                            case 1:sn = "https://snapsave.info/dl.php?token";break;
                            case 3:sn = "https://media.tiktokfull.com/media?token";break;
                            case 4:sn = "musicaldown.com/dl?url=";break;
                            case 6:sn = "sf-converter.com/get?";break;
                        }

                        if (!sn.isEmpty() && u.contains(sn)) {
                            // Types 1 and 3 treat sn as the start of the link and cut it at the
                            // next quote; type 1 uses the last occurrence of sn, type 3 the first.
                            if (a.siteType == 1 || a.siteType == 3) {
                                if (a.siteType == 1) ed = u.lastIndexOf(sn);
                                else ed = u.indexOf(sn);
                                sa = u.substring(ed);
                                if (sa.contains("\"")) {
                                    sb = sa.substring(0, sa.indexOf("\""));
                                    a.mediaUrl = sb;
                                    a.mediaUrl = a.mediaUrl.replaceAll("amp;", "");
                                }
                            } else if (a.siteType == 4 || a.siteType == 6) {
                                if (a.siteType == 4) ed = u.lastIndexOf(sn);
                                else ed = u.indexOf(sn);
                                sa = u.substring(0, ed);
                                sb = u.substring(ed);
                                if (sa.contains(st)) {
                                    index = sa.lastIndexOf(st);
                                    if (index <= sa.length()) {
                                        a.mediaUrl = sa.substring(index);
                                        if (sb.contains("\"")) {
                                            sc = sb.substring(0, sb.indexOf("\""));
                                            a.mediaUrl += sc;
                                            a.mediaUrl = a.mediaUrl.replaceAll("amp;", "");
                                        } else a.mediaUrl = "";
                                    }
                                }
                            } else if (a.siteType == 0) {
                                sa = u.substring(u.indexOf(sn));
                                // st is the 10-character text <a href="/ and adding 9 lands on its
                                // "/", so the extracted link is relative. If st is absent, indexOf
                                // gives -1, index becomes 8 and fails the >= 9 check.
                                index = sa.indexOf(st) + 9;
                                if (index >= 9 && index <= sa.length()) {
                                    sb = sa.substring(index);
                                    index = sb.indexOf("\"");
                                    if (index > -1) {
                                        a.mediaUrl = sb.substring(0, index);
                                        if (a.mediaUrl.startsWith("/")) {
                                            // A relative link beginning with "/" gets a fixed
                                            // https origin prepended.
                                            a.mediaUrl = "https://ssstik.io" + a.mediaUrl;
                                        }
                                        a.mediaUrl = a.mediaUrl.replaceAll("amp;", "");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // isRetrying is cleared whether or not extraction succeeded, because the inner
                // catch swallows any failure, such as a StringIndexOutOfBoundsException from a
                // cut.
                a.isRetrying = false;
            } catch (Exception e) {
            }
        }
        long delay = 500;

        handler.postDelayed(new Runnable() {
            public void run() {
                activity.isResolvingVideo = false;
                boolean overlayShowing = activity.overlayPopup != null && activity.overlayPopup.isShowing();
                if (activity.isRetrying || overlayShowing) {
                    // nothing to do while retrying or while the popup is shown
                } else {
                    // Parsed as (mediaUrl non-empty and starting with "http") or pageProgress
                    // above 6. When neither holds, the else branch blanks the resolver view and
                    // retries.
                    if (!activity.mediaUrl.isEmpty() && activity.mediaUrl.startsWith("http") || activity.pageProgress > 6) {
                        if (activity.progressBar != null) activity.progressBar.setProgress(0);
                        // At pageProgress 100 this branch does nothing, so mediaUrl and its marker
                        // are left as they are.
                        if (activity.pageProgress != 100) {
                            if (activity.mediaUrl.startsWith("http")) {
                                if (activity.downloadFileName == null || activity.downloadFileName.isEmpty()) {
                                    activity.downloadFileName = "Ifbrowser_nonwatermark.mp4";
                                }
                                String link = activity.mediaUrl;
                                if (activity.canDownload()) {
                                    activity.downloadedBytes = 0L;
                                    // Without directDownload, the download starts only if none is
                                    // running, and the pending url and the three detected lists
                                    // are cleared either way. With directDownload, it starts with
                                    // true as the last argument and the lists are kept.
                                    if (!activity.directDownload) {
                                        if (!activity.isDownloading) {
                                            try {
                                                activity.downloadSource = 2;
                                                activity.startDownload(link, activity.downloadFileName, false);
                                            } catch (Exception e) {
                                            }
                                        }
                                        activity.pendingDownloadUrl = "";
                                        activity.detectedUrls.clear();
                                        activity.detectedNames.clear();
                                        activity.detectedInfo.clear();
                                    } else {
                                        activity.downloadSource = 2;
                                        activity.startDownload(link, activity.downloadFileName, true);
                                    }
                                }
                                // mediaUrl is emptied after any http link is handled, even when
                                // canDownload returned false, so the next run extracts again.
                                activity.mediaUrl = "";
                            } else if (!activity.mediaUrl.equals("ERRR")) {
                                // A result that is not a link, with progress above 6, becomes the
                                // "ERRR" marker and is reported. Later runs that still find no
                                // link see the marker and do not report again.
                                if (activity.pageProgress > 6) {
                                    activity.mediaUrl = "ERRR";
                                    activity.reportResolveFailure(activity.currentUrl);
                                }
                            }
                        }
                    } else {
                        // The helper view is stopped, its cache cleared and blanked, and the
                        // progress bar filled. isRetrying is then set so that delayed decisions
                        // arriving in the meantime do nothing; the next extraction run clears the
                        // flag.
                        activity.resolverWebView.stopLoading();
                        activity.resolverWebView.getSettings().setAppCacheEnabled(false);
                        activity.resolverWebView.clearCache(true);
                        activity.resolverWebView.loadUrl("about:blank");
                        if (activity.progressBar != null) {
                            activity.progressBar.setProgress(100);
                        }
                        MainActivity.showMessage(activity, activity.getString(R.string.retrying));
                        activity.isRetrying = true;
                        new Handler(activity.getMainLooper()).postDelayed(new RetryLoader(activity), 300);
                    }
                }
            }
        }, delay);

    }
}
