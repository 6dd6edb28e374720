/*
 * Rewrites the URLHOMESHORTCUT preferences from the first count entries of pages.shortcuts on a
 * worker thread, then posts to the handler to refresh shortcutAdapter. Each entry is stored as
 * indexed Name, URL, Path, Host and Cap keys, with the total in SIZE. A shortcut whose host
 * overlaps the given host gets the given path, both in memory and in the saved copy.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;

/**
 * Writes the home shortcuts to the preferences, updating the path of those that
 * match the given host, then refreshes the shortcut list.
 */
public class ShortcutSaver implements Runnable {
    public final Pages pages;
    public final int count;
    public final String host;
    public final String path;
    public final Handler handler;

    public ShortcutSaver(Pages pages, int count, String host, String path, Handler handler) {
        this.pages = pages;
        this.count = count;
        this.host = host;
        this.path = path;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            SharedPreferences sharedPreferences = pages.getSharedPreferences("URLHOMESHORTCUT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int c = 0;
            // count must not exceed shortcuts.size(). An IndexOutOfBoundsException is caught by
            // the outer try, and then nothing is committed.
            for (int i = 0; i < count; i++) {
                String u = pages.shortcuts.get(i).url;
                String n = pages.shortcuts.get(i).name;
                String p = pages.shortcuts.get(i).path;
                String h = pages.shortcuts.get(i).host;
                String comment = pages.shortcuts.get(i).caption;


                if (u != null && !u.isEmpty()) {
                    if (h == null) {
                        // The host is parsed from the url only when the stored one is null. A url
                        // without a host gives null, and that entry is saved without a path
                        // update.
                        h = Uri.parse(u).getHost();
                    }
                    if (h != null && !h.isEmpty()) {
                        h = MainActivity.normalizeHost(h);
                        // the first two shortcuts keep their path
                        if (h.contains(host) || host.contains(h)) {
                            // Only index 2 and above take the new path; i < count always holds
                            // inside the loop.
                            if (i >= 2 && i < count) {
                                p = pages.shortcuts.get(i).path = path;
                            }
                        }
                    }
                } else {
                    // An entry with an empty or null url is saved with an empty host, so no
                    // caption is derived for it.
                    h = "";
                }

                // Only an empty caption is filled in; a null caption is written as null.
                if (comment != null && comment.isEmpty()) {
                    if (h != null && !h.isEmpty()) {
                        comment = MainActivity.hostCaption(h);
                    }
                }

                editor.putString("Name" + c, n);
                editor.putString("URL" + c, u);
                editor.putString("Path" + c, p);
                editor.putString("Host" + c, h);
                editor.putString("Cap" + c, comment);
                // c always equals i here, so SIZE ends equal to count when nothing throws.
                c++;
            }
            editor.putInt("SIZE", c);
            editor.commit();
        } catch (Exception e) {
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pages.shortcutAdapter != null) {
                        pages.shortcutAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
