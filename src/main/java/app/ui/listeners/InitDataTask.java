/*
 * Loads the main activity's initial data on whatever thread runs this task. It then posts the
 * display step to the handler, so showing starts only after loading has returned.
 */
package app.ui.listeners;

import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;

public class InitDataTask implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public InitDataTask(MainActivity a, Handler h) {
        this.activity = a;
        this.handler = h;
    }

    @Override
    public void run() {
        MainActivity.loadInitialData(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.showInitialData(activity);
            }
        });
    }
}
