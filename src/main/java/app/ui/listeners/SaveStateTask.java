/*
 * Saves browser, playback and download state in the background, then opens the Pages activity from
 * the handler's thread. run() saves the pages and page counters, then the playback position if
 * something is playing, then the download and update flags, committing each editor synchronously.
 * The posted callback captures the WebView state, clears the cached page lists and starts Pages
 * with that state and the page counters. At its end it clears isSavingState and isOpeningPages
 * whether or not the launch threw.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

public class SaveStateTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public SaveStateTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        // If savePages throws, the two counters and their commit are skipped, but the playback and
        // download prefs below are still written.
        try {
            this.activity.savePages();
            this.activity.pagePrefsEditor.putInt("totalpage", this.activity.totalPages);
            this.activity.pagePrefsEditor.putInt("currpageNo", this.activity.currentPageNo);
            this.activity.pagePrefsEditor.commit();
        } catch (Exception e) {
        }
        // Playback prefs are written only while playing; otherwise the stored values, isplaying
        // among them, are left as they were.
        if (this.activity.isPlaying) {
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("progressMedia", this.activity.mediaPosition);
            editor.putInt("progressSeekbar", this.activity.seekbarProgress);
            editor.putString("playingpath", this.activity.playingPath);
            editor.putBoolean("isplaying", true);
            editor.commit();
        }
        SharedPreferences downloadPrefs = this.activity.getSharedPreferences("BeingdownloadinMain", Context.MODE_PRIVATE);
        SharedPreferences.Editor downloadEditor = downloadPrefs.edit();
        downloadEditor.putBoolean("BeingdownloadinMain", this.activity.isDownloading);
        downloadEditor.putBoolean("kinupdate", this.activity.inUpdate);
        // Newversion is written only when both version strings are non-empty and differ. A null
        // currentVersion skips it, and equal strings store nothing.
        if (!(this.activity.currentVersion == null || this.activity.newVersion.isEmpty() || this.activity.currentVersion.isEmpty() || this.activity.currentVersion.equals(this.activity.newVersion))) {
            downloadEditor.putString("Newversion", this.activity.newVersion);
        }
        // The prefs are committed before the callback is posted, so they are on disk before Pages
        // is started.
        downloadEditor.commit();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle outState = new Bundle();
                    SaveStateTask.this.activity.webView.saveState(outState);
                    SaveStateTask.this.activity.pagesOpened = true;
                    // The cached lists are cleared only after saveState has captured the current
                    // WebView into outState.
                    SaveStateTask.this.activity.cachedPages.clear();
                    SaveStateTask.this.activity.cachedStates.clear();
                    Intent intent = new Intent(SaveStateTask.this.activity, Pages.class);
                    intent.putExtra("state", outState);
                    intent.putExtra("totalpage", SaveStateTask.this.activity.totalPages);
                    intent.putExtra("currpageNo", SaveStateTask.this.activity.currentPageNo);
                    intent.putExtra("currentpageState", SaveStateTask.this.activity.currentPageState);
                    SaveStateTask.this.activity.startActivity(intent);
                    // A failure setting the bookmark icon is caught on its own, so pageMode and
                    // the panel handling below still run.
                    try {
                        SaveStateTask.this.activity.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    } catch (Exception e) {
                    }
                    SaveStateTask.this.activity.pageMode = 1;
                    // With keepState the activity is reset; otherwise the panel is hidden and the
                    // UI refreshed.
                    if (SaveStateTask.this.activity.keepState) {
                        SaveStateTask.this.activity.resetState();
                    } else {
                        SaveStateTask.this.activity.setPanelVisible(false);
                        SaveStateTask.this.activity.refreshUi();
                    }
                } catch (Exception e2) {
                }
                // These run outside the try, so the two flags are cleared even if starting Pages
                // threw.
                SaveStateTask.this.activity.isSavingState = false;
                SaveStateTask.this.activity.isOpeningPages = false;
            }
        });
    }
}
