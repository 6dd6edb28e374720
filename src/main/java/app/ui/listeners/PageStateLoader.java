/*
 * Restores browser state handed over through SharedPreferences. On the thread that calls run(), it
 * rebuilds page flags when the grid is not ready, reads the last link and an ad-host refresh flag
 * before wiping the preferences, records the last link in the history string, and rebuilds the
 * download queue from stored entries. It then posts one Runnable to the handler that, on the
 * handler's thread, resumes or clears media playback, moves the pager to the last link's page,
 * starts the first queued download and wipes the queue preferences. The two halves share state
 * only through the Pages fields they set.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

/**
 * Runnable that loads the saved page state, ad hosts and query queue from
 * SharedPreferences. Afterwards it posts a Runnable to the provided
 * {@link Handler} to restore UI state such as the swipe lock, the media
 * playback button and the current page.
 */
public class PageStateLoader implements Runnable {
    public final Pages pages;
    /**
     * Holds the handover keys; run() clears every key in it after reading the two it needs.
     */
    public final SharedPreferences sharedPreferences;
    public final Handler handler;

    public PageStateLoader(Pages pages, SharedPreferences sharedPreferences, Handler handler) {
        this.pages = pages;
        this.sharedPreferences = sharedPreferences;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Background work
        if (!pages.gridReady) {
            // Grid not ready: drop the stored gridLoaded marker, then give each entry in pageUrls
            // a true flag (4 URLs give 4 flags) before reloading the pages.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("gridLoaded");
            editor.commit();
            pages.pageFlags.clear();
            int c = pages.pageUrls.size();
            for (int i = 0; i < c; i++) pages.pageFlags.add(true);
            Pages.reloadPages(pages);
        }
        // Read before the clear below, which wipes every key in this file, LLINK included.
        pages.lastLink = sharedPreferences.getString("LLINK", "");

        boolean needUpdateUrlBlock = sharedPreferences.getBoolean("needUpdateURLblock", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the whole file, not just the keys read; commit writes synchronously, so the
        // cleared state is stored before work goes on.
        editor.clear();
        editor.commit();
        // Ad hosts are stored as a count under Adhost1 plus entries Ads0 to Ads(n-1): a count of 3
        // reads Ads0, Ads1 and Ads2. The list is replaced only for a positive count, and empty or
        // repeated entries are skipped.
        if (needUpdateUrlBlock) {
            try {
                SharedPreferences adHostPrefs = pages.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
                int hostCount = adHostPrefs.getInt("Adhost1", 0);
                if (hostCount > 0) {
                    pages.adHosts.clear();
                    for (int i = 0; i < hostCount; i++) {
                        String host = adHostPrefs.getString("Ads" + i, "");
                        if (host != null && !host.isEmpty()) {
                            if (!pages.adHosts.contains(host)) pages.adHosts.add(host);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        try {
            // The link is recorded only if it is non-empty, differs from the current URL and names
            // a valid page slot, since the posted Runnable later writes into pageUrls at
            // linkPageIndex.
            if (!pages.lastLink.isEmpty() && !pages.lastLink.equals(pages.currentUrl) && pages.linkPageIndex >= 0 && pages.linkPageIndex < pages.pageUrls.size()) {
                Calendar calendar = Calendar.getInstance();
                long ts = calendar.getTimeInMillis();
                // History is one string of lines, newest first, each
                // IFBUrl<url>IFB_Title<title>IFB_DATE<millis>; an unseen URL is prepended with
                // itself as title, a known one is passed to updateHistoryEntry with the new time.
                if (!pages.history.contains(pages.lastLink)) {
                    pages.history = "IFBUrl" + pages.lastLink + "IFB_Title" + pages.lastLink + "IFB_DATE" + ts + "\n" + pages.history;
                } else {
                    pages.history = Pages.updateHistoryEntry(pages, pages.history, pages.lastLink, pages.lastLink, ts, false);
                }
                // Tells the posted Runnable to switch to the link's page.
                pages.linkChanged = true;
            }
        } catch (Exception ignored) {}

        SharedPreferences queuePrefs = pages.getSharedPreferences("QtmUrls", Context.MODE_PRIVATE);
        SharedPreferences.Editor queueEditor = queuePrefs.edit();
        // Queue entries are numbered 1 to totalUrl under QueryUrlN and QueryNameN; a count below 1
        // clears the queue file instead.
        pages.queryCount = queuePrefs.getInt("totalUrl", 0);

        if (pages.queryCount >= 1) {
            try {
                // Without a download folder, one on external storage is used and created with
                // mkdir, which makes a single level.
                if (pages.downloadDir.isEmpty()) {
                    pages.downloadDir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                    File f = new File(pages.downloadDir);
                    if (!f.exists()) f.mkdir();
                }
            } catch (Exception ignored) {}

            pages.queueAppended = false;
            // No queue running: rebuild from scratch. The highest-numbered entry becomes the
            // current download and the rest are added from totalUrl-1 down to 1, so with totalUrl
            // 3, entry 3 is current and entries 2 then 1 are queued.
            if (!pages.queueRunning) {
                pages.queueUrls.clear();
                pages.queueNames.clear();
                pages.queueDirs.clear();
                try {
                    String storedUrl = queuePrefs.getString("QueryUrl" + pages.queryCount, "");
                    if (storedUrl != null && !storedUrl.isEmpty()) {
                        pages.currentQueryUrl = MainActivity.normalizeUrl(storedUrl);
                        pages.currentQueryName = queuePrefs.getString("QueryName" + pages.queryCount, "");
                        pages.currentQueryDir = pages.downloadDir;
                        if (pages.currentQueryName != null) {
                            // The stream type is taken only from the end of the stored name.
                            pages.isM3u8 = pages.currentQueryName.endsWith("m3u8");
                        }
                        pages.queryProgress = 0;
                        // queuedUrlsText holds one URL per line and serves as the duplicate check
                        // below; the current URL is taken out of it.
                        if (pages.queuedUrlsText.contains(pages.currentQueryUrl + "\n")) pages.queuedUrlsText = pages.queuedUrlsText.replace(pages.currentQueryUrl + "\n", "");
                    }
                } catch (Exception ignored) {}

                int totalQ = pages.queryCount - 1;
                if (totalQ >= 1) {
                    for (int z = totalQ; z >= 1; z--) {
                        try {
                            String storedUrl = queuePrefs.getString("QueryUrl" + z, "");
                            if (storedUrl != null && !storedUrl.isEmpty()) {
                                String queueUrl = MainActivity.normalizeUrl(storedUrl);
                                // URLs already listed in queuedUrlsText are not queued a second
                                // time.
                                if (!pages.queuedUrlsText.contains(queueUrl + "\n")) {
                                    pages.queueUrls.add(queueUrl);
                                    String nqN = queuePrefs.getString("QueryName" + z, "");
                                    pages.queueNames.add(nqN);
                                    pages.queueDirs.add(pages.downloadDir);
                                    pages.queuedUrlsText = pages.queuedUrlsText + queueUrl + "\n";
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                }
            } else {
                // A queue is already running: mark the run as appended, which stops the posted
                // Runnable from starting a download, and insert entries 1 to totalUrl each at
                // index 0, so with 1, 2, 3 the list starts 3, 2, 1 ahead of the existing entries.
                pages.queueAppended = true;
                for (int z = 1; z <= pages.queryCount; z++) {
                    try {
                        String storedUrl = queuePrefs.getString("QueryUrl" + z, "");
                        if (storedUrl != null && !storedUrl.isEmpty()) {
                            String queueUrl = MainActivity.normalizeUrl(storedUrl);
                            if (!pages.queuedUrlsText.contains(queueUrl + "\n")) {
                                pages.queueUrls.add(0, queueUrl);
                                String nqN = queuePrefs.getString("QueryName" + z, "");
                                pages.queueNames.add(0, nqN);
                                pages.queueDirs.add(0, pages.downloadDir);
                                pages.queuedUrlsText = pages.queuedUrlsText + queueUrl + "\n";
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
        } else {
            queueEditor.clear();
            queueEditor.commit();
        }

        // Post UI work back to main thread
        handler.post(new Runnable() {
            // Runs on the handler's thread after all the work above, reading the Pages fields it
            // set.
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                // Swiping is unlocked only on the path where the grid was reloaded.
                if (!pages.gridReady && pages.viewPager != null) pages.viewPager.setSwipeLocked(false);
                SharedPreferences playingPrefs = pages.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
                pages.isPlaying = playingPrefs.getBoolean("isplaying", false);
                pages.isMusicLive = playingPrefs.getBoolean("ismusicislive", false);
                // Read, then reset to -1 below, so a stored value of 3 forces a player reload only
                // once.
                int beingViewPager = playingPrefs.getInt("beingviewpager", -1);
                try {
                    SharedPreferences.Editor playingEditor = playingPrefs.edit();
                    playingEditor.putInt("beingviewpager", -1);
                    playingEditor.commit();
                    // Playback active and not live: the player is reloaded when a playing index is
                    // set and the stored path differs from the loaded one, or when beingviewpager
                    // was 3; the old player is released and position, loop mode and playlist size
                    // come from PlayingList.
                    if (pages.isPlaying && !pages.isMusicLive) {
                        try { if (pages.playPauseButton == null) pages.playPauseButton = pages.findViewById(R.id.btnitemplaypause); } catch (Exception ignored) {}
                        String playpath = playingPrefs.getString("playingpath", "");
                        if ((pages.playingIndex >= 0 && playpath != null && !playpath.isEmpty() && !playpath.equals(pages.playingPath)) || beingViewPager == 3) {
                            pages.playingIndex = -1;
                            if (pages.mediaPlayer != null) { pages.releasePlayer(); }
                            pages.mediaProgress = playingPrefs.getInt("progressMedia", 0);
                            pages.seekbarProgress = playingPrefs.getInt("progressSeekbar", 0);
                            pages.loopMode = playingPrefs.getInt("islooping", 1);
                            pages.playlistSize = playingPrefs.getInt("Nfile", 0);
                            pages.mediaPaused = playingPrefs.getBoolean("mispause", true);
                            pages.playerState = 3;
                            pages.playingPath = playpath;
                            if (pages.playPauseButton != null) {
                                try {
                                    pages.playPauseButton.setVisibility(View.VISIBLE);
                                    // nextInt(4) yields 0 to 3, one value per icon branch.
                                    int nr = new Random().nextInt(4);
                                    if (nr == 0) pages.playPauseButton.setImageResource(R.drawable.ic_ms);
                                    else if (nr == 1) pages.playPauseButton.setImageResource(R.drawable.ic_mt);
                                    else if (nr == 2) pages.playPauseButton.setImageResource(R.drawable.ic_mv);
                                    else if (nr == 3) pages.playPauseButton.setImageResource(R.drawable.ic_mg);
                                } catch (Exception ignored) {}
                            }
                            // Playback restarts only when the stored pause flag, which defaults to
                            // true, is false.
                            if (!pages.mediaPaused) {
                                if (pages.mediaPlayer != null && pages.playerState == 1) { pages.resumePlayback(); } else { pages.startPlayback(); }
                            }
                        }
                    } else {
                        // Not playing, not live and no path loaded: hide the button, release the
                        // player and wipe PlayingList.
                        if (!pages.isMusicLive) {
                            if (pages.playingPath == null || pages.playingPath.isEmpty()) {
                                if (pages.playPauseButton != null) pages.playPauseButton.setVisibility(View.GONE);
                                if (pages.mediaPlayer != null) { pages.releasePlayer(); }
                                playingEditor.clear();
                                playingEditor.commit();
                            }
                        }
                    }
                } catch (Exception ignored) {}

                try {
                    // The link's page slot gets the last link as both URL and title, the adapter
                    // refreshes and that page is shown; the inner catch keeps a bad index from
                    // skipping the resets below.
                    if (pages.linkChanged) {
                        pages.selectedPage = pages.linkPageIndex;
                        try {
                            pages.pageUrls.set(pages.linkPageIndex, pages.lastLink);
                            pages.pageTitles.set(pages.linkPageIndex, pages.lastLink);
                            try { pages.pagerAdapter.refresh(); } catch (Exception ignored) {}
                            pages.viewPager.setCurrentItem(pages.linkPageIndex);
                        } catch (Exception ignored) {}
                    }
                    // linkPageIndex and lastLink are reset whether or not a link was applied.
                    pages.linkPageIndex = -1;
                    pages.lastLink = "";
                } catch (Exception ignored) {}

                // Starts the current download only when the queue was rebuilt here rather than
                // appended to a running one and at least one entry was stored.
                if (!pages.queueAppended && !pages.queueRunning) {
                    if (pages.queryCount >= 1) {
                        if (pages.currentQueryUrl != null && pages.currentQueryName != null) {
                            try { pages.startDownload(pages.currentQueryUrl, pages.currentQueryName, pages.currentQueryDir); } catch (Exception ignored) {}
                        }
                    }
                }
                // The queue file is wiped on every run; stored entries were copied into the
                // in-memory lists above.
                queueEditor.clear();
                queueEditor.commit();
            }
        });
    }
}
