package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.multitasking.ifbrowser.MainActivity;

/**
 * TextWatcher for watching text changes in the URL field.
 * Used to update the suggestion list when enabled.
 */
public class UrlTextWatcher2 implements TextWatcher {

    private final MainActivity activity;

    public UrlTextWatcher2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not needed for our implementation
    }

    /**
     * Fires on every change, including setText from code, so clearing the field also asks for
     * suggestions for an empty string.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.suggestEnabled) {
            try {
                String newText = String.valueOf(s);
                // Trigger suggestions update
                activity.updateSuggestions(newText, false);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No additional handling
    }
}
