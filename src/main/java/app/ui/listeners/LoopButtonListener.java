/*
 * Advances a play-loop mode for the Pages media player on each tap. A new thread first makes sure
 * the playlist is loaded, then posts to the main thread, where the mode is stepped by the number
 * of tracks and the button icon is changed to match. With one track or none, the mode toggles
 * between 0 and 1. With more tracks it cycles 0, 1, 2, 3 and back to 0.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

/**
 * Cycles the loop mode on each click, stores it as "islooping" in "PlayingList", and applies it
 * to mediaPlayer.
 */
public class LoopButtonListener implements View.OnClickListener {
    public final Pages pages;
    public final ImageButton button;

    public LoopButtonListener(Pages pages, ImageButton button) {
        this.pages = pages;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        try {
            // The handler is bound to the main looper, so the step posted from the worker thread
            // runs where the button may be changed.
            Handler ui_handler = new Handler(pages.getMainLooper());
            Runnable bg_runnable = new Runnable() {
                @SuppressLint("ApplySharedPref")
                @Override
                public void run() {
                    // Load the playlist first when it is not known yet
                    if (pages.playlistPath == null || pages.playlistPath.isEmpty() || (pages.playlistItems.size() == 0 && pages.playlistSize > 0)) {
                        // The load runs on this worker thread, so the count below sees the whole
                        // playlist.
                        Handler loadHandler = new Handler(pages.getMainLooper());
                        new PlaylistLoader(pages, loadHandler, false).run();
                    }
                    ui_handler.post(new Runnable() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void run() {
                            // trackCount is taken from the list as it now stands, not from
                            // playlistSize, and it decides which cycle applies. For example, with
                            // 3 tracks a tap in mode 1 moves to mode 2.
                            pages.trackCount = pages.playlistItems.size();
                            try {
                                if (pages.trackCount <= 1) {
                                    // With at most one track, modes 2 and 3 are never offered. Any
                                    // non-zero mode, including a 2 or 3 left from a longer list,
                                    // drops back to 0.
                                    if (pages.loopMode != 0) {
                                        pages.loopMode = 0;
                                        button.setImageResource(R.drawable.ic_loopnone);
                                    } else {
                                        pages.loopMode = 1;
                                        button.setImageResource(R.drawable.ic_loop);
                                    }
                                } else {
                                    // A loopMode outside 0 to 3 matches no case and stays
                                    // unchanged, but it is still saved below.
                                    switch (pages.loopMode) {
                                        case 0:
                                            pages.loopMode = 1;
                                            button.setImageResource(R.drawable.ic_loop);
                                            break;
                                        case 1:
                                            pages.loopMode = 2;
                                            button.setImageResource(R.drawable.ic_loopmultiple);
                                            break;
                                        case 2:
                                            pages.loopMode = 3;
                                            button.setImageResource(R.drawable.ic_oneway);
                                            break;
                                        case 3:
                                            pages.loopMode = 0;
                                            button.setImageResource(R.drawable.ic_loopnone);
                                            break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // The mode is saved with commit before the player is touched. The
                            // player's own looping is switched on only for mode 1; modes 0, 2 and
                            // 3 switch it off.
                            try {
                                SharedPreferences.Editor ed = pages.getSharedPreferences("PlayingList", Context.MODE_PRIVATE).edit();
                                ed.putInt("islooping", pages.loopMode);
                                ed.commit();
                                if (pages.mediaPlayer != null) {
                                    if (pages.loopMode == 1) {
                                        pages.mediaPlayer.setLooping(true);
                                    } else {
                                        pages.mediaPlayer.setLooping(false);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            // The whole click sits in one try, so a failure to start the thread is dropped without
            // feedback.
            new Thread(bg_runnable).start();
        } catch (Exception ignored) {
        }
    }
}
