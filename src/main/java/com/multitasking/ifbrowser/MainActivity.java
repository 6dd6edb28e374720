/*
 * Runs the browser's main screen: an address bar over one WebView, a home panel of speed dials and
 * recent pages, popups for find, save, bookmarks, share and clearing data, a video downloader
 * worked through a second hidden WebView, a small media player bar, and numbered pages stored in
 * preferences. Nearly all state lives in public fields that these methods and the listener and
 * task objects (each built with the activity itself) share. Worker-thread tasks report back
 * through Handlers on the main looper. A typed address goes loadUrl, prepareNavigation,
 * navigateTo; onPageDone then updates history and takes the next queued address. onCreate must run
 * first: it finds the views, loads stored data and wires every listener.
 */
package com.multitasking.ifbrowser;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.ui.listeners.ActivityActionListener;
import app.ui.listeners.BookmarkRemover;
import app.ui.listeners.CheckBoxColorListener;
import app.ui.listeners.CheckboxActionListener;
import app.ui.listeners.CheckedToggleListener;
import app.ui.listeners.ClearTextClick;
import app.ui.listeners.DismissPopupListener;
import app.ui.listeners.DismissPopupListener2;
import app.ui.listeners.DismissPopupListener3;
import app.ui.listeners.EmptyDialogClickListener;
import app.ui.listeners.EnterKeyListener;
import app.ui.listeners.FindResultListener;
import app.ui.listeners.HideBarClickListener;
import app.ui.listeners.HistoryAdapter;
import app.ui.listeners.HistoryEntry;
import app.ui.listeners.HistoryItemClickListener;
import app.ui.listeners.HistoryUpdater;
import app.ui.listeners.MainActivityDialogConfirmListener;
import app.ui.listeners.MainActivityHideKeyboardListener;
import app.ui.listeners.MainActivityMenuListener;
import app.ui.listeners.MainActivityNoopListener;
import app.ui.listeners.MainActivityOpenFileListener;
import app.ui.listeners.MainActivityPageActionListener;
import app.ui.listeners.MainActivityReloadListener;
import app.ui.listeners.MainActivitySaveTitleListener;
import app.ui.listeners.MenuClickListener;
import app.ui.listeners.MenuOwner;
import app.ui.listeners.NavigationButtonListener;
import app.ui.listeners.NoOpDialogListener;
import app.ui.listeners.OpenDocumentListener;
import app.ui.listeners.PageLoadTask;
import app.ui.listeners.PopupActionListener;
import app.ui.listeners.PopupCloseListener;
import app.ui.listeners.PopupDismissListener;
import app.ui.listeners.PopupDismissListener2;
import app.ui.listeners.PopupItemClickListener;
import app.ui.listeners.PopupToggleListener;
import app.ui.listeners.SearchFieldTouch;
import app.ui.listeners.UrlLoadTask;
import app.ui.listeners.UrlTextWatcher;
import app.ui.listeners.UrlTextWatcher2;
import app.ui.listeners.VisitedPageRemover;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;
import app.ui.listeners.AdHostSaveClickListener;
import app.ui.listeners.AdsSaveClickListener;
import app.ui.listeners.CheckboxEnableListener;
import app.ui.listeners.ClearDataClickListener;
import app.ui.listeners.ClosePageTask;
import app.ui.listeners.DismissPopupClick;
import app.ui.listeners.GalleryItem;
import app.ui.listeners.LastPageClickListener;
import app.ui.listeners.LongPressListener;
import app.ui.listeners.MainActivityDesktopWarnListener;
import app.ui.listeners.MediaUrlResolver;
import app.ui.listeners.NewTabClickListener;
import app.ui.listeners.PlaybackStateSaver;
import app.ui.listeners.ProcessContentClickListener;
import app.ui.listeners.ProgressUpdater;
import app.ui.listeners.SaveStateTask;
import app.ui.listeners.SearchBoxClickListener;
import app.ui.listeners.SeekProgressListener;
import app.ui.listeners.ShareOptionsClick;
import app.ui.listeners.TikTokLinkClickListener;
import app.ui.listeners.TouchPositionListener;
import app.ui.listeners.UpdatePositionTask;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Every listener and task made in this class is handed the activity itself, so the public fields
 * below are state shared between these methods and those objects; a change of a field's meaning
 * reaches them too.
 */
public class MainActivity extends Activity {

    public EditText urlField;
    /**
     * The one page view; onCreate caches its settings in webSettings and keeps the stock user
     * agent in mobileUserAgent.
     */
    public WebView webView;

    /**
     * Prefix for searches; loadInput appends the text after Uri.encode, so "cat videos" is sent as
     * the query cat%20videos.
     */
    public static final String SEARCH_URL = "https://www.google.com/search?q=";
    /**
     * activePanel is homeContainer while setPanelShown(true) holds and null otherwise; bar is the
     * find bar that search and findInPage show and onPopupDismissed hides.
     */
    public View toolbarButtons, editControls, suggestionPanel, historyPanel, homeContainer, hintText, bar, findNextButton, activePanel;
    public ImageView bookmarkButton, homeButton;
    public ListView suggestionList, historyList;
    public GridView homeGrid;
    public TextView findResultText;
    public EditText searchInput;
    /**
     * popupWindow is reused by the bookmark confirm, history, find, clear-data and desktop-warning
     * popups, so opening one drops the reference to any other, and resetState only dismisses
     * whichever one it holds last.
     */
    public PopupWindow popupWindow, optionsPopup, menuPopup, actionPopup;
    public AlertDialog inputDialog;
    public WebSettings webSettings;
    public SharedPreferences pagePrefs;
    public SharedPreferences.Editor pagePrefsEditor;
    /**
     * ignoreTextChange is raised only inside showPageUrl, so updateSuggestions ignores text the
     * code writes itself. urlTaskRunning and historyUpdating are set just before a worker starts;
     * while they are set onPageDone starts no second worker of that kind.
     */
    public boolean enterHandling, urlFieldActive, urlFieldTouched, inputLocked, overlayShowing, isTyping, ignoreTextChange,
            suggestEnabled = true, suggestBlocked, urlBlocked, panelShown, urlTaskRunning, historyTaskRunning, historyUpdating,
            tiktokLoading, removingVisitedPage, bookmarkRemoved, bookmarkTaskRunning, loadingStopped, reloadPending, editorOpen,
            showRecent, menuShowing, findBarVisible, pageReady, optionEnabled = true, userAction, inputDialogShown,
            useSystemPicker = true, filePickerOpened, pageOpenPending, allowFileAccess;
    /**
     * currentPageNo counts from 1; its preference slot is currentPageNo - 1. jsRequestCode selects
     * what ContentBridge does with page text (19 share or find, 2 copy) and drops back to 0 after
     * each answer. handlePopupButton resets popupItem to -1 and menuSelection to 1 each time it
     * opens.
     */
    public int recentCount, deletableCount, historyIndex, currentPageNo = 1, jsRequestCode, saveMode, popupItem = -1, menuSelection = 1;
    /**
     * pendingUrls holds queued addresses one per line. bookmarkUrls holds every bookmark address
     * followed by \n. historyLog holds one line per visited page,
     * IFBUrl<url>IFB_Title<title>IFB_DATE<millis>, and updateHistoryEntry puts a revisited line
     * first.
     */
    public String filterText = "", pendingUrls = "", nextUrl = "", currentUrl = "", currentTitle = "", originalUrl,
            bookmarkUrls = "", backwardHistory = "", historyLog = "", mobileUserAgent = "", searchQuery = "", barText = "",
            saveTitle = "", savePath = "";
    /**
     * backwardUrls and forwardUrls hold addresses one per line; the history popup shows the second
     * line of backwardUrls and the first line of forwardUrls.
     */
    public StringBuilder urlBuffer = new StringBuilder(), backwardUrls = new StringBuilder(), forwardUrls = new StringBuilder(),
            audioUrls = new StringBuilder(), audioTitles = new StringBuilder();
    /**
     * recentUrls and recentTitles are parallel lists, the same index being the same page.
     * speedDials is only filled and read while holding its own lock.
     */
    public final List<String> recentUrls = new ArrayList<>(), recentTitles = new ArrayList<>(), pendingPages = new ArrayList<>(),
            speedDials = new ArrayList<>();

    /** What HistoryUpdater works on: the activity whose history it rebuilds. */
    public static class HistoryHolder {
        /**
         * The activity whose fields the history task reads and writes; the holder adds nothing
         * else.
         */
        public final MainActivity activity;

        public HistoryHolder(MainActivity activity) {
            this.activity = activity;
        }
    }

    // -- address bar and page loading --

    /** Enter in the address bar: trims the typed text and closes the keyboard and the suggestions. */
    public void submitUrl() {
        // No load starts here. showPageUrl only rewrites the bar with ignoreTextChange raised, so
        // the trimmed text does not refill the suggestions.
        showPageUrl(urlField.getText().toString().trim());
        hideSuggestions(this);
        hideKeyboard(urlField);
    }

    /** Loads typed text: an address as it is (a bare host gets https://), other text as a search; empty text loads nothing. */
    public void loadInput(String text) {
        text = text.trim();
        if (text.isEmpty()) {
            return;
        }
        String url;
        if (text.contains("://")) {
            url = text;
        } else if (!text.contains(" ") && text.contains(".")) {
            url = "https://" + text;
        } else {
            url = SEARCH_URL + Uri.encode(text);
        }
        loadUrl(url);
    }

    /** Puts the address in the bar and leaves editing: keyboard, edit controls and suggestions close. */
    public static void prepareNavigation(MainActivity a, String url) {
        // The bar and editor are settled here, on the UI thread, before navigateTo hands the
        // address to its worker.
        a.showPageUrl(url);
        a.closeEditor();
        a.urlField.clearFocus();
        a.loadingStopped = false;
    }

    /** Checks the block list off the UI thread and then loads the address (PageLoadTask). */
    public static void navigateTo(MainActivity a, String url) {
        // originalUrl keeps the address exactly as requested before the task acts on it; the
        // Handler on the main looper lets PageLoadTask finish its work on the UI thread.
        a.originalUrl = url;
        new Thread(new PageLoadTask(a, url, new Handler(a.getMainLooper()))).start();
    }

    public void loadPage(String url) {
        // Loads directly, with no worker step and without closing the editor. pageReady stays
        // false until onPageDone runs for this load. The link menu's Open and onLastPageClosed use
        // this path.
        currentUrl = url;
        pageReady = false;
        showPageUrl(url);
        suggestionPanel.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    public void loadUrl(String url) {
        // The usual entry for a new address: bar and editor are settled first, then navigateTo
        // runs the check and the load.
        prepareNavigation(this, url);
        navigateTo(this, url);
    }

    /** True when the address's host is on the block list (adHosts): equal, or a subdomain unless exactMatch. */
    public boolean isUrlBlocked(String url) {
        // A text with no host (a bare word, or an about:blank address) gets null here and is never
        // reported as blocked.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        // A copy is walked, so a change to adHosts made elsewhere during the check does not
        // disturb the loop. Entries are trimmed and lower-cased on each call, and blank entries
        // never match.
        for (String h : new ArrayList<>(adHosts)) {
            h = h.trim().toLowerCase(Locale.ROOT);
            // The suffix test needs the dot: with the entry "ads.net", host "x.ads.net" matches
            // unless exactMatch is set, while "badads.net" never matches.
            if (!h.isEmpty() && (host.equals(h) || (!exactMatch && host.endsWith("." + h)))) {
                return true;
            }
        }
        return false;
    }

    /** Shows the "blocked" page instead of the address; with inHistory the address is kept as the page's history entry. */
    public void showBlockedPage(String url, boolean inHistory) {
        currentUrl = url;
        pageReady = false;
        showPageUrl(url);
        // TextUtils.htmlEncode keeps characters such as < and & in the address from being read as
        // markup. The last argument becomes the history entry's address; with inHistory false the
        // entry carries no address of its own.
        webView.loadDataWithBaseURL(null, "<html><body><h3>" + getString(R.string.ma_blocked)
                + "</h3><p>" + TextUtils.htmlEncode(url) + "</p></body></html>", "text/html", "utf-8", inHistory ? url : null);
    }

    /** Shows the home panel (speed dials, history) in place of the page, or the page again. */
    public static void setPanelShown(MainActivity a, boolean shown) {
        a.panelShown = shown;
        a.activePanel = shown ? a.homeContainer : null;
        // homeContainer is looked up lazily by showInitialData and showHomeGrid, so it can still
        // be null here; the web view is shown or hidden either way.
        if (a.homeContainer != null) {
            a.homeContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        a.webView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /** Called by the WebViewClient when a page has finished: history, download button, then the next queued address. */
    public void onPageDone(String url) {
        pageReady = true;
        // While urlBlocked is set, currentUrl keeps the address showBlockedPage put there instead
        // of taking the address the blocked-page load reports.
        if (url != null && !urlBlocked) {
            currentUrl = url;
        }
        String title = webView.getTitle();
        // A page without a title takes its address as title, so after a load with a non-empty
        // currentUrl the title is never empty.
        currentTitle = title == null || title.isEmpty() ? currentUrl : title;
        showDownloadButton(currentUrl);
        // No history work for an empty or blocked address, nor while an earlier HistoryUpdater is
        // still running. The back/forward list is copied here on the UI thread, and the task gets
        // the copy, its current index and its size.
        if (!historyUpdating && !currentUrl.isEmpty() && !urlBlocked) {
            historyUpdating = true;
            WebBackForwardList list = webView.copyBackForwardList();
            new Thread(new HistoryUpdater(new HistoryHolder(this), list.getCurrentIndex(), list, list.getSize(),
                    new Handler(getMainLooper()))).start();
        }
        // The address queue only moves on from here: each finished page lets one UrlLoadTask work
        // on pendingUrls, and urlTaskRunning stops a second task from starting meanwhile.
        if (!pendingUrls.isEmpty() && !urlTaskRunning) {
            urlTaskRunning = true;
            new Thread(new UrlLoadTask(this, new Handler(getMainLooper()))).start();
        }
    }

    // -- queued addresses --

    /** Queues the pending pages (one address a line) and loads the first; UrlLoadTask takes the rest as pages finish. */
    public void restorePages() {
        // Each pending page becomes one line, e.g. [a, b] gives "a\nb\n"; pendingUrls keeps the
        // whole text, the first line included, while firstLine loads a now.
        urlBuffer = new StringBuilder();
        for (String u : pendingPages) {
            urlBuffer.append(u).append("\n");
        }
        pendingPages.clear();
        pendingUrls = urlBuffer.toString();
        loadUrl(firstLine(this, pendingUrls));
    }

    public static String firstLine(MainActivity a, String text) {
        // The text before the first \n, trimmed; a text with no \n is returned whole, e.g. " x\ny"
        // gives "x" and "" gives "".
        int i = text.indexOf('\n');
        return (i < 0 ? text : text.substring(0, i)).trim();
    }

    public static String dropFirstLine(MainActivity a, String text) {
        // Everything after the first \n, not trimmed; a one-line text gives "", e.g. "a\nb\n"
        // gives "b\n".
        int i = text.indexOf('\n');
        return i < 0 ? "" : text.substring(i + 1);
    }

    // -- suggestions and history --

    public static String buildSuggestionQuery(String text) {
        // Lower-cased with Locale.ROOT so the match does not depend on the device language;
        // updateSuggestions lowers each row the same way before comparing.
        return text.trim().toLowerCase(Locale.ROOT);
    }

    public static void showSuggestions(MainActivity a, String query) {
        a.updateSuggestions(query, true);
    }

    public static void hideSuggestions(MainActivity a) {
        a.suggestionPanel.setVisibility(View.GONE);
    }

    /** Tapping the empty address bar lists the recent pages. */
    public static void onUrlFieldEmpty(MainActivity a) {
        // An empty query matches every visited page, so up to the first ten log lines show;
        // bookmarks need a non-empty query and are left out.
        a.updateSuggestions("", true);
    }

    /**
     * The one suggestion path: visited pages containing the text (newest first, restore icon, deletable), then
     * bookmarks containing it. With show the panel is shown when there are rows; without, only the rows change.
     */
    public void updateSuggestions(String text, boolean show) {
        // Set only while showPageUrl writes the bar, so text written by code never rebuilds the
        // list; filterText also keeps its old value then.
        if (ignoreTextChange) {
            return;
        }
        filterText = text;
        String q = buildSuggestionQuery(text);
        ArrayList<HistoryEntry> rows = new ArrayList<>();
        // Log lines are scanned from the top and the first ten matches kept. A line without the
        // IFBUrl marker, such as the single empty line an empty log splits into, gives a null url
        // and is skipped.
        for (String line : historyLog.split("\n")) {
            String url = historyField(line, "IFBUrl", "IFB_Title"), title = historyField(line, "IFB_Title", "IFB_DATE");
            if (url != null && rows.size() < 10 && (url.toLowerCase(Locale.ROOT).contains(q) || title.toLowerCase(Locale.ROOT).contains(q))) {
                rows.add(new HistoryEntry(url + "\n" + title));
            }
        }
        // Both counts equal the number of history rows, which always come first in the list;
        // deleteHistoryEntry lowers them as rows are removed.
        recentCount = rows.size();
        deletableCount = rows.size();
        showRecent = true;
        // Bookmark rows only fill up to 15 rows in all, so at most five join when ten history rows
        // already matched, and none join for an empty query.
        for (String url : bookmarkUrls.split("\n")) {
            if (!url.isEmpty() && !q.isEmpty() && url.toLowerCase(Locale.ROOT).contains(q) && rows.size() < 15) {
                rows.add(new HistoryEntry(url));
            }
        }
        suggestionList.setAdapter(new HistoryAdapter(this, rows, urlField));
        // Without show only the adapter changes, and both panels keep their current visibility;
        // with show the history panel is hidden and the suggestion panel follows whether any row
        // exists.
        if (show) {
            historyPanel.setVisibility(View.GONE);
            suggestionPanel.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** The text between start and end markers of a history log line (to the line's end without end), or null. */
    public static String historyField(String line, String start, String end) {
        int s = line.indexOf(start);
        if (s < 0) {
            return null;
        }
        s += start.length();
        int e = line.indexOf(end, s);
        return e < 0 ? line.substring(s) : line.substring(s, e);
    }

    /** The delete button of a history row ("url\ntitle"): the row goes, VisitedPageRemover removes the page. */
    public void deleteHistoryEntry(String entry) {
        String url = firstLine(this, entry);
        // Only the first row whose whole text equals entry goes, and the counts drop only when one
        // was found; the adapter is then rebuilt over the same item list.
        HistoryAdapter adapter = (HistoryAdapter) suggestionList.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).text.equals(entry)) {
                    adapter.items.remove(i);
                    recentCount--;
                    deletableCount--;
                    break;
                }
            }
            suggestionList.setAdapter(new HistoryAdapter(this, adapter.items, urlField));
        }
        // Raised before the worker starts; the stored history is left to VisitedPageRemover, this
        // method changes only the rows on screen.
        removingVisitedPage = true;
        new Thread(new VisitedPageRemover(this, url, new Handler(getMainLooper()))).start();
    }

    /** A row picked from the list counts as a visit now (worker thread): its log line moves to the top. */
    public static void recordVisit(MainActivity a, String url) {
        if (a.historyLog.contains("IFBUrl" + url + "IFB_Title")) {
            a.historyLog = updateHistoryEntry(a, a.historyLog, url, null, System.currentTimeMillis(), false);
        }
    }

    /**
     * Removes the log line of url; unless remove, puts it back on top with title (null keeps the old one) and millis.
     */
    public static String updateHistoryEntry(MainActivity a, String log, String url, String title, long millis, boolean remove) {
        String key = "IFBUrl" + url + "IFB_Title";
        StringBuilder rest = new StringBuilder();
        String old = null;
        // Only the first line carrying the key is taken out; empty lines are dropped, and any
        // later line for the same address stays in rest.
        for (String line : log.split("\n")) {
            if (old == null && line.startsWith(key)) {
                old = line;
            } else if (!line.isEmpty()) {
                rest.append(line).append("\n");
            }
        }
        // On removal, or when the address is absent, the log comes back without that line, the
        // empty lines dropped as well.
        if (remove || old == null) {
            return rest.toString();
        }
        if (title == null) {
            title = historyField(old, "IFB_Title", "IFB_DATE");
        }
        // The line goes back on top with the new time: for
        // "IFBUrlaIFB_TitleAIFB_DATE1\nIFBUrlbIFB_TitleBIFB_DATE2\n", url b and millis 9 give
        // "IFBUrlbIFB_TitleBIFB_DATE9\nIFBUrlaIFB_TitleAIFB_DATE1\n".
        return key + title + "IFB_DATE" + millis + "\n" + rest;
    }

    /** After HistoryUpdater: the history log is kept in VisitedPath/pp0.txt. */
    public void onHistoryUpdated() {
        // The whole log is written to pp0.txt, replacing its content; loadHistories reads pp0
        // last, after any higher-numbered files.
        writeFile(getFilesDir() + "/VisitedPath/pp0.txt", historyLog);
    }

    public static String readFile(String path) {
        try {
            // Any read failure, a missing file included, gives "" instead of an error, so callers
            // cannot tell an empty file from a failed read.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public void writeFile(String path, String text) {
        try {
            File f = new File(path);
            // Parent folders are made first, so the first save also creates VisitedPath;
            // Files.write replaces any earlier content, and a failure is dropped without a
            // message.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    // -- home: speed dials, lists, histories --

    public static void loadInitialData(MainActivity a) {
        // Reads preferences and files only; the views are filled later by showInitialData and
        // refreshHome.
        loadSpeedDials(a);
        loadLists(a);
        loadHistories(a);
    }

    /** The home panel is built the first time: found, filled and shown while no page is open. */
    public static void showInitialData(MainActivity a) {
        a.homeContainer = a.findViewById(R.id.homeContainer);
        a.refreshHome();
        // The home grid comes up only while no page is open; with a page loaded, the page stays in
        // front.
        if (a.currentUrl.isEmpty()) {
            a.showHomeGrid();
        }
    }

    /** Speed dials from URLHOMESHORTCUT (Name+i, URL+i, SIZE) as rows "name\nurl". */
    public static void loadSpeedDials(MainActivity a) {
        SharedPreferences p = a.getSharedPreferences("URLHOMESHORTCUT", Context.MODE_PRIVATE);
        List<String> dials = new ArrayList<>();
        // SIZE slots are read in order; an empty URL slot is skipped, and a missing name falls
        // back to the address, so URL0 "u" without Name0 gives "u\nu".
        for (int i = 0, n = p.getInt("SIZE", 0); i < n; i++) {
            String url = p.getString("URL" + i, "");
            if (!url.isEmpty()) {
                dials.add(p.getString("Name" + i, url) + "\n" + url);
            }
        }
        // The list is replaced in one step under its lock, so refreshHome never reads it half
        // filled.
        synchronized (a.speedDials) {
            a.speedDials.clear();
            a.speedDials.addAll(dials);
        }
    }

    /** Bookmarks from "Bookmarks" (URL+i, SIZE) into bookmarkUrls, one address a line. */
    public static void loadLists(MainActivity a) {
        SharedPreferences p = a.getSharedPreferences("Bookmarks", Context.MODE_PRIVATE);
        StringBuilder urls = new StringBuilder();
        // Same slot scheme that toggleBookmark writes; every address ends with \n, which the
        // whole-line test in toggleBookmark depends on.
        for (int i = 0, n = p.getInt("SIZE", 0); i < n; i++) {
            String url = p.getString("URL" + i, "");
            if (!url.isEmpty()) {
                urls.append(url).append("\n");
            }
        }
        a.bookmarkUrls = urls.toString();
    }

    /** The history log from VisitedPath/pp<PAGELIMIT>..pp0, and the recent lists (oldest first, at most 101). */
    public static void loadHistories(MainActivity a) {
        int limit = a.getSharedPreferences("VisitedPage", Context.MODE_PRIVATE).getInt("PAGELIMIT", 0);
        StringBuilder log = new StringBuilder();
        // Files are joined from the highest number down to pp0 into one string; a missing file is
        // skipped and a limit of 0 reads pp0 only.
        for (int i = limit; i >= 0; i--) {
            File f = new File(a.getFilesDir() + "/VisitedPath/pp" + i + ".txt");
            if (f.isFile()) {
                log.append(readFile(f.getPath()));
            }
        }
        a.historyLog = log.toString();
        String[] lines = a.historyLog.split("\n");
        a.recentUrls.clear();
        a.recentTitles.clear();
        // Only the first 101 lines are taken, walked from the 101st back to the first, so lines
        // [n0, n1, n2] give recentUrls [n2, n1, n0]; refreshHome walks them from the end again.
        for (int i = Math.min(lines.length, 101) - 1; i >= 0; i--) {
            String url = historyField(lines[i], "IFBUrl", "IFB_Title");
            if (url != null) {
                a.recentUrls.add(url);
                a.recentTitles.add(historyField(lines[i], "IFB_Title", "IFB_DATE"));
            }
        }
    }

    public void showHomeGrid() {
        if (homeContainer == null) {
            // Looked up here too, because showInitialData may not have run yet.
            homeContainer = findViewById(R.id.homeContainer);
        }
        setPanelShown(this, true);
    }

    /** Fills the home grid (speed dials) and the recent pages list (newest first). */
    public void refreshHome() {
        ArrayList<HistoryEntry> dials = new ArrayList<>();
        synchronized (speedDials) {
            for (String s : speedDials) {
                dials.add(new HistoryEntry(s));
            }
        }
        // showRecent is false while the home adapters are built; updateSuggestions sets it true
        // for its own list.
        showRecent = false;
        homeGrid.setAdapter(new HistoryAdapter(this, dials, urlField));
        hintText.setVisibility(dials.isEmpty() ? View.VISIBLE : View.GONE);
        ArrayList<HistoryEntry> recent = new ArrayList<>();
        // At most 20 rows, walked from the end of recentUrls, which holds the top log line last.
        for (int i = recentUrls.size() - 1; i >= 0 && recent.size() < 20; i--) {
            recent.add(new HistoryEntry(recentUrls.get(i) + "\n" + recentTitles.get(i)));
        }
        historyList.setAdapter(new HistoryAdapter(this, recent, urlField));
        historyPanel.setVisibility(recent.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void hideHint(boolean animate) {
        if (animate) {
            hintText.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        }
        hintText.setVisibility(View.GONE);
    }

    /** The address-bar editor: edit controls in place of the toolbar buttons. */
    public void openEditor() {
        editorOpen = true;
        urlFieldActive = true;
        editControls.setVisibility(View.VISIBLE);
        toolbarButtons.setVisibility(View.GONE);
        urlField.requestFocus();
    }

    public void closeEditor() {
        // Also hides the suggestions and the keyboard, so prepareNavigation leaves no edit
        // interface behind.
        editorOpen = false;
        urlFieldActive = false;
        editControls.setVisibility(View.GONE);
        toolbarButtons.setVisibility(View.VISIBLE);
        suggestionPanel.setVisibility(View.GONE);
        hideKeyboard(urlField);
    }

    // -- bookmarks --

    /** The bookmark button: adds the page under the next slot, or asks before BookmarkRemover removes it. */
    public void toggleBookmark(View anchor) {
        // No bookmark change for an empty address or a blocked page, nor while a BookmarkRemover
        // run is still going.
        if (currentUrl.isEmpty() || urlBlocked || bookmarkTaskRunning) {
            return;
        }
        if (("\n" + bookmarkUrls).contains("\n" + currentUrl + "\n")) {
            View v = getLayoutInflater().inflate(R.layout.popup_main_confirm, null);
            ((TextView) v.findViewById(R.id.confirmText)).setText(R.string.ma_remove_bookmark);
            popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            v.findViewById(R.id.confirmYes).setOnClickListener(new DismissPopupListener2(this));
            v.findViewById(R.id.confirmNo).setOnClickListener(new PopupCloseListener(this, popupWindow));
            popupWindow.showAsDropDown(anchor);
            return;
        }
        SharedPreferences prefs = getSharedPreferences("Bookmarks", Context.MODE_PRIVATE);
        // The new bookmark takes slot SIZE and SIZE grows by one; commit writes at once, before
        // the in-memory list and the button icon change.
        int size = prefs.getInt("SIZE", 0);
        prefs.edit().putString("URL" + size, currentUrl).putString("Name" + size, currentTitle.isEmpty() ? currentUrl : currentTitle)
                .putLong("addedDate" + size, System.currentTimeMillis()).putInt("SIZE", size + 1).commit();
        bookmarkUrls += currentUrl + "\n";
        bookmarkButton.setImageResource(R.drawable.ic_bookmarksolid);
    }

    /** "Remove bookmark?" answered yes: BookmarkRemover shifts the later slots down on a worker thread. */
    public static void onPopupConfirmed(MainActivity a) {
        SharedPreferences prefs = a.getSharedPreferences("Bookmarks", Context.MODE_PRIVATE);
        // bookmarkTaskRunning keeps toggleBookmark idle until the remover finishes;
        // bookmarkRemoved starts false for this run.
        a.bookmarkTaskRunning = true;
        a.bookmarkRemoved = false;
        new Thread(new BookmarkRemover(a, prefs.getInt("SIZE", 0), prefs, a.currentUrl, prefs.edit(),
                new Handler(a.getMainLooper()))).start();
    }

    // -- menus and popups --

    /** The menu button's popup (optionsPopup): reload, save, print, lists, notes, more. */
    public void openmainContextMenu(View anchor) {
        View v = getLayoutInflater().inflate(R.layout.popup_main_options, null);
        optionsPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // menuShowing follows the popup: set just before it shows, cleared on any dismiss,
        // including a tap outside it.
        optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuShowing = false;
            }
        });
        v.findViewById(R.id.optReload).setOnClickListener(new MainActivityReloadListener(this));
        v.findViewById(R.id.optSave).setOnClickListener(new MainActivitySaveTitleListener(this));
        v.findViewById(R.id.optPrint).setOnClickListener(new MainActivityPageActionListener(this));
        v.findViewById(R.id.optLists).setOnClickListener(new ActivityActionListener(this));
        v.findViewById(R.id.optNotes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                // The menu is dismissed before the notes screen starts, so it does not stay open
                // behind it.
                optionsPopup.dismiss();
                startActivity(new Intent(MainActivity.this, mynote.class));
            }
        });
        v.findViewById(R.id.optMore).setOnClickListener(new MainActivityMenuListener(this));
        menuShowing = true;
        optionsPopup.showAsDropDown(anchor);
    }

    public void hideMenu() {
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
        menuShowing = false;
    }

    /** The second menu (menuPopup): find in page, open a file (picker), open a file with file access, close. */
    public static void openMenu(MainActivity a) {
        View v = a.getLayoutInflater().inflate(R.layout.popup_main_menu, null);
        a.menuPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.menuFind).setOnClickListener(new DismissPopupListener3(a));
        v.findViewById(R.id.menuOpen).setOnClickListener(new OpenDocumentListener(a));
        v.findViewById(R.id.menuOpenFile).setOnClickListener(new MainActivityOpenFileListener(a, a.menuPopup));
        v.findViewById(R.id.menuClose).setOnClickListener(new PopupDismissListener2(a, a.menuPopup));
        // Anchored to the toolbar buttons, not to the button that was tapped.
        a.menuPopup.showAsDropDown(a.toolbarButtons);
    }

    /** Back/forward popup (popupWindow) of the history button: back one page (popupItem) or forward one (menuSelection). */
    public static void handlePopupButton(MainActivity a) {
        View v = a.getLayoutInflater().inflate(R.layout.popup_main_history, null);
        a.popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView back = v.findViewById(R.id.historyBack), forward = v.findViewById(R.id.historyForward);
        a.popupItem = -1;
        a.menuSelection = 1;
        // The back entry shows the second line of backwardUrls and the forward entry the first
        // line of forwardUrls, e.g. "cur\nprev\n" gives "prev" after the back arrow.
        back.setText("\u25C0 " + firstLine(a, dropFirstLine(a, a.backwardUrls.toString())));
        forward.setText("\u25B6 " + firstLine(a, a.forwardUrls.toString()));
        // Each entry is enabled only when the web view can move that way, whatever the stored
        // lines say.
        back.setEnabled(a.webView.canGoBack());
        forward.setEnabled(a.webView.canGoForward());
        back.setOnClickListener(new PopupActionListener(a));
        forward.setOnClickListener(new PopupItemClickListener(new MenuOwner(a), a.popupWindow));
        a.popupWindow.showAsDropDown(a.toolbarButtons);
    }

    /** Goes back or forward by steps in the page history. */
    public void onPopupItemChosen(int steps) {
        // Negative steps go back and positive ones forward; applyMenuSelection passes its steps
        // here unchanged.
        webView.goBackOrForward(steps);
    }

    public void applyMenuSelection(int steps) {
        onPopupItemChosen(steps);
    }

    /** The find popup (popupWindow): the query, "in the page text" and "in the page" boxes, Go and Cancel. */
    public static void handlePopupOption(MainActivity a) {
        View v = a.getLayoutInflater().inflate(R.layout.popup_main_find, null);
        a.popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        a.searchInput = v.findViewById(R.id.findInput);
        // The last query, kept by applyBarText, is shown again.
        a.searchInput.setText(a.searchQuery);
        CheckBox pageBox = v.findViewById(R.id.findPageBox), urlBox = v.findViewById(R.id.findUrlBox);
        // The boxes start opposite each other: optionEnabled true checks urlBox and leaves pageBox
        // unchecked.
        urlBox.setChecked(a.optionEnabled);
        pageBox.setChecked(!a.optionEnabled);
        urlBox.setOnCheckedChangeListener(new CheckedToggleListener(a, pageBox));
        pageBox.setOnCheckedChangeListener(new CheckBoxColorListener(a, urlBox, pageBox));
        v.findViewById(R.id.findGo).setOnClickListener(new CheckboxActionListener(a, pageBox, urlBox));
        v.findViewById(R.id.findCancel).setOnClickListener(new DismissPopupListener(a));
        a.popupWindow.showAsDropDown(a.toolbarButtons);
    }

    /** The find popup was cancelled: matches and the find bar go. */
    public static void onPopupDismissed(MainActivity a) {
        // The keyboard is closed and the highlights cleared before the bar goes.
        a.hideKeyboard(a.urlField);
        a.webView.clearMatches();
        a.bar.setVisibility(View.GONE);
        a.findBarVisible = false;
    }

    /** Finds the query in the page; the count comes back to FindResultListener. */
    public void search(String query) {
        // The match count does not come from this call: findAllAsync reports to the FindListener
        // set in onCreate.
        barText = query;
        findBarVisible = true;
        bar.setVisibility(View.VISIBLE);
        webView.findAllAsync(query);
    }

    /** The page's text arrived (request 19 from the find popup): the query's matches in it are counted and shown. */
    public void findInPage(String pageText) {
        barText = searchQuery;
        findBarVisible = true;
        bar.setVisibility(View.VISIBLE);
        int n = 0;
        String text = pageText.toLowerCase(Locale.ROOT), q = searchQuery.toLowerCase(Locale.ROOT);
        // Counts non-overlapping matches ignoring case: "aa" in "aaaa" counts 2, since each search
        // starts after the previous match. An empty query counts 0 without searching.
        for (int i = q.isEmpty() ? -1 : text.indexOf(q); i >= 0; i = text.indexOf(q, i + q.length())) {
            n++;
        }
        // The count is handed over as one finished result whose active match is 0, so the find bar
        // shows it the same way as a count from the web view.
        new FindResultListener(this).onFindResultReceived(0, n, true);
        // Highlighting in the view is only asked for when the text held at least one match.
        if (n > 0) {
            webView.findAllAsync(searchQuery);
        }
    }

    /** The find bar's query is kept for the next find popup, and its matches are cleared. */
    public void applyBarText(String text) {
        searchQuery = text;
        // The bar text is cleared and the highlights removed; only the query survives for the next
        // popup.
        barText = "";
        webView.clearMatches();
    }

    /** Prints the page through the system print service. */
    public static void runPageAction(MainActivity a, WebView view) {
        // An untitled page prints as "Page.pdf"; the same name is the job name and the adapter's
        // document name.
        String name = (a.currentTitle.isEmpty() ? "Page" : a.currentTitle) + ".pdf";
        PrintManager pm = (PrintManager) a.getSystemService(Context.PRINT_SERVICE);
        pm.print(name, view.createPrintDocumentAdapter(name), new PrintAttributes.Builder().build());
    }

    /** Opens LinkList at a section: 0 speed dial, 1 list, 2 history. */
    public static void openSection(Activity a, int section) {
        // The section number travels as the "section" extra; LinkList reads it there.
        a.startActivity(new Intent(a, LinkList.class).putExtra("section", section));
    }

    // -- save and open --

    /**
     * Saves the page as a web archive in the download folder. Without a folder the name dialog (inputDialog) asks first;
     * with replace false an existing file gets a numbered name.
     */
    public void savePage(String folder, String title, boolean replace) {
        // An empty folder opens the name dialog and returns; its OK listener receives the name
        // field, the dialog and downloadFolder().
        if (folder.isEmpty()) {
            View v = getLayoutInflater().inflate(R.layout.dialog_main_save, null);
            EditText name = v.findViewById(R.id.saveName);
            name.setText(title);
            inputDialog = new AlertDialog.Builder(this).setView(v).create();
            v.findViewById(R.id.saveOk).setOnClickListener(new MainActivityDialogConfirmListener(this, name, inputDialog, downloadFolder()));
            v.findViewById(R.id.saveCancel).setOnClickListener(new MainActivityHideKeyboardListener(this, name));
            inputDialog.show();
            inputDialogShown = true;
            return;
        }
        File dir = new File(folder);
        // A folder that neither exists nor can be made ends the save with a message, and nothing
        // is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            new AlertDialog.Builder(this).setMessage(R.string.ma_save_failed)
                    .setPositiveButton(android.R.string.ok, new NoOpDialogListener(this)).show();
            return;
        }
        File file = new File(folder, title + ".mht");
        // With "Doc.mht" and "Doc (1).mht" present, replace false picks "Doc (2).mht"; replace
        // true writes over "Doc.mht".
        for (int i = 1; !replace && file.exists(); i++) {
            file = new File(folder, title + " (" + i + ").mht");
        }
        // savePath keeps the chosen file, and the confirmation shows it.
        savePath = file.getPath();
        webView.saveWebArchive(savePath);
        View v = getLayoutInflater().inflate(R.layout.popup_main_confirm, null);
        ((TextView) v.findViewById(R.id.confirmText)).setText(getString(R.string.ma_saved_to, savePath));
        // The confirm layout is reused with its No button hidden, leaving only the OK button.
        v.findViewById(R.id.confirmNo).setVisibility(View.GONE);
        actionPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.confirmYes).setOnClickListener(new PopupDismissListener(this));
        actionPopup.showAtLocation(webView, Gravity.CENTER, 0, 0);
    }

    public static String downloadFolder() {
        // Always ends in "/", so callers may append a name directly or use new File(folder, name).
        return Environment.getExternalStorageDirectory() + "/Ifbrowser/";
    }

    /** After the "saved" popup: the save is over. */
    public static void afterPopupDismissed(MainActivity a) {
        a.saveMode = 0;
        a.saveTitle = "";
    }

    public boolean hasStoragePermission() {
        // From API level R on this is true without asking; below it the write permission must have
        // been granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The app's own chooser: the saved pages (.mht, .htm, .html) of the download folder. */
    public static void openFileBrowser(MainActivity a) {
        // Only names ending in .mht, .htm or .html are offered, the endings compared
        // case-sensitively.
        File[] files = new File(downloadFolder()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File d, String n) {
                return n.endsWith(".mht") || n.endsWith(".htm") || n.endsWith(".html");
            }
        });
        // A missing or unreadable folder lists nothing instead of failing.
        final File[] pages = files == null ? new File[0] : files;
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            names[i] = pages[i].getName();
        }
        new AlertDialog.Builder(a).setTitle(R.string.ma_open_page).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        a.loadUrl("file://" + pages[i].getPath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new MainActivityNoopListener(a)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020) {
            // Both flags are cleared for any result, a cancel included.
            filePickerOpened = false;
            pageOpenPending = false;
            Uri uri = data == null ? null : data.getData();
            // Only file: and content: results load, and file and content access are switched on
            // just before; an OK with any other scheme or no data shows the failure message, and a
            // cancel shows nothing.
            if (resultCode == RESULT_OK && uri != null && ("file".equals(uri.getScheme()) || "content".equals(uri.getScheme()))) {
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowContentAccess(true);
                loadUrl(uri.toString());
            } else if (resultCode == RESULT_OK) {
                new AlertDialog.Builder(this).setMessage(R.string.ma_open_failed)
                        .setPositiveButton(android.R.string.ok, new EmptyDialogClickListener(this)).show();
            }
        }
    }

    public void hideKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // link menu (LongPressListener, TouchPositionListener, the "Src" interface)
    public int touchX, touchY;
    public boolean editTextTouched, linkMenuAllowed;
    public PopupWindow linkPopup;
    /**
     * hitExtra holds the image address from the Src bridge and wins over focusedHref in
     * linkTarget.
     */
    public String hitExtra, focusedHref, focusedTitle;
    // block list (lock code from Settings "Lockcode"; with none set the editor opens unlocked)
    public String lockCode = "";
    /**
     * exactMatch limits isUrlBlocked to host equality; reloadAdHosts reads it from the Settings
     * key "Exactmatch".
     */
    public boolean skipLockCheck, exactMatch, savingAdHosts;
    /**
     * After reloadAdHosts the entries are trimmed, non-empty and without repeats.
     */
    public List<String> adHosts = new ArrayList<>();
    /**
     * The block list editor's text; onCreate builds it once, each host followed by a blank line.
     */
    public String adHostsText = "";
    // video download
    public View downloadButton;
    public ProgressBar progressBar;
    public TextView errorText;
    public PopupWindow downloadPopup, overlayPopup;
    public WebView resolverWebView;
    /**
     * onResolverPageFinished ignores about:blank, the start value, so the empty helper view never
     * counts as a step.
     */
    public String resolverUrl = "about:blank";
    public boolean isFetchingVideo, isResolvingVideo, isRetrying, mediaFound, directDownload, isDownloading;
    /**
     * tiktokMode picks the downloader site for the next fetch through resolverSite. pageProgress
     * counts downloader page loads, and the popup's close button sets it to 100.
     */
    public int tiktokMode = 1, retryCount, siteType, pageProgress, downloadSource;
    public String videoSource = "", videoUrl = "", mediaUrl = "", pageTitle = "", downloadFileName = "", pendingDownloadUrl = "";
    /**
     * Grows on the download thread as chunks arrive; set to 0 at each download that does not go
     * through DownloadManager.
     */
    public long downloadedBytes;
    public ArrayList<String> detectedUrls = new ArrayList<>(), detectedNames = new ArrayList<>(), detectedInfo = new ArrayList<>();
    // share, page content, clear data, desktop mode
    public PopupWindow sharePopup, contentMenu;
    public boolean contentShareEnabled, desktopMode;
    public String pageNote = "", pendingShareText, savedImageName = "";
    // player bar
    public Handler handler, playerHandler;
    /**
     * handler carries results from worker threads to the UI. playerHandler only carries player
     * progress, so clearing its queue with removeCallbacksAndMessages(null) touches nothing else.
     */
    public MediaPlayer mediaPlayer;
    public View playerBar;
    public ImageButton playPauseButton;
    public SeekBar mediaSeekBar;
    public TextView mediaTimeView;
    /**
     * loopMode 1 repeats the file through setLooping, 2 and 3 move to another track at the end, 0
     * stops. playState 1 means playing, 2 paused or stopped.
     */
    public int mediaDuration, mediaPosition, mediaProgress, seekbarProgress, loopMode = 1, playState, bottomPixels;
    public boolean isPlaying, reachedEnd, pendingRestart, isSwitching, finishPending;
    public String playingPath = "";
    public ArrayList<String> playlist = new ArrayList<>();
    // pages
    public TextView pageCountView;
    public int totalPages = 1, currentPageState, pageMode, pagesLaunchState, dialogMode, ieng, timeoutA, timeoutB, timeoutC;
    /**
     * Guards for page work: isOpeningPages and closingPage keep a second tap from starting another
     * worker.
     */
    public boolean pagesOpened, keepState, isSavingState, isOpeningPages, closingPage, switchingPage, pageChanged, inUpdate;
    public String currentVersion = "", newVersion = "", forwardHistory = "", lastUrl = "", displayedUrl = "", pendingUrl = "";
    public ArrayList<String> cachedPages = new ArrayList<>();
    public ArrayList<Bundle> cachedStates = new ArrayList<>();

    /**
     * Sent instead of the stock agent while desktopMode holds; mobileUserAgent keeps the stock one
     * for switching back.
     */
    static final String DESKTOP_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /** The "Src" interface: the scripts LongPressListener loads hand it the image under the finger. */
    public class SrcBridge {
        @JavascriptInterface
        public void iPhoto(final String src) {
            // Bridge calls arrive on a WebView background thread, so the work is posted to the
            // main looper before any view or field is touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty source keeps the earlier target. An open link popup gets its text
                    // replaced, without the title line that showLinkMenu put first.
                    if (src == null || src.isEmpty()) return;
                    hitExtra = src;
                    if (linkPopup != null && linkPopup.isShowing()) {
                        ((TextView) linkPopup.getContentView().findViewById(R.id.linkTargetText)).setText(linkTarget(MainActivity.this));
                    }
                }
            });
        }
    }

    /** The "INTERFACE" interface: receives the page's text asked for with jsRequestCode 19 (share or find) or 2 (copy). */
    public class ContentBridge {
        @JavascriptInterface
        public void processContent(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String body = text == null ? "" : text;
                    if (jsRequestCode == 19) {
                        // A set pendingShareText means the text was asked for sharing: the page
                        // text is appended to it, sent, and the field cleared; otherwise code 19
                        // is a find.
                        if (pendingShareText != null) {
                            String shared = pendingShareText + body;
                            pendingShareText = null;
                            shareText(shared);
                        } else {
                            findInPage(body);
                        }
                    } else if (jsRequestCode == 2) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("", body));
                        showMessage(MainActivity.this, getString(R.string.mb_copied));
                    }
                    // Reset after every answer, so a later call that was not asked for does
                    // nothing.
                    jsRequestCode = 0;
                }
            });
        }
    }

    /** The "HTMLOUT" interface of the helper view: the downloader page's text goes to MediaUrlResolver. */
    public class HtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            // Runs on the bridge thread, not the main one; MediaUrlResolver gets the handler to
            // reach the UI.
            isResolvingVideo = true;
            new MediaUrlResolver(MainActivity.this, html == null ? "" : html, handler).run();
        }
    }

    static String linkTarget(MainActivity a) {
        // Image address first, then the focused link, else "".
        if (a.hitExtra != null && !a.hitExtra.isEmpty()) return a.hitExtra;
        return a.focusedHref == null ? "" : a.focusedHref;
    }

    public static void showLinkMenu(final MainActivity a, View anchor) {
        View v = a.getLayoutInflater().inflate(R.layout.popup_link, null);
        // A title line is only shown when there is a title.
        String title = a.focusedTitle == null || a.focusedTitle.isEmpty() ? "" : a.focusedTitle + "\n";
        ((TextView) v.findViewById(R.id.linkTargetText)).setText(title + linkTarget(a));
        a.linkPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.linkOpenButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                a.linkPopup.dismiss();
                // Open goes to loadPage directly, without navigateTo's worker step.
                a.loadPage(linkTarget(a));
            }
        });
        v.findViewById(R.id.linkCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                a.linkPopup.dismiss();
                ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", linkTarget(a)));
                showMessage(a, a.getString(R.string.mb_copied));
            }
        });
        v.findViewById(R.id.linkDownloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                a.linkPopup.dismiss();
                String target = linkTarget(a);
                // Only targets starting with http download, and only when the download folder
                // exists or can be made; the file name comes from the link's last path part.
                if (target.startsWith("http") && a.canDownload()) a.startDownload(target, fileNameFromUrl(target, a), false);
            }
        });
        v.findViewById(R.id.linkShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                a.linkPopup.dismiss();
                a.showSharePopup(a.webView, linkTarget(a));
            }
        });
        // Placed at touchX, touchY measured from the window's top left.
        a.linkPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, a.touchX, a.touchY);
    }

    /** Block list editor: locked by the lock code; SearchBoxClickListener opens it, the two save listeners store it. */
    public void showAdHostDialog() {
        View v = getLayoutInflater().inflate(R.layout.dialog_adhosts, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.mb_block_list);
        dialog.setView(v);
        // The buttons start with null listeners; their real listeners are set after show, because
        // getButton only returns them once the dialog is shown, and a listener set on the button
        // itself keeps a tap from closing the dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.mb_save), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.mb_close), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.mb_clear), (DialogInterface.OnClickListener) null);
        dialog.show();
        // Worked out again at each opening: a blank lock code skips the code step, anything else
        // leaves the list hidden until SearchBoxClickListener opens it.
        skipLockCheck = lockCode.trim().isEmpty();
        final CheckBox exactBox = v.findViewById(R.id.adExactBox);
        final EditText input = v.findViewById(R.id.adHostsInput);
        final LinearLayout contentPanel = v.findViewById(R.id.adContentPanel);
        final LinearLayout editBar = v.findViewById(R.id.adEditBar);
        final RelativeLayout editHint = v.findViewById(R.id.adEditHint);
        final RelativeLayout buttonBar = v.findViewById(R.id.adButtonBar);
        LinearLayout lockPanel = v.findViewById(R.id.adLockPanel);
        ScrollView scroll = v.findViewById(R.id.adScroll);
        exactBox.setChecked(exactMatch);
        input.setText(adHostsText);
        v.findViewById(R.id.adUnlockButton).setOnClickListener(new SearchBoxClickListener(this, v.findViewById(R.id.adCodeField),
                v.findViewById(R.id.adCodeError), v.findViewById(R.id.adCodeHint), contentPanel, scroll,
                lockPanel, dialog));
        v.findViewById(R.id.adSaveEditButton).setOnClickListener(new AdsSaveClickListener(this, exactBox, input, contentPanel, scroll,
                editBar, editHint, buttonBar, dialog));
        v.findViewById(R.id.adEditButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // Edit mode hides the dialog's own three buttons and the button bar, leaving the
                // edit hint and the edit bar with its save button.
                editHint.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.VISIBLE);
                buttonBar.setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
                input.requestFocus();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AdHostSaveClickListener(this, exactBox, input));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dialog.dismiss();
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                input.setText("");
            }
        });
        // skipLockCheck: no code to ask for, so the list and the three buttons show at once
        int unlocked = skipLockCheck ? View.VISIBLE : View.GONE;
        contentPanel.setVisibility(unlocked);
        scroll.setVisibility(unlocked);
        lockPanel.setVisibility(skipLockCheck ? View.GONE : View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(unlocked);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(unlocked);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(unlocked);
    }

    /** Reads block list number n (file "AD_HOST"+n, count "Adhost"+n, hosts "Ads"+i) and the exact-match setting. */
    public void reloadAdHosts(int n, boolean reloadPage) {
        SharedPreferences hosts = getSharedPreferences("AD_HOST" + n, MODE_PRIVATE);
        int count = hosts.getInt("Adhost" + n, 0);
        adHosts.clear();
        for (int i = 0; i < count; i++) {
            // Entries are trimmed, and blanks and repeats are dropped: " a ", "", "a" give ["a"].
            String host = hosts.getString("Ads" + i, "").trim();
            if (!host.isEmpty() && !adHosts.contains(host)) adHosts.add(host);
        }
        exactMatch = getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("Exactmatch", false);
        // The page is reloaded only on request, so the new list applies to the current page;
        // onCreate passes false.
        if (reloadPage) webView.reload();
    }

    public static void showErrorMessage(MainActivity a, String message) {
        a.errorText.setText(message);
        // An empty message hides the error line.
        a.errorText.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Downloads need the download folder: true when it exists or could be made. */
    public boolean canDownload() {
        File dir = new File(downloadFolder());
        return dir.isDirectory() || dir.mkdirs();
    }

    public void showDownloadPopup(View anchor, int kind) {
        View v = getLayoutInflater().inflate(R.layout.popup_download, null);
        // Not focusable (last argument false), so the page under it stays usable while it is open.
        downloadPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        v.findViewById(R.id.downloadGoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                fetchVideo();
            }
        });
        v.findViewById(R.id.downloadCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // 100 tells a pending MediaUrlResolver step that the fetch was given up
                pageProgress = 100;
                isFetchingVideo = false;
                downloadPopup.dismiss();
            }
        });
        // kind 1 only shows the link; any other kind starts the fetch at once.
        updateDownloadPopup(anchor, kind != 1);
    }

    /** Shows the link that would be downloaded; with fetchNow the fetch starts at once. */
    public void updateDownloadPopup(View anchor, boolean fetchNow) {
        // A video link wins over a found media link; its single quotes are stripped only for
        // display.
        String link = videoUrl.isEmpty() ? mediaUrl : videoUrl.replace("'", "");
        ((TextView) downloadPopup.getContentView().findViewById(R.id.downloadLinkText)).setText(link);
        // Shown once; later calls only change the link text and may start a fetch.
        if (!downloadPopup.isShowing()) downloadPopup.showAsDropDown(anchor);
        if (fetchNow) fetchVideo();
    }

    static String resolverSite(int siteType, String videoLink) {
        // Maps siteType to a downloader page; any other number (2, 5, ...) loads the video link
        // itself, which makes onResolverPageFinished skip the form step.
        switch (siteType) {
            case 0: return "https://ssstik.io/en";
            case 1: return "https://snapsave.info/";
            case 3: return "https://tiktokfull.com/";
            case 4: return "https://musicaldown.com/";
            case 6: return "https://sf-converter.com/";
            default: return videoLink;
        }
    }

    /** A video link goes through the helper view and its downloader page; a found media link is downloaded at once. */
    public void fetchVideo() {
        if (!videoUrl.isEmpty()) {
            // Each fetch starts a fresh run: counters zeroed, no media link, and the site picked
            // from tiktokMode.
            isFetchingVideo = true;
            isRetrying = false;
            mediaUrl = "";
            pageProgress = 0;
            retryCount = 0;
            siteType = tiktokMode;
            // The file name is the page title without file-name characters, so "a: b" becomes "a
            // b.mp4" and an empty title "Noname.mp4".
            downloadFileName = sanitizeFileName(pageTitle, true) + ".mp4";
            resolverUrl = resolverSite(siteType, videoUrl.replace("'", ""));
            progressBar.setProgress(10);
            resolverWebView.loadUrl(resolverUrl);
        } else if (mediaUrl.startsWith("http") && canDownload()) {
            startDownload(mediaUrl, fileNameFromUrl(mediaUrl, this), directDownload);
        }
    }

    /** The download button shows on a TikTok page or while a found media link waits. */
    public void showDownloadButton(String url) {
        mediaFound = mediaUrl.startsWith("http");
        // Recomputed on each finished page, so the button follows the page address and any media
        // link waiting in mediaUrl.
        downloadButton.setVisibility(url.contains("tiktok.com/") || mediaFound ? View.VISIBLE : View.GONE);
    }

    /** Each load of the downloader page: the video link goes into its form, then its text is handed to HtmlBridge. */
    void onResolverPageFinished(String url) {
        // Only loads during a fetch count; about:blank and loads after a stopped fetch are
        // ignored.
        if (!isFetchingVideo || url == null || url.equals("about:blank")) return;
        pageProgress++;
        // When the resolver page is the video link itself there is no form to fill. videoUrl is
        // spliced into the script as written, as the field's value, unlike elsewhere where its
        // single quotes are stripped.
        if (!resolverUrl.equals(videoUrl.replace("'", ""))) {
            resolverWebView.loadUrl("javascript:(function(){var i=document.querySelector('input[type=text],input[type=url]');"
                    + "if(i){i.value=" + videoUrl + ";if(i.form){i.form.submit();}}})()");
        }
        // The page's markup is asked for three seconds after each finished load; a fetch stopped
        // in the meantime asks nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFetchingVideo) resolverWebView.loadUrl("javascript:window.HTMLOUT.processHTML(document.documentElement.outerHTML);");
            }
        }, 3000);
    }

    public void reportResolveFailure(String url) {
        // Stops the fetch, empties the progress bar and shows the address that gave no link.
        isFetchingVideo = false;
        progressBar.setProgress(0);
        showErrorMessage(this, getString(R.string.mb_no_video_link) + ": " + url);
    }

    /** Fetches url into the download folder as fileName (direct: through the system DownloadManager instead). */
    public void startDownload(final String url, final String fileName, boolean direct) {
        isFetchingVideo = false;
        final File out = new File(downloadFolder(), fileName);
        // Direct downloads are queued with the system DownloadManager to the same file and return
        // at once; no message or progress follows from here.
        if (direct) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(out));
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return;
        }
        isDownloading = true;
        downloadedBytes = 0L;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    FileOutputStream fo = new FileOutputStream(out);
                    byte[] buffer = new byte[8192];
                    int n;
                    // Reads 8 KiB at a time until read gives -1 (or 0); downloadedBytes grows as
                    // it goes.
                    while ((n = in.read(buffer)) > 0) {
                        fo.write(buffer, 0, n);
                        downloadedBytes += n;
                    }
                    fo.close();
                    in.close();
                    connection.disconnect();
                    ok = true;
                } catch (Exception e) {
                    // Any failure deletes the file as far as it got, so no partial file stays
                    // under the final name.
                    out.delete();
                }
                final boolean done = ok;
                // The outcome is posted to the main thread: full bar and the file name on success,
                // an empty bar and a failure message otherwise.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        progressBar.setProgress(done ? 100 : 0);
                        showMessage(MainActivity.this, done ? getString(R.string.mb_downloaded) + " " + fileName : getString(R.string.mb_download_failed));
                    }
                });
            }
        }).start();
    }

    // ---- share, page content, clear data, desktop mode ----

    public void showSharePopup(View anchor, String text) {
        View v = getLayoutInflater().inflate(R.layout.popup_share, null);
        // The title and note are read now, at opening, for ShareOptionsClick to use.
        pageTitle = webView.getTitle() == null ? "" : webView.getTitle();
        pageNote = getString(R.string.mb_note_text);
        CheckBox textBox = v.findViewById(R.id.shareTextBox);
        // The text box only shows when text was passed, as from the link menu; the share button
        // passes "".
        textBox.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        sharePopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.shareGoButton).setOnClickListener(new ShareOptionsClick(this, v.findViewById(R.id.shareContentBox), textBox, text,
                v.findViewById(R.id.shareTitleBox), v.findViewById(R.id.shareUrlBox), v.findViewById(R.id.shareNoteBox)));
        v.findViewById(R.id.shareCloseButton).setOnClickListener(new DismissPopupClick(this));
        v.findViewById(R.id.shareMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                showContentMenu(b);
            }
        });
        sharePopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void showContentMenu(View anchor) {
        View v = getLayoutInflater().inflate(R.layout.popup_content, null);
        contentMenu = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.copyPageTextButton).setOnClickListener(new ProcessContentClickListener(this));
        contentMenu.showAsDropDown(anchor);
    }

    public void shareText(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.mb_share)));
    }

    public void showClearPopup(View anchor) {
        View v = getLayoutInflater().inflate(R.layout.popup_clear, null);
        CheckBox cacheBox = v.findViewById(R.id.clearCacheBox);
        CheckBox visitedBox = v.findViewById(R.id.clearVisitedBox);
        CheckBox imagesBox = v.findViewById(R.id.clearImagesBox);
        Button clear = v.findViewById(R.id.clearGoButton);
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One listener watches all three boxes and is given the clear button as well.
        CheckboxEnableListener enable = new CheckboxEnableListener(this, cacheBox, visitedBox, imagesBox, clear);
        cacheBox.setOnCheckedChangeListener(enable);
        visitedBox.setOnCheckedChangeListener(enable);
        imagesBox.setOnCheckedChangeListener(enable);
        clear.setOnClickListener(new ClearDataClickListener(this, popupWindow, visitedBox));
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void onVisitedCleared() {
        // Also empties the stored back and forward history text kept per page.
        webView.clearHistory();
        backwardHistory = "";
        forwardHistory = "";
    }

    /** Deletes f, a folder with its files first (and its subfolders when recursive). */
    public static boolean deleteRecursive(File f, boolean recursive) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                // Without recursive, subfolders stay, so deleting a folder that holds any fails
                // and false comes back; listFiles gives null for a plain file, which is then
                // simply deleted.
                if (!child.isDirectory()) child.delete();
                else if (recursive) deleteRecursive(child, true);
            }
        }
        return f.delete();
    }

    public void requestDesktopMode(View anchor) {
        // The warning only appears when switching on and "dontshowdesktopwarn" is unset; switching
        // off never asks.
        if (!desktopMode && !getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("dontshowdesktopwarn", false)) {
            View v = getLayoutInflater().inflate(R.layout.popup_desktop, null);
            popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            v.findViewById(R.id.desktopOkButton).setOnClickListener(new MainActivityDesktopWarnListener(this,
                    v.findViewById(R.id.desktopDontShowBox), popupWindow));
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            toggleDesktopMode(this);
        }
    }

    public static void toggleDesktopMode(MainActivity a) {
        a.desktopMode = !a.desktopMode;
        WebSettings settings = a.webSettings;
        settings.setUserAgentString(a.desktopMode ? DESKTOP_AGENT : a.mobileUserAgent);
        // Wide viewport and overview mode follow the mode, so desktop pages are laid out wide and
        // zoomed out; the reload applies the new agent to the open page.
        settings.setUseWideViewPort(a.desktopMode);
        settings.setLoadWithOverviewMode(a.desktopMode);
        a.webView.reload();
    }

    // ---- player bar ----

    public static String formatTime(int ms) {
        // Whole seconds with minutes that never wrap into hours: 75500 ms gives "1:15" and 3725000
        // gives "62:05".
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** Back from the gallery or Pages: a file that was playing there ("PlayingList") plays on in the player bar. */
    public void restorePlayback() {
        SharedPreferences list = getSharedPreferences("PlayingList", MODE_PRIVATE);
        String path = list.getString("playingpath", "");
        // Nothing happens when a player exists already, nothing was playing, or no path was
        // stored.
        if (mediaPlayer != null || !list.getBoolean("isplaying", false) || path.isEmpty()) return;
        playlist.clear();
        int n = list.getInt("Nfile", 0);
        for (int i = 0; i < n; i++) {
            String p = list.getString("ppath" + i, "");
            if (!p.isEmpty()) playlist.add(p);
        }
        playingPath = path;
        loopMode = list.getInt("islooping", 1);
        mediaPosition = list.getInt("progressMedia", 0);
        seekbarProgress = list.getInt("progressSeekbar", 0);
        // "mispause" decides between playing at once and only preparing at the stored position.
        startPlayer(!list.getBoolean("mispause", false));
    }

    void startPlayer(boolean start) {
        try {
            // The player is made once, with its end listener; later calls reset the same player
            // and reuse it.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end, loopMode 2 or 3 moves one track on through
                        // UpdatePositionTask and 0 stops the list.
                        if (loopMode == 2 || loopMode == 3) {
                            isSwitching = true;
                            new Thread(new UpdatePositionTask(MainActivity.this, 1, handler)).start();
                        } else if (loopMode == 0) {
                            finishPlaylist();
                        }
                    }
                });
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(playingPath);
            // prepare blocks until the file is ready; any failure here jumps to the catch, which
            // only shows a message with the path.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(loopMode == 1);
            if (mediaPosition > 0) mediaPlayer.seekTo(mediaPosition);
            isPlaying = true;
            pendingRestart = false;
            playerBar.setVisibility(View.VISIBLE);
            if (start) {
                mediaPlayer.start();
                playState = 1;
            } else {
                playState = 2;
            }
            playPauseButton.setImageResource(start ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
            // Earlier progress callbacks are dropped before one new ProgressUpdater is posted, so
            // only one runs at a time.
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler.post(new ProgressUpdater(this, playerHandler));
        } catch (Exception e) {
            showMessage(this, getString(R.string.mb_error) + ": " + playingPath);
        }
    }

    public void togglePlay() {
        if (mediaPlayer == null) return;
        // Playing pauses; after finishPlaylist, or with no playback, the track starts over with a
        // new player; otherwise a paused track resumes where it was.
        if (playState == 1) {
            mediaPlayer.pause();
            playState = 2;
            playPauseButton.setImageResource(R.drawable.ic_play_main);
        } else if (pendingRestart || !isPlaying) {
            replayCurrent();
        } else {
            mediaPlayer.start();
            playState = 1;
            playPauseButton.setImageResource(R.drawable.ic_pause_main);
            playerHandler.removeCallbacksAndMessages(null);
            playerHandler.post(new ProgressUpdater(this, playerHandler));
        }
    }

    public void playCurrent() {
        mediaPosition = 0;
        startPlayer(true);
    }

    /** After the end of a one-way list the player is stopped: the next track needs a new player. */
    public void replayCurrent() {
        // Needs a player: togglePlay only reaches here after its null check.
        mediaPlayer.release();
        mediaPlayer = null;
        playCurrent();
    }

    public void finishPlaylist() {
        // A stopped MediaPlayer needs a new prepare before it can start, so pendingRestart sends
        // the next tap to replayCurrent instead of start.
        mediaPlayer.stop();
        playState = 2;
        isPlaying = false;
        pendingRestart = true;
        playerHandler.removeCallbacksAndMessages(null);
        playPauseButton.setImageResource(R.drawable.ic_play_main);
    }

    public void finishSession() {
        finish();
    }

    public void openGallery() {
        // Measured now, while the bar is still on screen; handOver hides it afterwards.
        bottomPixels = playerBar.getHeight();
        handOver(new PlaybackStateSaver(this, getSharedPreferences("PlayingList", MODE_PRIVATE).edit(), handler));
    }

    /** Runs the task that saves the playback and opens Pages or the gallery; that screen plays on, so this player stops. */
    void handOver(final Runnable saveTask) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The save runs to its end on the worker before the release is posted, so the task
                // reads the player while it still exists.
                saveTask.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The player may already be gone by the time this runs, then nothing
                        // changes.
                        if (mediaPlayer == null) return;
                        playerHandler.removeCallbacksAndMessages(null);
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = false;
                        playerBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    // ---- pages ----

    /** Stores the current page in its slot (page n in slot n-1). */
    public void savePages() {
        int slot = currentPageNo - 1;
        // The page entries go into the shared pagePrefsEditor without a commit here and are
        // written by its next commit; the history preferences are committed at once.
        pagePrefsEditor.putString("PageUrl" + slot, currentUrl);
        pagePrefsEditor.putString("PageTitle" + slot, currentTitle);
        SharedPreferences.Editor history = getSharedPreferences("BkPage" + slot, MODE_PRIVATE).edit();
        history.putString("BackwardHistory", backwardHistory);
        history.putString("ForwardHistory", forwardHistory);
        history.commit();
    }

    public void openPagesScreen() {
        // A second tap while the save runs does nothing.
        if (isOpeningPages) return;
        isSavingState = true;
        isOpeningPages = true;
        // Committed synchronously before the worker starts, so the flag is stored before the page
        // screen opens.
        getSharedPreferences("PagesLoad", MODE_PRIVATE).edit().putBoolean("needUpdateURLblock", true).commit();
        handOver(new SaveStateTask(this, handler));
    }

    public void closePage(int mode) {
        if (closingPage) return;
        // One close at a time; the flag stays set until reset elsewhere.
        closingPage = true;
        getSharedPreferences("PagesLoad", MODE_PRIVATE).edit().putBoolean("needUpdateURLblock", true).commit();
        new Thread(new ClosePageTask(this, handler, mode)).start();
    }

    public static void onLastPageClosed(MainActivity a) {
        a.loadPage(a.currentUrl);
        a.updatePageControls();
    }

    /** Shows page currentPageNo: its address (through the block check), title and history from its slot. */
    public static void openPage(MainActivity a) {
        SharedPreferences history = a.getSharedPreferences("BkPage" + (a.currentPageNo - 1), MODE_PRIVATE);
        a.backwardHistory = history.getString("BackwardHistory", "");
        a.forwardHistory = history.getString("ForwardHistory", "");
        a.currentUrl = a.pagePrefs.getString("PageUrl" + (a.currentPageNo - 1), "");
        a.currentTitle = a.pagePrefs.getString("PageTitle" + (a.currentPageNo - 1), "");
        // currpageNo is saved so onCreate and onResume open the same page next time.
        a.pagePrefsEditor.putInt("currpageNo", a.currentPageNo);
        a.pagePrefsEditor.commit();
        // navigateTo, not loadUrl: bar and editor stay as they are, and only the check and load
        // run.
        navigateTo(a, a.currentUrl);
        a.updatePageControls();
    }

    public void showPageUrl(String url) {
        // setText calls the text watchers at once on this thread, so the flag is only up during
        // that call.
        ignoreTextChange = true;
        urlField.setText(url);
        ignoreTextChange = false;
    }

    public void updatePageControls() {
        // A single page shows just "1"; more show the current number too, e.g. "2/5".
        pageCountView.setText((totalPages == 1 ? "" : currentPageNo + "/") + totalPages);
    }

    public void setPanelVisible(boolean visible) {
        findViewById(R.id.toolsBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshUi() {
        updatePageControls();
    }

    /** Back to a plain browser: popups closed, loading stopped, tools shown. */
    public void resetState() {
        // Only the popups listed here are closed; optionsPopup, menuPopup and actionPopup stay as
        // they are.
        PopupWindow[] popups = {linkPopup, sharePopup, contentMenu, downloadPopup, popupWindow};
        for (PopupWindow p : popups) {
            if (p != null && p.isShowing()) p.dismiss();
        }
        webView.stopLoading();
        setPanelVisible(true);
        refreshUi();
    }

    /** The name dialog: names the current page (dialogMode 0) or the page at url. */
    public void showNameDialog(String url, String title, boolean selectAll) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(title);
        if (selectAll) input.selectAll();
        // An empty url means the current page.
        final String address = url.isEmpty() ? currentUrl : url;
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.mb_page_name).setView(input)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.show();
        // OK's listener is set after show, so an empty name keeps the dialog open and focuses the
        // field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // cleanTitle turns "a/b\n  c" into "a b c"; a name that ends up empty is refused.
                String name = cleanTitle(input.getText().toString(), true);
                if (name.isEmpty()) {
                    input.requestFocus();
                    return;
                }
                // dialogMode 0 also renames the open page; every mode writes the slot of
                // currentPageNo.
                if (dialogMode == 0) currentTitle = name;
                pagePrefsEditor.putString("PageUrl" + (currentPageNo - 1), address);
                pagePrefsEditor.putString("PageTitle" + (currentPageNo - 1), name);
                pagePrefsEditor.commit();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the Pages screen: count and number are read again from PageInfo, each keeping
        // its old value when missing, and that page opens.
        if (pagesOpened || pagesLaunchState == 1) {
            pagesOpened = false;
            pagesLaunchState = 0;
            pageMode = 0;
            totalPages = pagePrefs.getInt("totalpage", totalPages);
            currentPageNo = pagePrefs.getInt("currpageNo", currentPageNo);
            setPanelVisible(true);
            openPage(this);
        }
        // Runs on every resume; it does nothing while a player exists.
        restorePlayback();
    }

    // ---- helpers the other screens use ----

    /** One short message; "" shows the plain "Done". */
    public static void showMessage(Context context, String text) {
        // An empty text shows the plain "Done" message instead.
        Toast.makeText(context, text.isEmpty() ? context.getString(R.string.mb_done) : text, Toast.LENGTH_SHORT).show();
    }

    public static void refreshShortcuts(Context context, String text) {
        // An empty text shows the "shortcut added" message instead.
        showMessage(context, text.isEmpty() ? context.getString(R.string.mb_shortcut_added) : text);
    }

    /** An alert with the error code under the title; the callers' two codes (2, 4) choose no other look here. */
    public static void showErrorAlert(Context context, int kind, int screen, String code, String title) {
        new AlertDialog.Builder(context).setTitle(title == null || title.isEmpty() ? context.getString(R.string.mb_error) : title)
                .setMessage(code).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The file name of a link: its last path part without the query, "download" when it has none. */
    public static String fileNameFromUrl(String url, Context context) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "download";
        return sanitizeFileName(name, true);
    }

    /** Drops the characters a file name cannot hold; with emptyAsNoname an empty result becomes "Noname". */
    public static String sanitizeFileName(String name, boolean emptyAsNoname) {
        // Removes the characters a file name cannot hold plus line breaks and tabs: "a:b?.txt"
        // gives "ab.txt"; null or nothing left gives "" or "Noname".
        String clean = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "").trim();
        return clean.isEmpty() && emptyAsNoname ? "Noname" : clean;
    }

    /** A page title fit for names: file-name characters become spaces; singleLine also folds spaces and line breaks. */
    public static String cleanTitle(String title, boolean singleLine) {
        // Unlike sanitizeFileName these characters become spaces, so word breaks stay.
        String clean = title.replaceAll("[\\\\/:*?\"<>|]", " ");
        if (singleLine) clean = clean.replaceAll("\\s+", " ");
        return clean.trim();
    }

    /** A title made from an address: its host and last path part, e.g. "tiktok.com 123". */
    public static String titleFromUrl(String url, Context context) {
        Uri uri = Uri.parse(url);
        String host = normalizeHost(uri.getHost());
        String last = uri.getLastPathSegment();
        if (host == null) host = "";
        return last == null ? host : (host + " " + last).trim();
    }

    public static String normalizeHost(String host) {
        if (host == null) return null;
        String h = host.toLowerCase(Locale.US);
        String[] prefixes = {"www.", "m.", "mobile."};
        for (String p : prefixes) {
            if (h.startsWith(p)) return h.substring(p.length());
        }
        return h;
    }

    /** The caption of a shortcut: the host's first name, capitalised ("youtube.com" gives "Youtube"). */
    public static String hostCaption(String host) {
        String h = normalizeHost(host);
        if (h == null || h.isEmpty()) return "";
        // Takes the part before the first dot, so "news.a.com" gives "News" and "localhost" gives
        // "Localhost".
        String name = h.contains(".") ? h.substring(0, h.indexOf('.')) : h;
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    /** The form WebView.getUrl() gives: a web address without a path gets its "/". */
    public static String normalizeUrl(String url) {
        if (url == null) return "";
        String u = url.trim();
        Uri uri = Uri.parse(u);
        if (uri.getScheme() != null && uri.getScheme().startsWith("http") && uri.getHost() != null
                && (uri.getPath() == null || uri.getPath().isEmpty()) && uri.getQuery() == null && uri.getFragment() == null) {
            return u + "/";
        }
        return u;
    }

    public static String formatSize(long bytes) {
        // Binary units with one decimal: 1023 gives "1023 B", 1536 gives "1.5 KB".
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024L * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }

    static String extensionOf(String path) {
        String p = path.toLowerCase(Locale.US);
        int dot = p.lastIndexOf('.');
        // A dot before the last slash is not an extension: "/a.b/c" gives "", "/x/V.MP4" gives
        // "mp4".
        return dot < 0 || dot < p.lastIndexOf('/') ? "" : p.substring(dot + 1);
    }

    public static boolean isImageFile(String path) {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(extensionOf(path));
    }

    public static boolean isVideoFile(String path) {
        return Arrays.asList("mp4", "3gp", "webm", "mkv", "avi", "mov").contains(extensionOf(path));
    }

    public static boolean isAudioFile(String path) {
        return Arrays.asList("mp3", "m4a", "aac", "ogg", "wav", "flac", "opus").contains(extensionOf(path));
    }

    /** 1 image, 2 video, 3 audio, 0 anything else. */
    public static int getFileType(String path) {
        // Checked in the order image, video, audio; the extension lists do not overlap.
        if (isImageFile(path)) return 1;
        if (isVideoFile(path)) return 2;
        if (isAudioFile(path)) return 3;
        return 0;
    }

    /** Gallery order "Date": newest first. */
    public static class ItemComparator implements Comparator<GalleryItem> {
        @Override
        public int compare(GalleryItem a, GalleryItem b) {
            // File dates are read at each comparison; a missing file counts as 0 and sorts last.
            return Long.compare(new File(b.path).lastModified(), new File(a.path).lastModified());
        }
    }

    /** Gallery order "SizeAs": smallest first. */
    public static class ItemComparatorA implements Comparator<GalleryItem> {
        @Override
        public int compare(GalleryItem a, GalleryItem b) {
            return Long.compare(a.size, b.size);
        }
    }

    /** Gallery order "SizeDe": largest first. */
    public static class ItemComparatorB implements Comparator<GalleryItem> {
        @Override
        public int compare(GalleryItem a, GalleryItem b) {
            return Long.compare(b.size, a.size);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        urlField = findViewById(R.id.urlField);
        webView = findViewById(R.id.webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Saved before any change, so toggleDesktopMode can switch back to it.
        mobileUserAgent = webSettings.getUserAgentString();
        pagePrefs = getSharedPreferences("PageInfo", MODE_PRIVATE);
        pagePrefsEditor = pagePrefs.edit();
        toolbarButtons = findViewById(R.id.toolbarButtons);
        editControls = findViewById(R.id.editControls);
        suggestionPanel = findViewById(R.id.suggestionPanel);
        suggestionList = findViewById(R.id.suggestionList);
        historyPanel = findViewById(R.id.historyPanel);
        historyList = findViewById(R.id.historyList);
        homeGrid = findViewById(R.id.homeGrid);
        hintText = findViewById(R.id.hintText);
        bar = findViewById(R.id.findBar);
        findResultText = findViewById(R.id.findResultText);
        findNextButton = findViewById(R.id.findNextButton);
        homeButton = findViewById(R.id.homeButton);
        bookmarkButton = findViewById(R.id.bookmarkButton);
        urlField.setOnKeyListener(new EnterKeyListener(this));
        urlField.setOnTouchListener(new SearchFieldTouch(this));
        urlField.addTextChangedListener(new UrlTextWatcher2(this));
        // Two watchers on the bar; both run on every change, in the order they were added.
        urlField.addTextChangedListener(new UrlTextWatcher(this));
        findViewById(R.id.clearUrl).setOnClickListener(new ClearTextClick(this, urlField));
        suggestionList.setOnItemClickListener(new HistoryItemClickListener(this));
        historyList.setOnItemClickListener(new HistoryItemClickListener(this));
        homeGrid.setOnItemClickListener(new HistoryItemClickListener(this));
        homeButton.setOnClickListener(new NavigationButtonListener(this));
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark(v);
            }
        });
        findViewById(R.id.historyButton).setOnClickListener(new PopupToggleListener(this));
        findViewById(R.id.menuButton).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.findHide).setOnClickListener(new HideBarClickListener(this));
        findNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.findNext(true);
            }
        });
        webView.setFindListener(new FindResultListener(this));
        // onPageFinished feeds onPageDone, which drives history, the download button and the
        // address queue.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageDone(url);
            }
        });
        // Stored data loads before shared text is queued, so history and bookmarks are there when
        // the first page finishes.
        loadInitialData(this);
        String shared = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        for (String line : shared == null ? new String[0] : shared.split("\n")) {
            if (line.trim().startsWith("http") || line.trim().startsWith("file://")) {
                pendingPages.add(line.trim());
            }
        }
        if (!pendingPages.isEmpty()) {
            // Runs before handler, progressBar and the views below are set; it only touches views
            // found above, and must stay after their lookup.
            restorePages();
        }
        handler = new Handler(getMainLooper());
        playerHandler = new Handler(getMainLooper());
        progressBar = findViewById(R.id.progressBar);
        errorText = findViewById(R.id.errorText);
        downloadButton = findViewById(R.id.downloadButton);
        pageCountView = findViewById(R.id.pageCountView);
        playerBar = findViewById(R.id.playerBar);
        playPauseButton = findViewById(R.id.playPauseButton);
        mediaSeekBar = findViewById(R.id.mediaSeekBar);
        mediaTimeView = findViewById(R.id.mediaTimeView);
        lockCode = getSharedPreferences("Settings", MODE_PRIVATE).getString("Lockcode", "");
        // List 1 is the one loaded at start; adHostsText is built once from it, each host followed
        // by a blank line.
        reloadAdHosts(1, false);
        for (String host : adHosts) adHostsText += host + "\n\n";
        webView.addJavascriptInterface(new SrcBridge(), "Src");
        webView.addJavascriptInterface(new ContentBridge(), "INTERFACE");
        contentShareEnabled = true;
        webView.setOnTouchListener(new TouchPositionListener(this));
        webView.setOnLongClickListener(new LongPressListener(this));
        // A second web view that is never shown opens the downloader pages; its HTMLOUT bridge and
        // finish hook drive fetchVideo's steps.
        resolverWebView = new WebView(this);
        resolverWebView.getSettings().setJavaScriptEnabled(true);
        resolverWebView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        resolverWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onResolverPageFinished(url);
            }
        });
        downloadButton.setOnClickListener(new TikTokLinkClickListener(this));
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup(v, "");
            }
        });
        findViewById(R.id.clearDataButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearPopup(v);
            }
        });
        findViewById(R.id.desktopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDesktopMode(v);
            }
        });
        findViewById(R.id.adHostsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdHostDialog();
            }
        });
        findViewById(R.id.nameButton).setOnClickListener(new NewTabClickListener(this));
        findViewById(R.id.closePageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(0);
            }
        });
        findViewById(R.id.lastPageButton).setOnClickListener(new LastPageClickListener(this));
        pageCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPagesScreen();
            }
        });
        findViewById(R.id.prevButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSwitching is raised before the worker moves one track back; the next button
                // does the same one track on.
                isSwitching = true;
                new Thread(new UpdatePositionTask(MainActivity.this, -1, handler)).start();
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSwitching = true;
                new Thread(new UpdatePositionTask(MainActivity.this, 1, handler)).start();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        mediaSeekBar.setOnSeekBarChangeListener(new SeekProgressListener(this, playerHandler));
        // Page count and number come from PageInfo, 1 when unset.
        totalPages = pagePrefs.getInt("totalpage", 1);
        currentPageNo = pagePrefs.getInt("currpageNo", 1);
        // A stored page reopens only when no shared addresses were queued; otherwise the shared
        // ones win and only the counter is drawn.
        if (pendingUrls.isEmpty() && !pagePrefs.getString("PageUrl" + (currentPageNo - 1), "").isEmpty()) openPage(this);
        else updatePageControls();
    }
}
