/*
 * Removes one URL from a numbered bookmark list kept in shared preferences, then reports back on
 * the handler's thread. Entries are stored under "Name", "URL" and "addedDate" keys with an index
 * suffix, plus a "SIZE" count. The matching slot is closed by copying each later entry down one
 * index, so the indices stay contiguous. The activity's newline-separated bookmark string and its
 * removal flag are updated too. The posted runnable clears the running flag and switches the
 * bookmark button icon when a removal happened.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

public class BookmarkRemover implements Runnable {
    private final MainActivity activity;
    /**
     * Number of stored bookmarks to scan; indices 0 to count-1 are read.
     */
    private final int count;
    private final SharedPreferences prefs;
    private final String url;
    private final SharedPreferences.Editor editor;
    private final Handler handler;

    public BookmarkRemover(MainActivity activity, int count, SharedPreferences prefs, String url,
                           SharedPreferences.Editor editor, Handler handler) {
        this.activity = activity;
        this.count = count;
        this.prefs = prefs;
        this.url = url;
        this.editor = editor;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        for (int i = 0; i < count; i++) {
            try {
                String storedUrl = prefs.getString("URL" + i, "");
                // Empty slots never match, and the break below means only the first matching index
                // is removed.
                if (storedUrl != null && !storedUrl.isEmpty() && url.equals(storedUrl)) {
                    if (i + 1 < count) {
                        // Shift example: with count 4 and a match at 1, entries 2 and 3 move to 1
                        // and 2, then index 3 is dropped and SIZE becomes 3.
                        for (int j = i + 1; j < count; j++) {
                            try {
                                String nextUrl = prefs.getString("URL" + j, "");
                                String nextName = prefs.getString("Name" + j, "");
                                long addedDate = prefs.getLong("addedDate" + j, -1);
                                editor.putString("Name" + (j - 1), nextName);
                                editor.putString("URL" + (j - 1), nextUrl);
                                editor.putLong("addedDate" + (j - 1), addedDate);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    editor.remove("Name" + (count - 1));
                    editor.remove("URL" + (count - 1));
                    editor.putInt("SIZE", (count - 1));
                    editor.commit();
                    // Keeps the activity's newline-separated URL list in step with what was
                    // removed from storage.
                    activity.bookmarkUrls = activity.bookmarkUrls.replace(url + "\n", "");
                    activity.bookmarkRemoved = true;
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.bookmarkTaskRunning = false;
                try {
                    if (activity.bookmarkRemoved) {
                        activity.bookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
