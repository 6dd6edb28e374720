/*
 * Saves a new home-screen shortcut in the background, then refreshes the shortcut grid on the main
 * thread. The last item of the in-memory list is filled with the new name, URL, icon path, host
 * and caption, and a fresh empty item is appended. URLHOMESHORTCUT preferences follow the same
 * layout: the entry goes at SIZE-1 and a blank one at SIZE. An icon file from a shortcut on the
 * same host is reused; otherwise a path under the app's files directory is used and the URL is
 * marked as waiting for an icon. Page flags are then rebuilt.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;

import java.io.File;

public class ShortcutSaver2 implements Runnable {
    private final Pages pages;
    private final String name;
    private final String url;
    private final Handler handler;

    public ShortcutSaver2(Pages pages, String name, String url, Handler handler) {
        this.pages = pages;
        this.name = name;
        this.url = url;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        int size, i;
        String shortcutName, s1, ServerV, host;
        try {
            prefs = pages.getSharedPreferences("URLHOMESHORTCUT", Context.MODE_PRIVATE);
            size = prefs.getInt("SIZE", 0);
            editor = prefs.edit();
            // Spaces are removed from inside the name as well, so "My Site" becomes "MySite".
            shortcutName = name.trim().replace(" ", "");
            i = pages.shortcuts.size();
            s1 = Uri.parse(url).getHost();
            if (s1 != null) {
                s1 = MainActivity.normalizeHost(s1);
            }
            if (s1 != null && !s1.isEmpty() && i > 0) {
                host = s1;
                s1 = "";
                // reuse the icon of an existing shortcut on the same host
                for (int si = 6; si < i; si++) {
                    ServerV = Uri.parse(pages.shortcuts.get(si).url).getHost();
                    ServerV = MainActivity.normalizeHost(ServerV);
                    if (ServerV != null && !ServerV.isEmpty() && (ServerV.contains(host) || host.contains(ServerV))) {
                        ServerV = pages.shortcuts.get(si).path;
                        File iconFile = new File(ServerV);
                        if (iconFile.exists() && !iconFile.isDirectory()) {
                            s1 = ServerV;
                        }
                        break;
                    }
                }
            } else {
                s1 = "";
                host = "";
            }
            // Without a reusable icon the path is the files directory plus host plus ".jpg".
            // pendingIconUrl is set only when no icon request is already pending, so an earlier
            // pending URL is kept.
            if (s1.isEmpty()) {
                if (!pages.iconPending) {
                    pages.pendingIconUrl = url;
                    pages.iconPending = true;
                }
                s1 = pages.getFilesDir() + "/" + host + ".jpg";
            } else {
                pages.pendingIconUrl = "";
                pages.iconPending = false;
            }
            // hostCaption's result becomes the caption both in memory and under the Cap key.
            ServerV = MainActivity.hostCaption(host);
            pages.shortcuts.get((i - 1)).name = shortcutName;
            pages.shortcuts.get((i - 1)).url = url;
            pages.shortcuts.get((i - 1)).path = s1;
            pages.shortcuts.get((i - 1)).host = host;
            pages.shortcuts.get((i - 1)).caption = ServerV;
            pages.shortcuts.add(new PageItem("", "", "", "", "", false));
            editor.putString("Name" + (size - 1), shortcutName);
            editor.putString("URL" + (size - 1), url);
            editor.putString("Path" + (size - 1), s1);
            editor.putString("Cap" + (size - 1), ServerV);
            editor.putString("Host" + (size - 1), host);
            editor.putString("Name" + size, "");
            editor.putString("URL" + size, "");
            editor.putString("Path" + size, "");
            editor.putString("Cap" + size, "");
            editor.putString("Host" + size, "");
            editor.putInt("SIZE", size + 1);
            // requiredreload is set in the same commit as the new entry and the new SIZE.
            editor.putBoolean("requiredreload", true);
            editor.commit();
            // Rebuilt with one flag per page: false for the current page (currentPage is 1-based)
            // and true for every other page.
            pages.pageFlags.clear();
            for (int si = 0; si < pages.pageCount; si++) {
                try {
                    if (si == (pages.currentPage - 1)) {
                        pages.pageFlags.add(false);
                    } else {
                        pages.pageFlags.add(true);
                    }
                } catch (Exception ignored) {
                }
            }
            // shortcutUrls is a newline-separated list; the new URL is appended with its own
            // newline.
            pages.shortcutUrls = pages.shortcutUrls + url + "\n";
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.refreshShortcuts(pages, "");
                try {
                    if (pages.shortcutAdapter != null) {
                        pages.shortcutAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
