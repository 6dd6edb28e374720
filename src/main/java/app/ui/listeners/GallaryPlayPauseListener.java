package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;
import com.multitasking.ifbrowser.R;

/** Toggles playback between paused and playing, or updates the play state in slideshow mode. */
public class GallaryPlayPauseListener implements View.OnClickListener {
    private final GallaryA gallery;
    public GallaryPlayPauseListener(GallaryA g) { this.gallery = g; }
    @Override
    public void onClick(View v) {
        // Slideshow mode ignores the current state and always sets playState 3.
        if (gallery.slideshowMode) { gallery.playState = 3; gallery.applyPlayState(); }
        else {
            try {
                // Only state 1 pauses, moving to 2, and every other state starts playback; the icon
                // follows the state playback ends in, and a null button only skips the icon change.
                if (gallery.playState == 1) { gallery.mediaPlayer.pause(); gallery.playState = 2; if (gallery.playPauseButton != null) { gallery.playPauseButton.setImageResource(R.drawable.ic_play_main); } }
                else { gallery.startPlayback(); if (gallery.playPauseButton != null) { gallery.playPauseButton.setImageResource(gallery.playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main); } }
            } catch (Exception ignored) { }
        }
    }
}
