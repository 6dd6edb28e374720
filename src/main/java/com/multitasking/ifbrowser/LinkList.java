/*
 * Shows the speed dials, bookmarks or history (picked by the "section" extra) as a two-page pager:
 * every entry of that section, and the entries whose host matches an AD_HOST1 entry. onCreate
 * reads the three sections from preferences and history files, then LinkListLoader runs on a
 * background thread and reports through the main-looper handler. buildLinks and buildBlocked fill
 * parallel lists of entries, URLs, titles and dates, plus one HostEntry per host, which
 * LinksPagerAdapter displays. The search field, host taps and the blocked-hosts dialog lead to
 * filtering or to SaveAdHostsTask, and the menu saves the current page's text through
 * SaveContentTask.
 */
package com.multitasking.ifbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.listeners.ClearTextTouchListener2;
import app.ui.listeners.HostEntry;
import app.ui.listeners.LinkListDismissListener;
import app.ui.listeners.LinkListLoader;
import app.ui.listeners.LinkListNoopListener;
import app.ui.listeners.PageItem;
import app.ui.listeners.SaveAdHostsTask;
import app.ui.listeners.SaveContentTask;
import app.ui.listeners.SelectionUpdater;

/**
 * The lists of links of one section (0 speed dial, 1 list, 2 history; extra "section") on page 0 of
 * the pager, the ones among them whose host is blocked (AD_HOST1) on page 1; select all, unblock a
 * host, save the entries to the note.
 */
public class LinkList extends Activity {

    /** The loader of the lists, as LinkListProgressTask sees it: the screen it loads. */
    public static class ListLoader { public final LinkList linkList; public ListLoader(LinkList linkList) { this.linkList = linkList; } }

    /** A bookmark or history entry of the lists. */
    public static class LinkItem {
        /**
         * Entries built by newItem from bookmark preferences or history lines; checked is read by
         * isSelected for the marks and the saved text.
         */
        public String url, title;
        public long time;
        public boolean checked;
    }

    // AD_HOST1 and the loading state
    public int adCount, launchMode, currentPage, changedTabs;
    /**
     * Host fragments tested by isBlockedHost; an entry blocks every host that contains it.
     */
    public final List<String> adHosts = new ArrayList<>();
    public boolean linksLoaded, blockedLoaded, ready, loading, hostsChanged, isSaving;
    public String linksText = "", blockedText = "", padContent;
    // page 0: the section's entries, page 1: those with a blocked host; one HostEntry a host per page
    public final List<Object> linkEntries = new ArrayList<>(), blockedEntries = new ArrayList<>();
    public final List<String> linkUrls = new ArrayList<>(), blockedUrls = new ArrayList<>(), blockedTitles = new ArrayList<>();
    public final List<Long> blockedDates = new ArrayList<>();
    public final List<HostEntry> firstItems = new ArrayList<>(), secondItems = new ArrayList<>();
    /**
     * The subsets of firstItems and secondItems whose host contains the search query; pager titles
     * show their sizes against the full lists.
     */
    public final List<HostEntry> firstShown = new ArrayList<>(), secondShown = new ArrayList<>();
    public String firstLabel, secondLabel;
    // hosts of the bookmarks (saved) and of the speed dials (marked), one a line
    public String savedHosts = "", markedHosts = "";
    // the three sections
    public final List<String> speedDials = new ArrayList<>(), listEntries = new ArrayList<>(), historyEntries = new ArrayList<>();
    public final List<PageItem> speedDialItems = new ArrayList<>();
    public final List<LinkItem> listItems = new ArrayList<>(), historyItems = new ArrayList<>();
    public int selectedSpeedDials, selectedListItems, selectedHistoryItems;
    public boolean speedDialSelection, listSelection, historySelection;
    public BaseAdapter speedDialAdapter, listAdapter, historyAdapter;

    public LockableViewPager viewPager;
    public LinksPagerAdapter pagerAdapter;
    public TextView countText, warningText, selectionInfo;
    public View blockedBar, selectionBar, linksBar, linksButton, menuButton, blockedButton;
    public CheckBox selectAllBox;
    public EditText searchField;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linklist);
        // Bound to the main looper so background tasks given this handler can post UI updates.
        handler = new Handler(getMainLooper());
        countText = findViewById(R.id.countText);
        warningText = findViewById(R.id.warningText);
        selectionInfo = findViewById(R.id.selectionInfo);
        blockedBar = findViewById(R.id.blockedBar);
        selectionBar = findViewById(R.id.selectionBar);
        linksBar = findViewById(R.id.linksBar);
        linksButton = findViewById(R.id.linksButton);
        menuButton = findViewById(R.id.menuButton);
        blockedButton = findViewById(R.id.blockedButton);
        selectAllBox = findViewById(R.id.selectAllBox);
        searchField = findViewById(R.id.linkSearch);
        viewPager = findViewById(R.id.vPager);
        firstLabel = getString(R.string.links_page);
        secondLabel = getString(R.string.blocked_page);

        // 0 speed dials, 1 bookmarks, 2 history; it picks which section every page shows.
        launchMode = getIntent().getIntExtra("section", 0);
        // Runs synchronously before any listener is set, so the section lists are full when
        // LinkListLoader starts.
        loadSections();
        // Controls stay disabled and swiping locked while loading; setControlsEnabled and
        // setSwipeLocked have to be called again to release them.
        setControlsEnabled(false);
        loading = true;
        viewPager.setSwipeLocked(true);

        searchField.setOnTouchListener(new ClearTextTouchListener2(this, searchField));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Trimmed so a query of spaces matches every host.
            @Override public void afterTextChanged(Editable s) { filterHosts(s.toString().trim()); }
        });
        linksButton.setOnClickListener(v -> startSelection());
        selectAllBox.setOnClickListener(v -> {
            ((ProgressBar) findViewById(R.id.progressBarLoad)).setIndeterminate(true);
            new Thread(new SelectionUpdater(this, speedDialItems.size(), launchMode, listItems.size(), historyItems.size(), handler)).start();
        });
        blockedButton.setOnClickListener(v -> {
            // The host names are copied when the button is clicked, so the index the dialog
            // returns maps to the rows as they were when it opened.
            final String[] hosts = new String[secondItems.size()];
            for (int i = 0; i < hosts.length; i++) hosts[i] = secondItems.get(i).host;
            new AlertDialog.Builder(this).setTitle(R.string.links_unblock)
                    .setItems(hosts, (d, which) -> unblock(hosts[which], false))
                    .setNegativeButton(R.string.links_cancel, new LinkListDismissListener(this)).show();
        });
        menuButton.setOnClickListener(v -> new AlertDialog.Builder(this).setMessage(R.string.links_save_note_ask)
                .setPositiveButton(R.string.links_save_note, (d, which) -> new Thread(new SaveContentTask(this,
                        currentPage == 0 ? buildLinks(true).toString() : buildBlocked(true).toString(), handler)).start())
                .setNegativeButton(R.string.links_cancel, new LinkListNoopListener(this)).show());

        SharedPreferences adPrefs = getSharedPreferences("AD_HOST1", MODE_PRIVATE);
        // The count is read here; the host list itself is left to LinkListLoader on its thread.
        adCount = adPrefs.getInt("Adhost1", 0);
        new Thread(new LinkListLoader(this, adPrefs, handler)).start();
    }

    /** Reads the speed dials, the bookmark list and the history (the three sections). */
    private void loadSections() {
        SharedPreferences dials = getSharedPreferences("URLHOMESHORTCUT", MODE_PRIVATE);
        // SIZE bounds the slots; slots with an empty URL are skipped, so fewer items than SIZE may
        // result.
        for (int i = 0; i < dials.getInt("SIZE", 0); i++) {
            String url = dials.getString("URL" + i, "");
            if (url.isEmpty()) continue;
            speedDials.add(url);
            // The name falls back to the URL when none is stored.
            speedDialItems.add(new PageItem(dials.getString("Name" + i, url), url, null, hostOf(url), null, false));
            markedHosts += hostOf(url) + "\n";
        }
        SharedPreferences marks = getSharedPreferences("Bookmarks", MODE_PRIVATE);
        for (int i = 0; i < marks.getInt("SIZE", 0); i++) {
            String url = marks.getString("URL" + i, "");
            if (url.isEmpty()) continue;
            listEntries.add(url);
            listItems.add(newItem(url, marks.getString("Name" + i, url), marks.getLong("addedDate" + i, 0)));
            savedHosts += hostOf(url) + "\n";
        }
        File[] files = new File(getFilesDir(), "VisitedPath").listFiles();
        if (files == null) return;
        // Files are read in name order, so history entries come out in that order.
        Arrays.sort(files);
        for (File file : files) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    int t = line.indexOf("IFB_Title"), d = line.indexOf("IFB_DATE");
                    if (!line.startsWith("IFBUrl") || t < 0 || d < t) continue;
                    historyEntries.add(line);
                    // The offsets 6, 9 and 8 are the lengths of the three markers; a date that is
                    // not a number throws and ends the reading of that file.
                    historyItems.add(newItem(line.substring(6, t), line.substring(t + 9, d), Long.parseLong(line.substring(d + 8).trim())));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static LinkItem newItem(String url, String title, long time) {
        LinkItem item = new LinkItem();
        item.url = url;
        item.title = title;
        item.time = time;
        return item;
    }

    /**
     * URIs without a host, such as "about:blank", give back the whole string, so every entry still
     * gets a grouping key.
     */
    public static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    /** The opened section's entries (launchMode 0 speed dial, 1 list, 2 history). */
    private List<?> sectionItems() {
        // Any launchMode other than 0 or 1 falls through to history.
        return launchMode == 0 ? speedDialItems : launchMode == 1 ? listItems : historyItems;
    }

    /**
     * Only PageItem (speed dials) and LinkItem occur in the section lists; anything else throws
     * ClassCastException.
     */
    private static String urlOf(Object item) { return item instanceof PageItem ? ((PageItem) item).url : ((LinkItem) item).url; }

    private static String titleOf(Object item) { return item instanceof PageItem ? ((PageItem) item).name : ((LinkItem) item).title; }

    private static boolean isSelected(Object item) { return item instanceof PageItem ? ((PageItem) item).selected : ((LinkItem) item).checked; }

    /** Blocked when an AD_HOST1 entry occurs in the host (the test SaveAdHostsTask unblocks by). */
    public boolean isBlockedHost(String host) {
        for (String ad : adHosts) {
            // Empty entries are skipped because an empty string is contained in every host; the
            // match is by substring, so "ads.x" blocks "cdn.ads.x.com".
            if (!ad.isEmpty() && host.contains(ad)) return true;
        }
        return false;
    }

    /** State codes of a host row: 4 blocked, 3 saved and marked (second tab), 2 saved, 1 marked (second tab), 0. */
    private int stateOf(String host, boolean secondTab) {
        // Searching for host plus newline stops a host from matching the start of a longer line,
        // e.g. "a.co" against "a.com\n". Marked is only counted on the second tab.
        boolean saved = savedHosts.contains(host + "\n"), marked = secondTab && markedHosts.contains(host + "\n");
        // Blocked outranks the others; a host that is saved and marked on the second tab yields 3,
        // saved alone 2, marked alone 1.
        return isBlockedHost(host) ? 4 : saved ? (marked ? 3 : 2) : marked ? 1 : 0;
    }

    private static void addHost(List<HostEntry> rows, String host, String title, long time, int state) {
        // One row per host: a later entry with the same host is dropped, so the first entry's
        // title and time stay. The scan is linear per call.
        for (HostEntry row : rows) {
            if (row.host.equals(host)) return;
        }
        HostEntry row = new HostEntry();
        row.setHost(host);
        row.setTitle(title);
        row.setTime(time);
        row.state = state;
        rows.add(row);
    }

    /** Page 0: all entries of the section (rebuilt unless selectedOnly); the text holds the selected ones, or all. */
    public StringBuilder buildLinks(boolean selectedOnly) {
        List<?> items = sectionItems();
        // With selectedOnly true the lists from the last full build are reused and only the text
        // is made, so a full build must have run first.
        if (!selectedOnly) {
            linkEntries.clear();
            linkUrls.clear();
            firstItems.clear();
            for (Object item : items) {
                linkEntries.add(item);
                linkUrls.add(urlOf(item));
                // Page 0 rows carry time 0 and never the marked state.
                addHost(firstItems, hostOf(urlOf(item)), titleOf(item), 0, stateOf(hostOf(urlOf(item)), false));
            }
        }
        return entriesText(linkEntries, selectedOnly);
    }

    /** Page 1: the section's entries whose host is blocked. */
    public StringBuilder buildBlocked(boolean selectedOnly) {
        if (!selectedOnly) {
            blockedEntries.clear();
            blockedTitles.clear();
            blockedUrls.clear();
            blockedDates.clear();
            secondItems.clear();
            for (Object item : sectionItems()) {
                String url = urlOf(item), host = hostOf(url);
                if (!isBlockedHost(host)) continue;
                // Speed dials have no time, so their blocked rows get 0, which rowText reads as
                // "no date".
                long time = item instanceof LinkItem ? ((LinkItem) item).time : 0;
                blockedEntries.add(item);
                blockedTitles.add(titleOf(item));
                blockedUrls.add(url);
                blockedDates.add(time);
                addHost(secondItems, host, titleOf(item), time, stateOf(host, true));
            }
        }
        return entriesText(blockedEntries, selectedOnly);
    }

    private static StringBuilder entriesText(List<Object> entries, boolean selectedOnly) {
        boolean any = false;
        // Finds whether anything is selected; if nothing is, the text includes all entries even
        // when selectedOnly is true.
        for (Object item : entries) any |= isSelected(item);
        StringBuilder text = new StringBuilder();
        for (Object item : entries) {
            // Each entry gives two lines, title then URL; with two of five entries checked only
            // those two appear, with none checked all five.
            if (!selectedOnly || !any || isSelected(item)) text.append(titleOf(item)).append('\n').append(urlOf(item)).append('\n');
        }
        return text;
    }

    public void setControlsEnabled(boolean enabled) {
        linksButton.setEnabled(enabled);
        blockedButton.setEnabled(enabled);
        selectAllBox.setEnabled(enabled);
    }

    /** The pager is shown once the lists are built. */
    public void setListsReady(boolean listsReady) {
        // INVISIBLE rather than GONE keeps the pager's layout space while it is hidden.
        viewPager.setVisibility(listsReady ? View.VISIBLE : View.INVISIBLE);
    }

    public void refreshMenu(boolean enabled) {
        menuButton.setEnabled(enabled);
    }

    /** Selection mode of the opened section: the select-all bar and its "[selected/total]" text. */
    private void startSelection() {
        // Exactly one of the three flags is set, matching the opened section.
        speedDialSelection = launchMode == 0;
        listSelection = launchMode == 1;
        historySelection = launchMode == 2;
        selectionBar.setVisibility(View.VISIBLE);
    }

    /** Asks, then removes the AD_HOST1 entries inside host (SaveAdHostsTask). */
    public void unblock(String host, boolean firstTab) {
        // The removal runs on a background thread only after confirmation; firstTab tells
        // SaveAdHostsTask which page the request came from.
        new AlertDialog.Builder(this).setMessage(getString(R.string.links_unblock_host, host))
                .setPositiveButton(R.string.links_unblock, (d, which) -> new Thread(new SaveAdHostsTask(this, host, handler, firstTab)).start())
                .setNegativeButton(R.string.links_cancel, new LinkListDismissListener(this)).show();
    }

    /** The search field narrows both pages to the hosts containing the query. */
    private void filterHosts(String query) {
        // Ignored until ready is set, since the host lists are not built before then.
        if (!ready) return;
        firstShown.clear();
        secondShown.clear();
        for (HostEntry row : firstItems) if (row.host.contains(query)) firstShown.add(row);
        for (HostEntry row : secondItems) if (row.host.contains(query)) secondShown.add(row);
        int page = viewPager.getCurrentItem();
        // A new adapter is made on every change because the pager titles embed the shown/total
        // counts, e.g. "Links 3/10"; the current page is saved first and restored after
        // setAdapter.
        pagerAdapter = new LinksPagerAdapter(firstShown, secondShown, firstItems, secondItems, firstLabel, secondLabel);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(page);
    }

    /** The two pages (0 links, 1 blocked), each a list. */
    public class LinksPagerAdapter extends PagerAdapter {
        /**
         * Index 0 is the links page, index 1 the blocked page; in host mode both hold HostEntry
         * rows.
         */
        private final List<?>[] rows;
        private final String[] titles;
        private final boolean hostRows;
        /**
         * Set only by the entries constructor; host mode never reads them because rowText returns
         * early for host rows.
         */
        private List<String> blockedTitles, blockedUrls, linkUrls;
        private List<Long> blockedDates;

        /** The entries of both pages (LinkListLoader). */
        public LinksPagerAdapter(List<Object> blockedEntries, List<String> blockedTitles, List<String> blockedUrls,
                                 List<Long> blockedDates, List<Object> linkEntries, List<String> linkUrls) {
            // Entries mode: page 0 shows the section entries with their URLs, page 1 the blocked
            // entries with title, URL and date.
            rows = new List<?>[]{linkEntries, blockedEntries};
            titles = new String[]{firstLabel, secondLabel};
            hostRows = false;
            this.blockedTitles = blockedTitles;
            this.blockedUrls = blockedUrls;
            this.blockedDates = blockedDates;
            this.linkUrls = linkUrls;
        }

        /** The host rows of both pages, shown ones of all (SaveAdHostsTask, the search field). */
        public LinksPagerAdapter(List<HostEntry> firstShown, List<HostEntry> secondShown, List<HostEntry> firstItems,
                                 List<HostEntry> secondItems, String firstLabel, String secondLabel) {
            rows = new List<?>[]{firstShown, secondShown};
            // Titles end in shown/total counts taken when the adapter is built; they do not follow
            // later changes to the lists.
            titles = new String[]{firstLabel + " " + firstShown.size() + "/" + firstItems.size(),
                    secondLabel + " " + secondShown.size() + "/" + secondItems.size()};
            hostRows = true;
        }

        private String rowText(int page, int i) {
            if (hostRows) {
                HostEntry row = (HostEntry) rows[page].get(i);
                // Indexed by state code; slot 0 is never read because state 0 adds no suffix, and
                // state 3 shows both the saved and the marked labels.
                int[] names = {0, R.string.links_state_marked, R.string.links_state_saved, R.string.links_state_saved, R.string.links_state_blocked};
                return row.host + (row.state > 0 ? " (" + getString(names[row.state]) + (row.state == 3 ? ", " + getString(names[1]) : "") + ")" : "");
            }
            if (page == 0) {
                Object item = rows[0].get(i);
                // Selected entries get a ballot-box-with-check prefix; the URL comes from linkUrls
                // at the same index.
                return (isSelected(item) ? "\u2611 " : "") + titleOf(item) + "\n" + linkUrls.get(i);
            }
            String text = blockedTitles.get(i) + "\n" + blockedUrls.get(i);
            // A date is added only for times above 0, so speed dials and bookmarks with no stored
            // date show two lines.
            return blockedDates.get(i) > 0 ? text + "\n" + DateFormat.format("yyyy-MM-dd HH:mm", blockedDates.get(i)) : text;
        }

        private String hostAt(int page, int i) {
            // Entry rows have no stored host, so it is derived from the URL the same way
            // buildBlocked does.
            return hostRows ? ((HostEntry) rows[page].get(i)).host : hostOf(urlOf(rows[page].get(i)));
        }

        @Override
        public int getCount() {
            // Always two pages, even when one of them has no rows.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ListView itself as the page key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ListView whose adapter reads rows[position] live, so notifying
            // the adapter shows changes made to the same list.
            ListView listView = new ListView(container.getContext());
            BaseAdapter adapter = new BaseAdapter() {
                @Override public int getCount() { return rows[position].size(); }
                @Override public Object getItem(int i) { return rows[position].get(i); }
                @Override public long getItemId(int i) { return i; }
                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    // Recycled views are reused; the built-in one-line layout is a TextView, which
                    // the cast relies on.
                    TextView view = convertView != null ? (TextView) convertView : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                    view.setText(rowText(position, i));
                    return view;
                }
            };
            listView.setAdapter(adapter);
            // Only the links page in entries mode is kept in the field of the opened section, so
            // the selection code can refresh that list.
            if (position == 0 && !hostRows) {
                if (launchMode == 0) speedDialAdapter = adapter;
                else if (launchMode == 1) listAdapter = adapter;
                else historyAdapter = adapter;
            }
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int i, long id) -> {
                String host = hostAt(position, i);
                // Host rows always offer unblocking; entry rows do so only when their host is
                // blocked, and taps on other entries do nothing.
                if (hostRows || isBlockedHost(host)) unblock(host, position == 0);
            });
            container.addView(listView);
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ListView that instantiateItem added, so the pager does not keep views
            // for pages no longer held.
            container.removeView((View) object);
        }
    }
}
