package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;

import java.util.ArrayList;

/**
 * Moves playback by delta entries in the activity's playlist, then restarts, ends or starts
 * playback on the handler's thread. run() finds the playing path, picks the new path and sets
 * reachedEnd. The posted callback then chooses replayCurrent, finishPlaylist or playCurrent from
 * pendingRestart, reachedEnd and loopMode, and in the end clears pendingRestart and isSwitching.
 */
public class UpdatePositionTask implements Runnable {
    public final MainActivity activity;
    public final int delta;
    public final Handler handler;

    public UpdatePositionTask(MainActivity activity, int delta, Handler handler) {
        this.activity = activity;
        this.delta = delta;
        this.handler = handler;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        try {
            ArrayList<String> list = this.activity.playlist;
            int currentIndex = 0;
            // Step from the playing path by delta: past the end flags the end and falls back to the first item,
            // before the start wraps to the last one, an unknown path falls back to the first item
            try {
                int size = this.activity.playlist.size();
                // reachedEnd is reset before the search, so a true value from an earlier step does
                // not carry over.
                this.activity.reachedEnd = false;
                int targetIndex = 0;
                while (true) {
                    if (targetIndex < size) {
                        String item = this.activity.playlist.get(targetIndex);
                        if (item != null && !item.isEmpty() && item.equals(this.activity.playingPath)) {
                            break;
                        }
                        targetIndex++;
                    } else {
                        targetIndex = -1;
                        break;
                    }
                }
                // E.g. with size 5 and the path at index 2: delta 1 gives index 3; delta 3 gives
                // 5, which sets reachedEnd and keeps index 0; delta -3 gives -1, which wraps to 4.
                if (targetIndex >= 0) {
                    int newIndex = targetIndex + this.delta;
                    if (newIndex >= size) {
                        this.activity.reachedEnd = true;
                    } else if (newIndex >= 0) {
                        currentIndex = newIndex;
                    } else {
                        currentIndex = size - 1;
                    }
                }
            } catch (Exception e) {
            }
            // A null playlist fails here, as does an empty one on get(0), and either way
            // playingPath becomes an empty string.
            this.activity.playingPath = list.get(currentIndex);
        } catch (Exception e2) {
            this.activity.playingPath = "";
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = UpdatePositionTask.this.activity;
                // Without a mediaPlayer nothing is played, but the two flags below are still
                // cleared.
                if (mainActivity.mediaPlayer != null) {
                    try {
                        if (mainActivity.pendingRestart) {
                            mainActivity.playState = 3;
                            mainActivity.replayCurrent();
                        } else if (mainActivity.reachedEnd && mainActivity.loopMode == 3) {
                            mainActivity.finishPlaylist();
                        } else {
                            mainActivity.playState = 3;
                            mainActivity.playCurrent();
                        }
                    } catch (Exception e) {
                    }
                }
                UpdatePositionTask.this.activity.pendingRestart = false;
                UpdatePositionTask.this.activity.isSwitching = false;
            }
        });
    }
}
