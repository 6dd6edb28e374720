/*
 * Ties a seek bar to the activity's media player on a 0 to 100 scale. A self-reposting runnable
 * reads position and duration every 50 ms to update the bar and the time label. Touching the bar
 * removes every pending callback and message on the handler. Releasing it seeks to the chosen
 * percentage and restarts the polling.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.SeekBar;

import com.multitasking.ifbrowser.MainActivity;

public class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;
    private final Handler handler;
    @SuppressLint("SetTextI18n")
    private final Runnable progressRunner;

    public SeekProgressListener(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.progressRunner = new Runnable() {
            @Override
            public void run() {
                if (activity.mediaPlayer != null) {
                    try {
                        activity.mediaDuration = activity.mediaPlayer.getDuration();
                        activity.mediaPosition = activity.mediaPlayer.getCurrentPosition();
                        // Progress is a whole percentage; example: position 30000 of duration
                        // 120000 ms gives 25.
                        activity.mediaProgress = activity.mediaPosition * 100 / activity.mediaDuration;
                        if (activity.mediaTimeView != null) {
                            activity.mediaTimeView.setText(MainActivity.formatTime(activity.mediaPosition) + "/" + MainActivity.formatTime(activity.mediaDuration));
                        }
                        activity.mediaSeekBar.setProgress(activity.mediaProgress);
                        // Reposts itself only after a successful update, so an exception or a null
                        // player ends the polling.
                        handler.postDelayed(this, 50);
                    } catch (Exception ignored) {
                    }

                }
            }
        };
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            if (activity.mediaPlayer != null) {
                // Stops the polling so it does not move the bar while the user drags it.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (activity.mediaPlayer != null) {
                handler.removeCallbacksAndMessages(null);
                activity.mediaDuration = activity.mediaPlayer.getDuration();
                activity.mediaProgress = seekBar.getProgress();
                // Converts the percentage back to a position; example: 40 of a 200000 ms duration
                // gives 80000.
                activity.mediaPosition = (int) ((activity.mediaProgress * activity.mediaDuration) / 100L);
                // SEEK_CLOSEST exists from API 26 and seeks to the exact position; older versions
                // use the plain seekTo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    activity.mediaPlayer.seekTo(activity.mediaPosition, MediaPlayer.SEEK_CLOSEST);
                else
                    activity.mediaPlayer.seekTo(activity.mediaPosition);
                handler.postDelayed(progressRunner, 50);
            }
        } catch (Exception ignored) {

        }
    }
}
