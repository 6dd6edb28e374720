package app.ui.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

import app.util.AdsPrefsHelper;

/**
 * OnKeyListener for listening to Enter key presses in the URL field.
 * When Enter is pressed, the input is submitted, and after a brief delay the
 * resulting text is loaded if available.
 */
public class EnterKeyListener implements View.OnKeyListener {

    private final MainActivity activity;

    public EnterKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // enterHandling blocks repeated Enter events, such as key down followed by key up, until
        // the delayed task clears it 200 ms later.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !activity.enterHandling) {
            try {
                activity.enterHandling = true;
                activity.submitUrl();
                // Delayed UI update after submission
                Handler handler = new Handler(activity.getMainLooper());
                // After 200 ms the input source is read; a non-empty result is put in the field
                // and loaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.enterHandling = false;
                        String text = AdsPrefsHelper.textOf(activity.urlField);
                        if (!text.isEmpty()) {
                            activity.urlField.setText(text);
                            activity.loadInput(text);
                        }
                    }
                }, 200);
            } catch (Exception ignored) {
                // Reset busy flag on error
                activity.enterHandling = false;
            }
        }
        // Returning false lets the field still process the key.
        return false;
    }
}
