/*
 * Reloads the saved playlist paths off the UI thread and, when asked, starts playback through the
 * handler. The number of entries read comes from pages.playlistSize, which must already be set;
 * the paths themselves come from the "PlayingList" preferences. playlistItems is fully refilled
 * before the post, so startPlaylist runs against the complete list.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.Pages;

import app.util.AdsPrefsHelper;

public class PlaylistLoader implements Runnable {

    public final Pages pages;

    public final Handler handler;

    public final boolean autoPlay;

    public PlaylistLoader(Pages pages, Handler handler, boolean autoPlay) {

        this.pages = pages;
        this.handler = handler;
        this.autoPlay = autoPlay;

    }

    @Override
    public void run() {

        SharedPreferences playingList = pages.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);

        // Reads indexed "ppath" entries from 0 to playlistSize - 1 into playlistItems (refilled, not
        // appended to again), skipping null results.
        pages.playlistItems.clear();
        for (int i = 0; i < pages.playlistSize; i++) {

            // Reads the entry for index i with "" as the default; only a null result is skipped,
            // so empty strings are kept.
            String itemPath = AdsPrefsHelper.getIndexedString("ppath", i, playingList, "");

            if (itemPath != null) {
                pages.playlistItems.add(itemPath);
            }

        }

        handler.post(new Runnable() {

            @Override
            public void run() {

                try {

                    // With autoPlay false the list is only refreshed. A failure to start playback
                    // is swallowed.
                    if (autoPlay) {
                        pages.startPlaylist();
                    }

                } catch (Exception e) {
                    // Playback could not be started.
                }

            }

        });

    }

}
