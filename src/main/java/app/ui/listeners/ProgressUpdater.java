/*
 * Refreshes the media time label and seek bar from the main activity's player, and reposts itself
 * on the handler every 50 milliseconds. The loop ends once mediaPlayer is null or any step throws,
 * because the repost is then skipped.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;

public class ProgressUpdater implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public ProgressUpdater(MainActivity a, Handler h) {
        this.activity = a;
        this.handler = h;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null) {
            try {
                activity.mediaDuration = activity.mediaPlayer.getDuration();
                activity.mediaPosition = activity.mediaPlayer.getCurrentPosition();
                // Progress is a whole percentage: position 30000 of duration 120000 gives 25. A
                // zero duration throws here, which stops the loop.
                int progress = (activity.mediaPosition * 100) / activity.mediaDuration;
                if (activity.mediaTimeView != null) {
                    String res = MainActivity.formatTime(activity.mediaPosition) + "/" + MainActivity.formatTime(activity.mediaDuration);
                    activity.mediaTimeView.setText(res);
                }
                activity.mediaSeekBar.setProgress(progress);
                handler.postDelayed(this, 50);
            } catch (Exception ignored) {
            }
        }
    }
}
