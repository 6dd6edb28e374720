/*
 * Records the position of the last touch-down or touch-up on the main activity, relative to the
 * touched view and truncated to whole pixels.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class TouchPositionListener implements View.OnTouchListener {

    public final MainActivity activity;

    public TouchPositionListener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            try {
                activity.touchX = (int) motionEvent.getX();
                activity.touchY = (int) motionEvent.getY();
            } catch (Exception ignored) {
            }
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch
        // normally.
        return false;
    }
}
