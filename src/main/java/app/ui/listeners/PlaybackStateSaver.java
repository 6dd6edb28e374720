/*
 * When playing, stores the player's path, position, percentage played and loop mode through the
 * given editor; otherwise it clears everything that editor holds. After both synchronous commits
 * it resets the RECENTLIST entry and posts to the handler to open GallaryA with the bottom pixel
 * value. If finishPending is set, it then finishes the session.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.MainActivity;

/**
 * Saves the playback state, resets the recent list status and opens the gallery.
 */
public class PlaybackStateSaver implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;
    public final Handler handler;

    public PlaybackStateSaver(MainActivity activity, SharedPreferences.Editor editor, Handler handler) {
        this.activity = activity;
        this.editor = editor;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        if (activity.isPlaying) {
            if (activity.mediaPlayer != null) {
                try {
                    activity.mediaPosition = activity.mediaPlayer.getCurrentPosition();
                    activity.mediaDuration = activity.mediaPlayer.getDuration();
                    // Percentage of the track played, e.g. 30000 ms of 120000 gives 25. A zero
                    // duration throws ArithmeticException, which is swallowed, so the previous
                    // seekbarProgress is written.
                    activity.seekbarProgress = (activity.mediaPosition * 100) / activity.mediaDuration;
                } catch (Exception e) {
                }
            }
            editor.putString("playingpath", activity.playingPath);
            editor.putInt("progressMedia", activity.mediaPosition);
            editor.putInt("progressSeekbar", activity.seekbarProgress);
            editor.putInt("islooping", activity.loopMode);
        } else {
            // The editor passed in decides which preferences file gets cleared.
            editor.clear();
        }
        // commit writes synchronously, so the values are on disk before the gallery is started
        // from the posted runnable.
        editor.commit();

        SharedPreferences table = activity.getSharedPreferences("RECENTLIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor ctrlEditor = table.edit();
        ctrlEditor.remove("Path");
        // Path is removed and Istatus set to -1 in RECENTLIST on every run, whether playing or
        // not.
        ctrlEditor.putInt("Istatus", -1);
        ctrlEditor.commit();
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                try {
                    Bundle bnd = new Bundle();
                    bnd.putInt("BottomPix", activity.bottomPixels);
                    Intent intent = new Intent(activity, GallaryA.class);
                    intent.putExtra("BottomPixA", bnd);
                    activity.startActivity(intent);

                } catch (Exception ignored) {
                }

                // finishSession still runs when starting the gallery threw, because that failure
                // is caught just above.
                if (activity.finishPending) {
                    activity.finishSession();
                }
            }
        });
    }
}
