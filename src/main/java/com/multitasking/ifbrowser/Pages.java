/*
 * Hosts the open pages as a swipeable pager of WebViews, together with an overview grid and list,
 * option popups, a download queue and a small media player. Page data lives in parallel lists
 * indexed by the 0-based page position. These lists are read at start from the "PageInfo"
 * preferences and the per-page "BkPage" files, and written back whenever a page is added, opened
 * or closed. WebViews are made lazily by webViewAt and kept in pageFragments, so the pager adapter
 * only attaches and detaches them. Blocking work (removing, clearing, downloads, loaders and
 * savers) runs on plain threads and returns to the UI through mainHandler, which must exist before
 * any of it starts.
 */
package com.multitasking.ifbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.ui.listeners.ClearPagesTask;
import app.ui.listeners.LoopButtonListener;
import app.ui.listeners.PageItem;
import app.ui.listeners.PageRemover;
import app.ui.listeners.PageStateLoader;
import app.ui.listeners.PagesAdapter;
import app.ui.listeners.PagesCheckboxGroupAltListener;
import app.ui.listeners.PagesCheckboxGroupListener;
import app.ui.listeners.PagesClickListener;
import app.ui.listeners.PagesDismissListener;
import app.ui.listeners.PagesRefresher;
import app.ui.listeners.ShareFileClickListener;
import app.ui.listeners.UnlockPagerClickListener;
import app.ui.listeners.VolumeToggleListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.os.Bundle;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import app.ui.listeners.AdBlockLoader;
import app.ui.listeners.CheckBoxColorListener2;
import app.ui.listeners.CheckBoxColorListener3;
import app.ui.listeners.ClearTextTouchListener;
import app.ui.listeners.DialogOkListener;
import app.ui.listeners.DismissFlagReset;
import app.ui.listeners.DismissResetListener;
import app.ui.listeners.DownloadClickListener;
import app.ui.listeners.EditTextClearTouchListener;
import app.ui.listeners.FindToggleClickListener;
import app.ui.listeners.PackageInfoClickListener;
import app.ui.listeners.PageMenuClick;
import app.ui.listeners.PagesNestedDismissListener;
import app.ui.listeners.PagesNestedLoadTitleListener;
import app.ui.listeners.PagesOpenC2Listener;
import app.ui.listeners.PagesOpenE2Listener;
import app.ui.listeners.PopupConfirmListener;
import app.ui.listeners.PrintConfirmListener;
import app.ui.listeners.RefreshPackageClickListener;
import app.ui.listeners.ResultClickListener;
import app.ui.listeners.SearchCloseListener;
import app.ui.listeners.ShortcutSaver;
import app.ui.listeners.ShortcutSaver2;
import app.ui.listeners.UrlProgressListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * currentPage is 1-based while the pager, the lists and the "PageUrl"/"PageTitle"/"BkPage" keys
 * are 0-based, so every crossing between them adds or subtracts one: page 1 is pager item 0 and
 * key PageUrl0.
 */
public class Pages extends Activity {

    /**
     * Handler on the main looper. Every worker thread here posts its UI work through it, and
     * reloadPages skips its adapter refresh while it is still null.
     */
    public Handler mainHandler;
    /**
     * The "PageInfo" preferences and the single editor reused for every write; each write path
     * commits synchronously before moving on.
     */
    public SharedPreferences pagePrefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Page count and shown page, both 1-based and never below 1 once loadPages has clamped them;
     * onPageSelected keeps currentPage in step with the pager.
     */
    public int pageCount = 1;
    public int currentPage = 1;
    /**
     * Set to pageCount when the pages are loaded.
     */
    public int backPageIndex = 1;
    public int removedIndex = -1;
    public int selectedPage = -1;
    public int menuMode = -1;
    /**
     * 0-based index of the page that was current when the pages were loaded.
     */
    public int linkPageIndex = -1;
    public Bundle pageState;
    /**
     * removing is set while deleteSelected's worker runs and makes isReady false; busy is true
     * from the start of clearAllPages until its delayed step; dialogShown stops a second dialog
     * from opening over the first.
     */
    public boolean pagesChanged, removing, busy, lockMode, gridReady, reloadPending, dialogShown, linkChanged;
    /**
     * Address of the shown page, updated on page change, on open and on reset.
     */
    public String currentUrl = "";
    public String lastLink = "";
    /**
     * Visited pages as lines in the IFBUrl/IFB_Title/IFB_DATE form that updateHistoryEntry
     * maintains; the clear popup empties it.
     */
    public String history = "";
    /**
     * Host fragments that isBlockedHost matches by substring.
     */
    public final List<String> adHosts = new ArrayList<>();
    /**
     * Per-page lists. addPageData grows every one by one entry at the same time, so a single index
     * names the same page in each; the pager count comes from pageUrls.
     */
    public final List<String> pageUrls = new ArrayList<>();
    public final List<String> pageTitles = new ArrayList<>();
    public final List<String> pageAddresses = new ArrayList<>();
    public final List<String> pageStates = new ArrayList<>();
    public final List<String> pageInfos = new ArrayList<>();
    public final List<String> pageSettings = new ArrayList<>();
    public final List<String> pageExtras = new ArrayList<>();
    /**
     * Back and forward histories per page, seeded from each "BkPage"+i file.
     */
    public final List<StringBuilder> pageBackStacks = new ArrayList<>();
    public final List<StringBuilder> pageForwardStacks = new ArrayList<>();
    public final List<Integer> scrollXs = new ArrayList<>();
    public final List<Integer> scrollYs = new ArrayList<>();
    public final List<Boolean> pageFlags = new ArrayList<>();
    public final List<Boolean> pageLoadedFlags = new ArrayList<>();
    public final List<Boolean> pageActiveFlags = new ArrayList<>();
    /**
     * One WebView per page, null until webViewAt first builds it; the pager's items are these
     * views themselves.
     */
    public final List<WebView> pageFragments = new ArrayList<>();
    /**
     * Rows shown by the overview grid, rebuilt from pageUrls and pageTitles by reloadPages.
     */
    public final List<PageItem> pageEntries = new ArrayList<>();
    public StringBuilder backStack = new StringBuilder();
    public StringBuilder forwardStack = new StringBuilder();
    public int restoreScrollX, restoreScrollY, scrollRestoreState;
    public LockableViewPager viewPager;
    public PagesPagerAdapter pagerAdapter;
    public PagesAdapter gridAdapter;
    public PageAdapter pageAdapter;
    public ListView pageList;
    public GridView pageGrid;
    public TextView emptyText;
    public View lockOverlay, removingOverlay, removingProgress, selectBar, normalBar, gridPanel;
    public CheckBox clearPagesBox, clearHistoryBox, clearQueueBox;
    // the download queue handed over in QtmUrls
    public int queryCount, queryProgress;
    /**
     * queueRunning is true from the moment a download thread starts until onDownloadDone runs on
     * the UI thread; while it is set, startDownload only queues.
     */
    public boolean queueAppended, queueRunning, isM3u8;
    /**
     * queuedUrlsText mirrors queueUrls as newline-terminated lines and is what the duplicate test
     * searches; downloadDir gets its default on the first save.
     */
    public String downloadDir = "", currentQueryUrl, currentQueryName, currentQueryDir, queuedUrlsText = "";
    /**
     * Three parallel lists that onDownloadDone takes from the front together.
     */
    public final List<String> queueUrls = new ArrayList<>();
    public final List<String> queueNames = new ArrayList<>();
    public final List<String> queueDirs = new ArrayList<>();
    // the player bar
    public MediaPlayer mediaPlayer;
    public ImageView playPauseButton;
    /**
     * mediaPaused starts true; startPlayback and resumePlayback clear it.
     */
    public boolean isPlaying, isMusicLive, mediaPaused = true, muted;
    /**
     * playerState is 0 after releasePlayer and 1 while playing; loopMode 1 makes startPlayback
     * loop the track.
     */
    public int playingIndex = 0, mediaProgress, seekbarProgress, loopMode = 1, playerState, trackCount, savedVolume, playlistSize;
    /**
     * playlistPath is set to the parent folder of playingPath when playback starts.
     */
    public String playingPath = "", playlistPath = "";
    public final List<String> playlistItems = new ArrayList<>();

    /** The pager over the open pages: one WebView per page, kept in pageFragments. */
    public class PagesPagerAdapter extends PagerAdapter {
        public final Pages pages;

        public PagesPagerAdapter(Pages pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // One pager item per page slot, whether or not its WebView exists yet.
            return pages.pageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the WebView itself as the item key, so identity is the whole
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The WebView is built on demand here, so a page loads only when the pager first needs
            // it.
            WebView w = pages.webViewAt(position);
            // A view can have only one parent, and addView throws when the WebView is still
            // attached elsewhere, so it is detached first.
            if (w.getParent() != null) ((ViewGroup) w.getParent()).removeView(w);
            container.addView(w);
            return w;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the WebView stays in pageFragments with its history and
            // scroll, ready to be attached again.
            container.removeView((View) object);
        }

        /** Rebuilds the pager; a page whose address was changed (the link page) loads it. */
        public void refresh() {
            // Walks only the slots both lists have. Null WebViews are skipped because webViewAt
            // loads them when first made, and empty addresses are skipped so a blank page stays
            // blank. Example: if pageUrls[2] was set to a new address while WebView 2 still shows
            // the old one, WebView 2 loads the new address; a page already showing its address is
            // left alone.
            for (int i = 0; i < pages.pageFragments.size() && i < pages.pageUrls.size(); i++) {
                WebView w = pages.pageFragments.get(i);
                String url = pages.pageUrls.get(i);
                if (w != null && !url.isEmpty() && !url.equals(w.getUrl())) w.loadUrl(url);
            }
            // Makes the pager re-read getCount, so pages added or removed in the lists are known
            // before setCurrentItem targets them.
            notifyDataSetChanged();
        }
    }

    /** The page list's adapter built from titles and addresses (list rows, as PagesAdapter mode 1). */
    public class PageAdapter extends PagesAdapter {
        public PageAdapter(Pages pages, List<String> titles, List<String> addresses) {
            super(pages, entriesOf(titles, addresses), 1);
        }
    }

    /**
     * Pairs titles with addresses up to the shorter list. The address also goes into the fifth
     * field, the two middle fields stay empty and nothing is selected.
     */
    static List<PageItem> entriesOf(List<String> titles, List<String> addresses) {
        List<PageItem> list = new ArrayList<>();
        for (int i = 0; i < titles.size() && i < addresses.size(); i++) {
            list.add(new PageItem(titles.get(i), addresses.get(i), "", "", addresses.get(i), false));
        }
        return list;
    }

    /** Reads the pages MainActivity saved (counts from the intent, slots from "PageInfo", histories from "BkPage"+i). */
    void loadPages(Intent intent) {
        // Intent values win over the saved ones; a missing or zero count still gives one page, so
        // pageUrls.get below always has an entry.
        pageCount = Math.max(1, intent.getIntExtra("totalpage", pagePrefs.getInt("totalpage", 1)));
        currentPage = intent.getIntExtra("currpageNo", pagePrefs.getInt("currpageNo", 1));
        // Saved WebView state for the current page, used once by webViewAt.
        pageState = intent.getBundleExtra("state");
        // Slots are read with 0-based keys, so page 1 is PageUrl0, PageTitle0 and BkPage0; a slot
        // never saved comes back as an empty page.
        for (int i = 0; i < pageCount; i++) {
            SharedPreferences bk = getSharedPreferences("BkPage" + i, MODE_PRIVATE);
            addPageData(pagePrefs.getString("PageUrl" + i, ""), pagePrefs.getString("PageTitle" + i, ""),
                    bk.getString("BackwardHistory", ""), bk.getString("ForwardHistory", ""));
        }
        // Clamps the saved page into 1..pageCount before it is used as an index: currpageNo 7 with
        // 4 pages gives 4, and 0 gives 1.
        currentPage = Math.max(1, Math.min(currentPage, pageCount));
        currentUrl = pageUrls.get(currentPage - 1);
        linkPageIndex = currentPage - 1;
        backPageIndex = pageCount;
        // Entries are rebuilt first and captions filled second; the grid refresh that reloadPages
        // posts runs after onCreate returns, when the grid adapter exists.
        reloadPages(this);
        preparePages(this);
    }

    /** Appends one page to every per-page list. */
    void addPageData(String url, String title, String back, String forward) {
        // A new page starts with empty state strings, scroll 0,0, flag true, not loaded, active,
        // and no WebView yet.
        pageUrls.add(url);
        pageTitles.add(title);
        pageStates.add("");
        pageInfos.add("");
        pageSettings.add("");
        pageExtras.add("");
        pageBackStacks.add(new StringBuilder(back));
        pageForwardStacks.add(new StringBuilder(forward));
        scrollXs.add(0);
        scrollYs.add(0);
        pageFlags.add(true);
        pageLoadedFlags.add(false);
        pageActiveFlags.add(true);
        pageFragments.add(null);
    }

    /** The WebView of page pos, made (and loaded, or restored from the handed-over state) on first use. */
    public WebView webViewAt(int pos) {
        // Out-of-range positions give null rather than an exception, so callers indexing through
        // the pager depend on the position being in range.
        if (pos < 0 || pos >= pageFragments.size()) return null;
        WebView w = pageFragments.get(pos);
        if (w == null) {
            // setupPageView runs before any load, so the page interface, chrome client and
            // long-press handler are in place for the first page.
            w = new WebView(this);
            w.setWebViewClient(new WebViewClient());
            setupPageView(w);
            pageFragments.set(pos, w);
            // Only the current page takes the handed-over state, and only once: pageState is
            // dropped after use, so any later WebView for that slot loads its address instead.
            if (pos == currentPage - 1 && pageState != null) {
                w.restoreState(pageState);
                pageState = null;
            } else if (!pageUrls.get(pos).isEmpty()) {
                w.loadUrl(pageUrls.get(pos));
            }
        }
        return w;
    }

    public WebView currentWebView() {
        // The pager position is 0-based and matches the list index directly.
        return webViewAt(viewPager.getCurrentItem());
    }

    /** Rebuilds the grid/list entries from the page lists; safe off the UI thread (touches no view). */
    public static void reloadPages(final Pages pages) {
        // Entries are rebuilt from scratch; a title list shorter than the address list gives empty
        // titles rather than an exception.
        pages.pageEntries.clear();
        for (int i = 0; i < pages.pageUrls.size(); i++) {
            String title = i < pages.pageTitles.size() ? pages.pageTitles.get(i) : "";
            pages.pageEntries.add(new PageItem(title, pages.pageUrls.get(i), "", "", "", false));
        }
        if (pages.mainHandler != null) {
            // The adapter call is posted to the main thread because this method may run on worker
            // threads; it runs after any preparePages call that follows on the same thread.
            pages.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pages.gridAdapter != null) pages.gridAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /** Fills each entry's caption (the address shown under the title). */
    public static void preparePages(Pages pages) {
        // Works on a copy of the entry list. An entry with an empty address gets the empty label,
        // and any other entry gets its address.
        for (PageItem item : new ArrayList<>(pages.pageEntries)) {
            item.caption = item.url.isEmpty() ? pages.getString(R.string.empty) : item.url;
        }
    }

    public boolean isReady() {
        // False until onCreate makes the pager adapter, and while a deletion is in progress.
        return pagerAdapter != null && !removing;
    }

    /** The overview button: shows the page grid and list over the pager, or hides them again. */
    public static void handleClick(Pages pages) {
        // A visible overview is closed back to the pager. Otherwise the flags are raised, the
        // overview is shown, and PagesRefresher fills the list on its own thread with the handler
        // and views it needs.
        if (pages.gridPanel.getVisibility() == View.VISIBLE) {
            pages.gridPanel.setVisibility(View.GONE);
            pages.viewPager.setVisibility(View.VISIBLE);
        } else {
            pages.reloadPending = true;
            pages.gridReady = true;
            pages.gridPanel.setVisibility(View.VISIBLE);
            pages.viewPager.setVisibility(View.GONE);
            new Thread(new PagesRefresher(pages, pages.mainHandler, pages.pageList, pages.emptyText)).start();
        }
    }

    /** Shows page position in the pager and leaves the overview. */
    public void showPage(int position) {
        gridPanel.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // The overview is hidden first, so the pager is visible when it moves to position.
        viewPager.setCurrentItem(position);
    }

    /** The menu button of a page-list row: the options popup for the page shown. */
    public static void onItemMenuSelected(Pages pages) {
        pages.showOptionsPopup(new FindOptionsTarget(pages.pagerAdapter, pages.currentWebView()));
    }

    /** Adds a page with url at the end, saves the slots and counts, and shows it. */
    public void openInNewPage(String url, String title) {
        // The new page goes at the end, so its 0-based slot is the old count: with 3 pages it
        // becomes slot 3, saved as PageUrl3 and PageTitle3, with totalpage 4 and currpageNo 4.
        addPageData(url, title == null ? "" : title, "", "");
        pageCount = pageUrls.size();
        currentPage = pageCount;
        currentUrl = url;
        prefsEditor.putString("PageUrl" + (pageCount - 1), url);
        prefsEditor.putString("PageTitle" + (pageCount - 1), title == null ? "" : title);
        prefsEditor.putInt("totalpage", pageCount);
        prefsEditor.putInt("currpageNo", currentPage);
        // commit writes synchronously, so the saved counts match the lists before the pager
        // changes.
        prefsEditor.commit();
        reloadPages(this);
        preparePages(this);
        // The pager must learn the new count before showPage, because ViewPager clamps
        // setCurrentItem to the items it knows.
        pagerAdapter.refresh();
        showPage(pageCount - 1);
    }

    /** Closes the selected pages (PageRemover, highest index first) and leaves select mode. */
    public void deleteSelected(final View selectBox, final View normalBox, int size) {
        final List<Integer> gone = new ArrayList<>();
        // Collects selected rows from the highest index down, so each removal leaves the lower
        // indices still to be removed pointing at the same pages; the scan covers at most size
        // rows.
        for (int i = Math.min(size, pageEntries.size()) - 1; i >= 0; i--) {
            if (pageEntries.get(i).selected) gone.add(i);
        }
        // The old count is kept so the per-page history files beyond the new count can be cleared
        // afterwards.
        final int before = pageUrls.size();
        // removing makes isReady false, and the overlay covers the screen while the worker runs.
        removing = true;
        removingOverlay.setVisibility(View.VISIBLE);
        removingProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each PageRemover runs inline on this worker thread, one after another in the
                // collected order, with the handler for the UI work it posts.
                for (int i : gone) new PageRemover(Pages.this, i, mainHandler).run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When every page was closed, one empty page is put back so the pager and
                        // currentPage always have slot 0, and the counts are saved as one page.
                        if (pageUrls.isEmpty()) {
                            addPageData("", "", "", "");
                            pageCount = 1;
                            currentPage = 1;
                            currentUrl = "";
                            prefsEditor.putInt("totalpage", 1).putInt("currpageNo", 1).commit();
                            pagerAdapter.refresh();
                        }
                        // Clears the leftover history files: with 5 pages before and pageCount now
                        // 3, BkPage3 and BkPage4 are emptied.
                        for (int i = pageCount; i < before; i++) getSharedPreferences("BkPage" + i, MODE_PRIVATE).edit().clear().commit();
                        // Returns to the normal bar and mode, then rebuilds the grid from the
                        // lists the removers left.
                        menuMode = -1;
                        selectBox.setVisibility(View.GONE);
                        normalBox.setVisibility(View.VISIBLE);
                        reloadPages(Pages.this);
                        preparePages(Pages.this);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /** PageRemover's path when one page is left: the pager is rebuilt on it and the freed slot's history emptied. */
    public void resetToSinglePage() {
        // Rebuilds before moving, so item 0 exists when the pager is set to it; the swipe lock is
        // applied again as lockMode says.
        pagerAdapter.refresh();
        viewPager.setSwipeLocked(lockMode);
        viewPager.setCurrentItem(0);
        currentPage = 1;
        currentUrl = pageUrls.get(0);
        // Empties the history file at index pageCount, which is the first slot past the pages
        // still in use when pageCount holds the remaining count.
        getSharedPreferences("BkPage" + pageCount, MODE_PRIVATE).edit().clear().commit();
    }

    /** Lock mode: the pager no longer swipes and the unlock overlay shows. */
    public void lockPager() {
        lockMode = true;
        viewPager.setSwipeLocked(true);
        lockOverlay.setVisibility(View.VISIBLE);
    }

    /** The clear popup (in optionsPopup): close all pages, clear history, clear the download queue. */
    public void showClearPopup(View anchor) {
        View v = getLayoutInflater().inflate(R.layout.clear_pages_popup, null);
        clearPagesBox = v.findViewById(R.id.clearPagesBox);
        clearHistoryBox = v.findViewById(R.id.clearHistoryBox);
        clearQueueBox = v.findViewById(R.id.clearQueueBox);
        Button ok = v.findViewById(R.id.clearConfirm);
        // Two listener kinds watch the three boxes; each one receives all three boxes and the OK
        // button.
        clearPagesBox.setOnCheckedChangeListener(new PagesCheckboxGroupListener(this, clearPagesBox, clearHistoryBox, clearQueueBox, ok));
        clearHistoryBox.setOnCheckedChangeListener(new PagesCheckboxGroupListener(this, clearPagesBox, clearHistoryBox, clearQueueBox, ok));
        clearQueueBox.setOnCheckedChangeListener(new PagesCheckboxGroupAltListener(this, clearPagesBox, clearHistoryBox, clearQueueBox, ok));
        ok.setOnClickListener(new PagesDismissListener(this));
        // OK starts disabled, so nothing is cleared until a checkbox listener turns it on.
        ok.setEnabled(false);
        // This popup reuses the optionsPopup field, so an options popup still on screen is
        // dismissed first; otherwise nothing would point at it any more.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
        // The popup is focusable, so it takes touches and back presses while shown.
        optionsPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /** The clear popup's confirm button: does what the checked boxes ask. */
    public static void onOptionsConfirmed(Pages pages) {
        // History and queue are cleared in place on the UI thread; closing pages comes last and
        // returns at once, with the rest done on clearAllPages' worker.
        if (pages.clearHistoryBox.isChecked()) pages.history = "";
        if (pages.clearQueueBox.isChecked()) {
            pages.queueUrls.clear();
            pages.queueNames.clear();
            pages.queueDirs.clear();
            pages.queuedUrlsText = "";
        }
        if (pages.clearPagesBox.isChecked()) pages.clearAllPages();
    }

    /** Closes all pages: ClearPagesTask leaves one empty page; the lists it does not know are reset here. */
    public void clearAllPages() {
        busy = true;
        // These lists are emptied and given the single blank slot that matches the one page left,
        // so every list keeps the same length; pageFragments gets null, so the next webViewAt
        // builds a fresh WebView.
        for (List<?> l : Arrays.asList(pageInfos, pageSettings, pageExtras, scrollXs, scrollYs, pageFragments, pageFlags)) l.clear();
        pageInfos.add("");
        pageSettings.add("");
        pageExtras.add("");
        scrollXs.add(0);
        scrollYs.add(0);
        pageFragments.add(null);
        pageFlags.add(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counts are written after the task has cleared the page file, on the same thread.
                new ClearPagesTask(Pages.this, mainHandler).run();
                // The final state is applied on the UI thread 200 ms after the task returns, and
                // busy stays true until then.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        currentUrl = "";
                        prefsEditor.putInt("totalpage", 1);
                        prefsEditor.putInt("currpageNo", 1);
                        prefsEditor.commit();
                        pagerAdapter.refresh();
                        reloadPages(Pages.this);
                        preparePages(Pages.this);
                        busy = false;
                    }
                }, 200);
            }
        }).start();
    }

    /** History line of url (added when missing) moved to the top with title and time ts; every caller passes false last, which is not used. */
    public static String updateHistoryEntry(Pages pages, String history, String url, String title, long ts, boolean keepTitle) {
        // Each history line is IFBUrl<url>IFB_Title<title>IFB_DATE<ts> ending in a newline. The
        // marker includes IFB_Title, so the url has to be followed directly by it to match.
        String mark = "IFBUrl" + url + "IFB_Title";
        int start = history.indexOf(mark);
        // A url not yet in the history becomes a new first line.
        if (start < 0) return mark + title + "IFB_DATE" + ts + "\n" + history;
        // The old line is cut out together with its newline. For history "L1\nL2\nL3\n" with the
        // url in L2, start points at L2 and end just past its newline, so the result is the new
        // line, then L1\n, then L3\n. A last line without a newline is cut to the end.
        int end = history.indexOf('\n', start);
        end = end < 0 ? history.length() : end + 1;
        return mark + title + "IFB_DATE" + ts + "\n" + history.substring(0, start) + history.substring(end);
    }

    // the player
    public void releasePlayer() {
        // stop throws IllegalStateException in some player states, such as before preparation;
        // that is ignored so release still runs.
        try {
            mediaPlayer.stop();
        } catch (Exception ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playerState = 0;
    }

    public void resumePlayback() {
        // Requires a non-null mediaPlayer.
        mediaPlayer.start();
        mediaPaused = false;
        playerState = 1;
    }

    /** Plays playingPath from mediaProgress (ms), looping as loopMode 1 asks. */
    public void startPlayback() {
        try {
            // Any earlier player is released first, so only one MediaPlayer exists. prepare is
            // synchronous and blocks until the file is ready.
            if (mediaPlayer != null) releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(playingPath);
            mediaPlayer.prepare();
            // Playback resumes at the saved offset in milliseconds; mediaProgress 0 starts from
            // the beginning.
            mediaPlayer.seekTo(mediaProgress);
            mediaPlayer.setLooping(loopMode == 1);
            mediaPlayer.start();
            playlistPath = new File(playingPath).getParent();
            isPlaying = true;
            mediaPaused = false;
            playerState = 1;
        } catch (Exception e) {
            mediaPlayer = null;
        }
    }

    /** Plays the loaded playlist from the playing file (or its first track). */
    public void startPlaylist() {
        if (playlistItems.isEmpty()) return;
        // A playingPath not in the list gives -1, which is raised to 0 so playback starts at the
        // first track; a path at index 2 plays track 2 again from mediaProgress.
        int i = playlistItems.indexOf(playingPath);
        playingPath = playlistItems.get(Math.max(i, 0));
        startPlayback();
    }

    public PopupWindow optionsPopup, popupWindow, menuPopup;
    public AlertDialog confirmDialog;
    public View clearButton;
    public ImageView statusIcon;
    public GridView shortcutGrid;
    public String contextUrl = "", contextAltUrl = "", selectedLinkUrl = "", pendingUrl = "", errorTitle = "", lastDownloadDir = "";
    public boolean downloadStopped, blockListChanged, iconPending;
    public int downloadProgress, saveMode, contentAction;
    public String saveTitle = "", savePath = "", printFileName = "", findQuery = "", contentTarget = "";
    public final List<PageItem> shortcuts = new ArrayList<>();
    public BaseAdapter shortcutAdapter;
    public String pendingIconUrl = "", shortcutUrls = "", formPageUrl = "", pendingFormValue = "";
    public String appPackage = "", appVersion = "", resultMessage = "";

    /** What every page's WebView gets: the "INTERFACE" page-text callback, the chrome client, link options on long press. */
    public void setupPageView(final WebView w) {
        // JavaScript must be on for the page to call the INTERFACE object.
        w.getSettings().setJavaScriptEnabled(true);
        w.addJavascriptInterface(new ContentBridge(), "INTERFACE");
        w.setWebChromeClient(new UrlProgressListener(this) {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // Site icons go to onSiteIcon, which ignores them unless a shortcut is waiting for
                // one.
                onSiteIcon(view.getUrl(), icon);
            }
        });
        w.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = w.getHitTestResult();
                // There is nothing to show when the press is not on a link or image, and returning
                // false lets the WebView handle the press itself.
                if (hit == null || hit.getExtra() == null) return false;
                // the link ("url") and the image ("src") under the finger arrive in the message's data
                Message m = new Handler(getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        showLinkOptions(new FindOptionsTarget(pagerAdapter, w), msg.getData().getString("url"), msg.getData().getString("src"));
                        return true;
                    }
                }).obtainMessage();
                // The WebView fills the message's data with the pressed node's href and image
                // source, then sends it to the handler above.
                w.requestFocusNodeHref(m);
                return true;
            }
        });
    }

    /** The "INTERFACE" interface: the page's text asked for with contentAction 19 (exact find) or 3 (share it). */
    public class ContentBridge {
        @JavascriptInterface
        public void processContent(final String text) {
            // JavaScript interface methods are called on a WebView background thread, so the text
            // is handed to the UI thread, and a null text becomes empty.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPageText(text == null ? "" : text);
                }
            });
        }
    }

    public void onPageText(String text) {
        // Counts non-overlapping matches by searching again just past each hit: text "aaaa" with
        // query "aa" finds 0 and 2, so n is 2. An empty query starts at -1 and counts 0, since
        // indexOf of an empty string would match at every position without moving on.
        if (contentAction == 19) {
            int n = 0;
            for (int i = findQuery.isEmpty() ? -1 : text.indexOf(findQuery); i >= 0; i = text.indexOf(findQuery, i + findQuery.length())) {
                n++;
            }
            MainActivity.showMessage(this, getString(R.string.pb_found, n));
            // The WebView's own highlighting runs only when the exact count found something.
            if (n > 0) findText(findQuery);
        } else if (contentAction == 3) {
            // The page text is shared as plain text, with contentTarget as the subject, through
            // the system chooser.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, contentTarget);
            send.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, getString(R.string.pb_share_text)));
        }
        // Reset so a later callback with no request pending does nothing.
        contentAction = 0;
    }

    public void findText(String query) {
        findQuery = query;
        // findAllAsync highlights every match in the shown page and reports its results
        // asynchronously.
        currentWebView().findAllAsync(query);
    }

    /** The address of the target's page as the page list holds it. */
    static String pageAddress(Pages pages, FindOptionsTarget target) {
        // A WebView not found in pageFragments (index -1) falls back to the current address.
        int i = pages.pageFragments.indexOf(target.webView);
        return i < 0 ? pages.currentUrl : pages.pageUrls.get(i);
    }

    /** The options popup of a page (from the page list): the link is the page's own address. */
    public void showOptionsPopup(FindOptionsTarget target) {
        showLinkOptions(target, pageAddress(this, target), "");
    }

    /** The options popup for link (opened, downloaded, blocked...) and alt, the image under the finger. */
    public void showLinkOptions(final FindOptionsTarget target, String link, String alt) {
        contextUrl = link == null ? "" : link;
        contextAltUrl = alt == null ? "" : alt;
        // The press target prefers the link; a press on an image alone uses the image address.
        selectedLinkUrl = contextUrl.isEmpty() ? contextAltUrl : contextUrl;
        // Only one options popup is kept in the field, so one still on screen is closed before the
        // new one replaces it.
        if (optionsPopup != null && optionsPopup.isShowing()) optionsPopup.dismiss();
        View v = getLayoutInflater().inflate(R.layout.pages_options_popup, null);
        optionsPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.optOpenLink).setOnClickListener(new PagesOpenC2Listener(this));
        v.findViewById(R.id.optOpenAlt).setOnClickListener(new PagesOpenE2Listener(this));
        v.findViewById(R.id.optDownload).setOnClickListener(new DownloadClickListener(this));
        v.findViewById(R.id.optSave).setOnClickListener(new PagesNestedLoadTitleListener(target));
        v.findViewById(R.id.optShareText).setOnClickListener(new ResultClickListener(target, pageAddress(this, target)));
        v.findViewById(R.id.optCancel).setOnClickListener(new PagesNestedDismissListener(target));
        // The array order is the index contract with onOptionsItem: 0 opens here, 1 prints, 2
        // finds, 3 blocks, 4 makes a shortcut, 5 fills a form, 6 shows about. Reordering one side
        // without the other sends taps to the wrong action.
        int[] rows = {R.id.optOpenHere, R.id.optPrint, R.id.optFind, R.id.optBlock, R.id.optShortcut, R.id.optFormFill, R.id.optAbout};
        for (int i = 0; i < rows.length; i++) v.findViewById(rows[i]).setOnClickListener(new PageMenuClick(target, i));
        final RelativeLayout home = v.findViewById(R.id.optHome);
        final RelativeLayout search = v.findViewById(R.id.optSearchLayout);
        final EditText searchText = v.findViewById(R.id.optSearchText);
        final ImageView close = v.findViewById(R.id.optSearchClose);
        // The Go view is kept in clearButton and shown only while the trimmed text is not empty.
        clearButton = v.findViewById(R.id.optSearchGo);
        searchText.setOnTouchListener(new EditTextClearTouchListener(this, searchText, (TextView) clearButton));
        close.setOnClickListener(new SearchCloseListener(this, home, search, searchText, close));
        // Search swaps the home row for the search row and focuses the field.
        v.findViewById(R.id.optSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                home.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                close.setVisibility(View.VISIBLE);
                searchText.requestFocus();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // The trimmed text goes to searchFor, which closes this popup before loading.
                searchFor(searchText.getText().toString().trim());
            }
        });
        optionsPopup.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
    }

    /** A row of the options popup (PageMenuClick's index; the popup is already closed). */
    public void onOptionsItem(FindOptionsTarget target, int index) {
        switch (index) {
            case 0:
                // Opening asks first, using the address showLinkOptions stored.
                showOpenConfirm(contextUrl);
                break;
            case 1:
                showPrintDialog(target.webView);
                break;
            case 2:
                showFindPopup(target);
                break;
            case 3:
                // The context address's host is normalized; when there is one, AdBlockLoader runs
                // on its own thread with the WebView, the status icon and that page's index.
                String host = MainActivity.normalizeHost(Uri.parse(contextUrl).getHost());
                if (host != null && !host.isEmpty()) {
                    new Thread(new AdBlockLoader(this, host, mainHandler, target.webView, statusIcon, true, pageFragments.indexOf(target.webView))).start();
                }
                break;
            case 4:
                // A shortcut takes the page's title, or a title built from its address when the
                // page has none.
                String title = target.webView.getTitle();
                String page = pageAddress(this, target);
                if (title == null || title.isEmpty()) title = MainActivity.titleFromUrl(page, this);
                new Thread(new ShortcutSaver2(this, title, page, mainHandler)).start();
                break;
            case 5:
                // The form page gets the selected link (or image) address as its value.
                openFormPage(getString(R.string.pb_form_page), selectedLinkUrl);
                break;
            case 6:
                showAboutPopup(target);
                break;
        }
    }

    /** The search field's Go (shown only while there is text): the words go to the search engine, in this page. */
    public void searchFor(String text) {
        optionsPopup.dismiss();
        // Uri.encode percent-encodes the words, so spaces and symbols survive in the query.
        openUrl(MainActivity.SEARCH_URL + Uri.encode(text));
    }

    /** Opens url in this page. */
    public void openUrl(String url) {
        openUrl(this, false, null, null, url);
    }

    /** Opens url in a new page titled title, or in view (the current page's WebView when null), saving its slot. */
    public static void openUrl(Pages pages, boolean newPage, String title, WebView view, String url) {
        if (newPage) {
            pages.openInNewPage(url, title);
            return;
        }
        // The slot is found from the WebView when one is given and from the pager otherwise; a
        // WebView not in the list ends the call with nothing changed.
        int i = view == null ? pages.viewPager.getCurrentItem() : pages.pageFragments.indexOf(view);
        if (i < 0) return;
        pages.pageUrls.set(i, url);
        // A null title keeps the old one, and only the address is saved to the preferences.
        if (title != null) pages.pageTitles.set(i, title);
        // currentUrl follows only when the changed slot is the one on screen.
        if (i == pages.viewPager.getCurrentItem()) pages.currentUrl = url;
        pages.prefsEditor.putString("PageUrl" + i, url);
        pages.prefsEditor.commit();
        // The address is set in the list before webViewAt, so a WebView built here is made for the
        // new address.
        pages.webViewAt(i).loadUrl(url);
    }

    /** Opens url in a new page. */
    public void openLink(String url) {
        openInNewPage(url, "");
    }

    /** Asks before opening url in this page (the popup's OK is PopupConfirmListener). */
    public void showOpenConfirm(String url) {
        // The address waits in pendingUrl for the OK listener.
        pendingUrl = url;
        View v = getLayoutInflater().inflate(R.layout.pages_confirm_popup, null);
        ((TextView) v.findViewById(R.id.pbConfirmText)).setText(getString(R.string.pb_open_confirm, url));
        showConfirmPopup(v, new PopupConfirmListener(this));
    }

    /** Shows a pages_confirm_popup view v as popupWindow: its OK runs ok, its Cancel closes it. */
    private void showConfirmPopup(View v, View.OnClickListener ok) {
        // Shared by the open and about popups. Both reuse popupWindow, and Cancel dismisses
        // whatever popup that field holds when tapped.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.pbConfirmOk).setOnClickListener(ok);
        v.findViewById(R.id.pbConfirmCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
    }

    /** A home shortcut was tapped: asks before opening its address in this page (the dialog's OK is DialogOkListener). */
    public void showShortcutConfirm(String url) {
        // dialogShown keeps a second tap from stacking dialogs; it is set before show, and a
        // dismiss listener is attached.
        if (dialogShown) return;
        pendingUrl = url;
        confirmDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.pb_open_confirm, url))
                .setPositiveButton(R.string.pb_ok, null).setNegativeButton(R.string.pb_cancel, null).create();
        confirmDialog.setOnDismissListener(new DismissFlagReset(this));
        dialogShown = true;
        confirmDialog.show();
        // The OK listener is set after show because AlertDialog creates its buttons only then.
        // Replacing it also stops the dialog from closing by itself, so closing is left to
        // DialogOkListener.
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogOkListener(this));
    }

    /** The print dialog: its OK (PrintConfirmListener) keeps it open while the name is empty. */
    public void showPrintDialog(WebView view) {
        if (dialogShown) return;
        EditText input = new EditText(this);
        input.setHint(R.string.pb_print_name);
        String title = view.getTitle();
        // Prefills the name from the page title as cleaned by MainActivity.cleanTitle; a page with
        // no title gives an empty field.
        input.setText(title == null ? "" : MainActivity.cleanTitle(title, true));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.pb_print).setView(input)
                .setPositiveButton(R.string.pb_ok, null).setNegativeButton(R.string.pb_cancel, null).create();
        dialog.setOnDismissListener(new DismissResetListener(this));
        dialogShown = true;
        dialog.show();
        // Set after show for the same reason as in showShortcutConfirm, with the dialog passed in
        // so the listener can close it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PrintConfirmListener(this, input, view, input, dialog));
    }

    /** The find popup: exact (the page's text counted through "INTERFACE") or the WebView's own find. */
    public void showFindPopup(FindOptionsTarget target) {
        View v = getLayoutInflater().inflate(R.layout.pages_find_popup, null);
        // The field is stored on the target and starts with the last query.
        target.input = v.findViewById(R.id.findInput);
        target.input.setText(findQuery);
        target.input.setOnTouchListener(new ClearTextTouchListener(this, target.input));
        CheckBox exact = v.findViewById(R.id.findExactBox);
        CheckBox word = v.findViewById(R.id.findWordBox);
        // two boxes fill the listeners' five places: each listener tests only the other box
        exact.setOnCheckedChangeListener(new CheckBoxColorListener2(this, word, word, exact, word, word));
        word.setOnCheckedChangeListener(new CheckBoxColorListener3(this, exact, exact, exact, word, exact));
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // FindToggleClickListener gets the target and both boxes.
        v.findViewById(R.id.findGo).setOnClickListener(new FindToggleClickListener(target, exact, word));
        popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
    }

    /** Saves item as a web archive <title>.mht in path ("" = the download folder); unless replace, a taken name gets (n), n from index on. */
    public void savePage(WebView item, String path, String title, int index, boolean replace) {
        // The default folder is set on first use and kept for later saves.
        if (downloadDir.isEmpty()) downloadDir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
        String dir = path.isEmpty() ? downloadDir : path;
        new File(dir).mkdirs();
        File f = new File(dir, title + (index == 0 ? "" : "(" + index + ")") + ".mht");
        while (!replace && f.exists()) f = new File(dir, title + "(" + (++index) + ").mht");
        savePath = f.getPath();
        item.saveWebArchive(savePath);
        MainActivity.showMessage(this, getString(R.string.pb_saved_to, savePath));
    }

    public boolean hasStoragePermission() {
        // From API 30 (R) on this returns true without checking; below that, the runtime
        // permission decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Fetches url into dir/name on a worker thread; while one runs, later ones wait in queueUrls/Names/Dirs. */
    public void startDownload(final String url, String name, final String dir) {
        // A null or empty name is derived from the address by MainActivity.fileNameFromUrl.
        final String file = name == null || name.isEmpty() ? MainActivity.fileNameFromUrl(url, this) : name;
        if (queueRunning) {
            // While a download runs, new addresses join the queue once, and the text mirror is
            // what stops duplicates.
            if (!queuedUrlsText.contains(url + "\n")) {
                queueUrls.add(url);
                queueNames.add(file);
                queueDirs.add(dir);
                queuedUrlsText = queuedUrlsText + url + "\n";
            }
            return;
        }
        // Set before the thread starts, so a call made right after this one queues instead of
        // starting a parallel download.
        queueRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File out = new File(dir, file);
                String error = null;
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    // The content length is -1 when the server does not send one; progress then
                    // stays where it was until it jumps to 100 at the end.
                    long total = c.getContentLengthLong(), done = 0;
                    try (InputStream in = c.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream, and the loop also stops on 0.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            // downloadStopped is checked on every chunk; setting it aborts with an
                            // IOException, and the catch below deletes the partial file.
                            if (downloadStopped) throw new IOException("stopped");
                            os.write(buf, 0, n);
                            done += n;
                            // Percent of bytes done: 4096 of 16384 gives 25.
                            if (total > 0) downloadProgress = (int) (done * 100 / total);
                        }
                    }
                    downloadProgress = 100;
                } catch (Exception e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                    // Any failure removes the partial file, so no half-written file is left under
                    // the target name.
                    out.delete();
                } finally {
                    if (c != null) c.disconnect();
                }
                final String err = error;
                // The result returns to the UI thread, where onDownloadDone reports it and starts
                // the next queued item.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadDone(out, err);
                    }
                });
            }
        }).start();
    }

    /** A download ended: says so (or shows the error), then starts the next one queued. */
    void onDownloadDone(File out, String error) {
        // Cleared first, so the startDownload call below starts the next item instead of queueing
        // it again.
        queueRunning = false;
        if (error == null) MainActivity.showMessage(this, getString(R.string.pb_downloaded, out.getPath()));
        else MainActivity.showErrorAlert(this, 2, 4, error, errorTitle);
        if (!queueUrls.isEmpty()) {
            // Items leave from the front, so downloads run in the order they were queued; the
            // address is also dropped from the text mirror.
            String url = queueUrls.remove(0);
            queuedUrlsText = queuedUrlsText.replace(url + "\n", "");
            startDownload(url, queueNames.remove(0), queueDirs.remove(0));
        }
    }

    public boolean isBlockedHost(String host) {
        for (String ad : adHosts) {
            // Substring test on the whole host. Empty entries are skipped because every host
            // contains the empty string.
            if (!ad.isEmpty() && host.contains(ad)) return true;
        }
        return false;
    }

    /** The page shown instead of a blocked host (title, message and colour default when null). */
    public String buildBlockedPage(String host, String title, String message, String color, boolean showHost) {
        // Title, message and host are HTML-escaped before they go into the page.
        return "<html><body style=\"color:" + (color == null ? "#E68080" : color) + "\"><h3>" + TextUtils.htmlEncode(title == null ? getString(R.string.pb_block) : title)
                + "</h3><p>" + TextUtils.htmlEncode(message == null ? getString(R.string.pb_blocked_page, host) : message) + "</p>"
                + (showHost ? "<p>" + TextUtils.htmlEncode(host) + "</p>" : "") + "</body></html>";
    }

    /** The home shortcuts from URLHOMESHORTCUT; the list always ends in a blank slot (written when the file is new). */
    public void loadShortcuts() {
        SharedPreferences sp = getSharedPreferences("URLHOMESHORTCUT", MODE_PRIVATE);
        int size = sp.getInt("SIZE", 0);
        // A file with no SIZE is given one blank slot 0, so the list is never empty.
        if (size == 0) {
            sp.edit().putString("Name0", "").putString("URL0", "").putString("Path0", "").putString("Host0", "").putString("Cap0", "").putInt("SIZE", 1).commit();
            size = 1;
        }
        shortcuts.clear();
        shortcutUrls = "";
        for (int i = 0; i < size; i++) {
            shortcuts.add(new PageItem(sp.getString("Name" + i, ""), sp.getString("URL" + i, ""), sp.getString("Path" + i, ""),
                    sp.getString("Host" + i, ""), sp.getString("Cap" + i, ""), false));
            // shortcutUrls holds the non-blank addresses as newline-terminated lines.
            if (!shortcuts.get(i).url.isEmpty()) shortcutUrls = shortcutUrls + shortcuts.get(i).url + "\n";
        }
    }

    /** A site's icon arrived: if a shortcut waits for it, it is saved as filesDir/<host>.jpg and the shortcuts rewritten. */
    public void onSiteIcon(String url, Bitmap icon) {
        // Acts only while a shortcut waits for an icon and the icon's host matches the waiting
        // address after the same normalization.
        if (!iconPending || url == null || icon == null) return;
        String host = MainActivity.normalizeHost(Uri.parse(url).getHost());
        if (host == null || !host.equals(MainActivity.normalizeHost(Uri.parse(pendingIconUrl).getHost()))) return;
        File f = new File(getFilesDir() + "/" + host + ".jpg");
        // Saved as JPEG at quality 90. A write failure returns early with iconPending still set,
        // so a later icon for the same host can try again.
        try (OutputStream os = new FileOutputStream(f)) {
            icon.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return;
        }
        iconPending = false;
        pendingIconUrl = "";
        // ShortcutSaver runs on its own thread with the shortcut count, the host and the icon
        // path.
        new Thread(new ShortcutSaver(this, shortcuts.size(), host, f.getPath(), mainHandler)).start();
    }

    /** Opens a downloader's form page in a new page; UrlProgressListener fills its address field with value. */
    public void openFormPage(String formUrl, String value) {
        // Both values are stored before the page opens, so they are in place when its load starts.
        formPageUrl = formUrl;
        pendingFormValue = value;
        openLink(formUrl);
    }

    /** The about popup: its button (RefreshPackageClickListener) opens the app's page. */
    public void showAboutPopup(FindOptionsTarget target) {
        // Reuses the confirm layout, with the app name as its text and the OK button relabelled.
        View v = getLayoutInflater().inflate(R.layout.pages_confirm_popup, null);
        ((TextView) v.findViewById(R.id.pbConfirmText)).setText(R.string.app_name);
        ((Button) v.findViewById(R.id.pbConfirmOk)).setText(R.string.pb_app_page);
        showConfirmPopup(v, new RefreshPackageClickListener(target));
    }

    /** The bar's menu: its row (PackageInfoClickListener) opens the app's page. */
    public void showMenuPopup(View anchor) {
        View v = getLayoutInflater().inflate(R.layout.pages_menu_popup, null);
        menuPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        v.findViewById(R.id.menuAppPage).setOnClickListener(new PackageInfoClickListener(new FindOptionsTarget(pagerAdapter, currentWebView())));
        // Drops down under the tapped button; the target is built from the page shown at that
        // moment.
        menuPopup.showAsDropDown(anchor);
    }

    /** Shows the package and version, then opens the app's store page (in a new page when no store app is there). */
    public static void openPackage(Pages pages, Context context, String pkg) {
        pages.resultMessage = pages.getString(R.string.pb_version, pkg, pages.appVersion == null ? "" : pages.appVersion);
        MainActivity.showMessage(context, pages.resultMessage);
        try {
            // A store app is tried first. ActivityNotFoundException means nothing handles that
            // scheme, and the store's web page opens in a new page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            pages.openLink("https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, so playback and its native resources end with the activity.
        if (mediaPlayer != null) releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        // The handler and preferences must exist before loadPages, which reads PageInfo and posts
        // the grid refresh.
        mainHandler = new Handler(getMainLooper());
        pagePrefs = getSharedPreferences("PageInfo", MODE_PRIVATE);
        prefsEditor = pagePrefs.edit();
        // The page lists are filled before the pager adapter is set, so getCount is right on the
        // first layout.
        loadPages(getIntent());
        viewPager = findViewById(R.id.pagesPager);
        lockOverlay = findViewById(R.id.lockOverlay);
        removingOverlay = findViewById(R.id.removingOverlay);
        removingProgress = findViewById(R.id.removingProgress);
        selectBar = findViewById(R.id.selectBar);
        normalBar = findViewById(R.id.normalBar);
        gridPanel = findViewById(R.id.gridPanel);
        pageGrid = findViewById(R.id.pageGrid);
        pageList = findViewById(R.id.pageList);
        emptyText = findViewById(R.id.pagesEmpty);
        pagerAdapter = new PagesPagerAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and currentPage is 1-based; the new page number is
                // saved at once.
                currentPage = position + 1;
                currentUrl = pageUrls.get(position);
                prefsEditor.putInt("currpageNo", currentPage).commit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // false jumps straight to the saved page without a scroll animation.
        viewPager.setCurrentItem(currentPage - 1, false);
        gridAdapter = new PagesAdapter(this, pageEntries, 0);
        pageGrid.setAdapter(gridAdapter);
        findViewById(R.id.btnPagesGrid).setOnClickListener(new PagesClickListener(this));
        findViewById(R.id.btnUnlock).setOnClickListener(new UnlockPagerClickListener(this));
        findViewById(R.id.btnLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPager();
            }
        });
        findViewById(R.id.btnClearPages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearPopup(v);
            }
        });
        playPauseButton = findViewById(R.id.btnitemplaypause);
        ImageButton loopButton = findViewById(R.id.btnLoop);
        loopButton.setOnClickListener(new LoopButtonListener(this, loopButton));
        ImageButton volumeButton = findViewById(R.id.btnVolume);
        volumeButton.setOnClickListener(new VolumeToggleListener(this, volumeButton));
        findViewById(R.id.btnShareFile).setOnClickListener(new ShareFileClickListener(this));
        // PageStateLoader reads the PagesLoad preferences on its own thread.
        new Thread(new PageStateLoader(this, getSharedPreferences("PagesLoad", MODE_PRIVATE), mainHandler)).start();
        errorTitle = getString(R.string.pb_error_title);
        statusIcon = findViewById(R.id.pageStatusIcon);
        shortcutGrid = findViewById(R.id.shortcutGrid);
        // Shortcuts are loaded before the adapter is built over the shortcuts list, which the
        // adapter reads directly.
        loadShortcuts();
        shortcutAdapter = new ArrayAdapter<PageItem>(this, android.R.layout.simple_list_item_1, shortcuts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                PageItem item = getItem(position);
                // A non-empty caption is shown; otherwise the row shows the name.
                t.setText(item.caption == null || item.caption.isEmpty() ? item.name : item.caption);
                return t;
            }
        };
        shortcutGrid.setAdapter(shortcutAdapter);
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The blank slot has no address, so taps on it are ignored.
                if (!shortcuts.get(position).url.isEmpty()) showShortcutConfirm(shortcuts.get(position).url);
            }
        });
        findViewById(R.id.btnPagesMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup(v);
            }
        });
    }
}
