package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

/**
 * OnTouchListener for the URL field.
 * When the field is touched, focus is requested and the clear button is shown;
 * touching the clear button empties the field. If the home container is null,
 * InitDataTask is started instead.
 */
public class SearchFieldTouch implements View.OnTouchListener {

    private final MainActivity activity;

    public SearchFieldTouch(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the release of a touch acts. Returning false below lets the field still handle the
        // event itself (cursor, keyboard).
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.urlField.requestFocus();
            activity.urlField.setCursorVisible(true);
            activity.urlFieldActive = true;
            // Without homeContainer no edit controls are shown; InitDataTask runs on a new thread
            // with a Handler on the main looper.
            if (activity.homeContainer != null) {
                try {
                    activity.editControls.setVisibility(View.VISIBLE);
                    activity.toolbarButtons.setVisibility(View.GONE);
                    activity.urlField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                } catch (Exception ignored) {}
                try {
                    // A tap counts as hitting the right-hand drawable when its X in the field is
                    // within its width of the field's right edge: a field 1000 wide with a 48-wide
                    // icon clears from x 952.
                    if (event.getX() >= (activity.urlField.getWidth() -
                            activity.urlField.getCompoundDrawables()[2].getBounds().width())) {
                        activity.urlField.setText("");
                    }
                    activity.urlFieldTouched = true;
                } catch (Exception ignored) {}
                // This runs after a possible clear, so tapping the close icon also triggers the
                // empty-field hook.
                if (!activity.inputLocked && activity.urlFieldActive && !activity.overlayShowing) {
                    try {
                        if (activity.urlField.getText().toString().length() == 0) {
                            MainActivity.onUrlFieldEmpty(activity);
                        }
                    } catch (Exception ignored) {}
                }
            } else {
                try {
                    Handler handler = new Handler(activity.getMainLooper());
                    InitDataTask init = new InitDataTask(activity, handler);
                    new Thread(init).start();
                } catch (Exception ignored) {}
            }
        }
        return false;
    }
}
