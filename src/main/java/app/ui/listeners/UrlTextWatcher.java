/*
 * Shows or hides search suggestions as the address text changes. Nothing happens while the
 * activity is ignoring text changes, or while suggestions are off or blocked. Typed text other
 * than a partial "http", "https" or "www" is turned into a query by buildSuggestionQuery: a
 * non-empty query shows suggestions, and empty text or an empty query hides them. Any exception is
 * swallowed, leaving the suggestions as they were.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.multitasking.ifbrowser.MainActivity;

public class UrlTextWatcher implements TextWatcher {
    public final MainActivity activity;
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.ignoreTextChange || !activity.suggestEnabled || activity.suggestBlocked) {
            return;
        }
        
        try {
            String text = String.valueOf(s);
            // Empty text skips to hideSuggestions. A partial prefix such as "htt" returns earlier
            // and leaves the suggestions as they were.
            if (text.length() != 0) {
                // Incomplete "http", "https" or "www" prefixes get no suggestions
                if (text.isEmpty() || text.equals("h") || text.equals("ht")
                    || text.equals("htt") || text.equals("http") || text.equals("http:")
                    || text.equals("http:/") || text.equals("https") || text.equals("https:")
                    || text.equals("https:/") || text.equals("w") || text.equals("ww")
                    || text.equals("www")) {
                    return;
                }
                
                String suggest = MainActivity.buildSuggestionQuery(text);
                // suggestBlocked is checked again after the query is built; if it is set, the
                // suggestions are left as they are.
                if (activity.suggestBlocked) {
                    return;
                } else if (suggest.length() > 0) {
                    MainActivity.showSuggestions(activity, suggest);
                    return;
                }
            }
            MainActivity.hideSuggestions(activity);
        } catch (Exception ignored) {}
    }
    
    @Override
    public void afterTextChanged(Editable s) {}
    
    public UrlTextWatcher(MainActivity activity) {
        this.activity = activity;
    }
}
