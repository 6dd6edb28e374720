/*
 * Stateless static one-liners: view text as a String, indexed preference keys built by plain
 * concatenation, a check-mark tint, and StringBuilder and string shortcuts.
 */
package app.util;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Collection;

/** Small text, preference and colour helpers shared by the listeners. */
public final class AdsPrefsHelper {
    /** The view's text as a String. */
    public static String textOf(TextView view) {
        return view.getText().toString();
    }

    /** The preference stored under prefix + index, e.g. "Ads0". */
    public static String getIndexedString(String prefix, int index, SharedPreferences prefs, String def) {
        return prefs.getString(indexedKey(prefix, index), def);
    }

    /**
     * A key is the prefix followed by the decimal index, so prefix "Ads" with index 12 gives
     * "Ads12".
     */
    public static String indexedKey(String prefix, int index) {
        return prefix + index;
    }

    /** Tints the button's check mark with the colour. */
    public static void applyColor(String hex, CompoundButton button) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        button.setButtonTintList(ColorStateList.valueOf(Color.parseColor(hex)));
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String appendAndBuild(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /**
     * Appends the element count and then the suffix, e.g. a 3-element list with suffix " items"
     * adds "3 items".
     */
    public static void appendSize(Collection<?> collection, StringBuilder builder, String suffix) {
        builder.append(collection.size()).append(suffix);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * True only when the text is empty after every occurrence of target has been replaced.
     */
    public static boolean replacedIsEmpty(String s, String target, String replacement) {
        return s.replace(target, replacement).isEmpty();
    }

    private AdsPrefsHelper() {
    }
}
