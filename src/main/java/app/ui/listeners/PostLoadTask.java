/*
 * Reloads the home screen data on the calling thread: speed dials first, then lists, then
 * histories. Afterwards it posts a step to the handler that, only when refresh is true, shows the
 * home grid, focuses it and refreshes the home view.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;

/**
 * Runnable that loads the home data in the background and then, if requested,
 * shows the home grid on the main thread.
 */
public class PostLoadTask implements Runnable {

    private final MainActivity activity;
    private final Handler handler;
    private final boolean refresh;

    public PostLoadTask(MainActivity activity, Handler handler, boolean refresh) {
        this.activity = activity;
        this.handler = handler;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // reloadPending is cleared before loading starts, not after it finishes.
        activity.reloadPending = false;
        MainActivity.loadSpeedDials(activity);
        MainActivity.loadLists(activity);
        MainActivity.loadHistories(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (refresh) {
                        activity.showHomeGrid();
                        // The grid is focused only if it exists after showHomeGrid. Any failure in
                        // this step is swallowed.
                        if (activity.homeGrid != null) {
                            activity.homeGrid.requestFocus();
                        }
                        activity.refreshHome();
                    }
                } catch (Exception ignored) {}
            }
        });
    }
}
