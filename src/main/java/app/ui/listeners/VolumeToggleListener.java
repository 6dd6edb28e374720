/*
 * Toggles a mute for the media stream. Muting saves the current level on the shared Pages object
 * and sets the stream to zero; unmuting restores the saved level. The button icon follows the
 * state.
 */
package app.ui.listeners;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

public class VolumeToggleListener implements View.OnClickListener {
    public final Pages pages;
    public final ImageButton volumeButton;

    public VolumeToggleListener(Pages pages, ImageButton volumeButton) {
        this.pages = pages;
        this.volumeButton = volumeButton;
    }

    @Override
    public void onClick(View view) {
        try {
            AudioManager audioManager = (AudioManager) pages.getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (!pages.muted) {
                pages.muted = true;
                pages.savedVolume = volume;
                // Flags 0 change the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                volumeButton.setImageResource(R.drawable.ic_voloff);
            } else {
                pages.muted = false;
                // A saved level of 0, as when muting while the stream was already silent, is
                // raised to 1 so that unmuting never leaves the stream at 0.
                if (pages.savedVolume == 0) {
                    pages.savedVolume = 1;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pages.savedVolume, 0);
                volumeButton.setImageResource(R.drawable.ic_volume);
            }
        } catch (Exception ignored) {
        }
    }
}
