/*
 * Stops gallery playback. The player is stopped if it is playing, then reset, released and
 * dropped. The saved PlayingList preferences are cleared, the playback fields are reset, and the
 * player bar and button are hidden.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

public class StopPlaybackClickListener implements View.OnClickListener {

    public final GallaryA gallery;

    public StopPlaybackClickListener(GallaryA g) {
        this.gallery = g;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        // Player teardown has its own try block, so the state reset below still runs if teardown
        // throws.
        try {
            if (gallery.mediaPlayer != null) {
                if (gallery.mediaPlayer.isPlaying()) {
                    gallery.mediaPlayer.stop();
                }
                gallery.mediaPlayer.reset();
                gallery.mediaPlayer.release();
                gallery.mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }

        try {
            SharedPreferences sp = gallery.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
            // commit writes the cleared preferences synchronously before the fields are reset.
            sp.edit().clear().commit();
            gallery.playingIndex = -1;
            gallery.playingPath = "";
            gallery.playPosition = 0;
            gallery.playDuration = 0;
            gallery.playState = 1;
            gallery.playerBar.setVisibility(View.GONE);
            if (gallery.playerButton != null) {
                gallery.playerButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }
}
