/*
 * Browses the Ifbrowser folder on external storage as a list, with sorting, search,
 * multi-selection, delete, rename, hide, audio and video playback, and an image slideshow. Every
 * load goes through reloadFiles, which rebuilds items from disk and then sorts them, inline for
 * name order or on a worker thread for date and size. onItemsSorted then copies items into
 * allItems, the audio playlist and shownItems, which GalleryAdapter displays. Search replaces
 * shownItems with its matches until closeSearch. Delete and rename run on worker threads under
 * pendingAction and operationState, and playback state is saved to the PlayingList preferences.
 */
package com.multitasking.ifbrowser;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.listeners.FileRenameTask;
import app.ui.listeners.GallaryClickListener;
import app.ui.listeners.GallaryContextMenuListener;
import app.ui.listeners.GallaryDeleteFilesTask;
import app.ui.listeners.GallaryHolder;
import app.ui.listeners.GallaryPlayPauseListener;
import app.ui.listeners.GallaryViewModeListener;
import app.ui.listeners.GalleryButtonListener;
import app.ui.listeners.GalleryClick;
import app.ui.listeners.GalleryItem;
import app.ui.listeners.GallerySortTask;
import app.ui.listeners.RefreshClickListener;
import app.ui.listeners.RenameFilesTask;
import app.ui.listeners.SearchToggleListener;
import app.ui.listeners.SortGalleryTask;
import app.ui.listeners.SortGalleryTask2;
import app.ui.listeners.SortGalleryTask22;
import app.ui.listeners.StopPlaybackClickListener;

/** The file gallery over the download folder: browse, sort, search, select, delete, rename, hide, play. */
public class GallaryA extends Activity {

    /**
     * The handler on the main looper is passed to every worker task and drives the slideshow
     * timing; onDestroy drops all its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // ---- lists ----
    public List<GalleryItem> items = new ArrayList<>();
    /**
     * A copy of items taken after each sort; refreshViews deletes removed paths from it.
     */
    public List<GalleryItem> allItems = new ArrayList<>();
    /**
     * The only list the adapter reads: all of items in browse mode (viewMode 0), or the search
     * matches (viewMode 1).
     */
    public List<GalleryItem> shownItems = new ArrayList<>();
    /**
     * Paths that a removal pass took away; refreshViews drops them from allItems, pathList and the
     * playlist.
     */
    public List<String> removedPaths = new ArrayList<>();
    /**
     * Paths of the selected shown items, rebuilt by refreshViews; rename acts only when it holds
     * exactly one.
     */
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Every item path in the current folder, each ended by a newline, rebuilt by reloadFiles.
     */
    public String pathList = "";
    public int itemCount;
    /**
     * The sum of item sizes in bytes, with folders counted at their recursive size.
     */
    public long totalSize;
    public String totalSizeText = "";
    public boolean itemsRemoved, deleting, busy, reloadRequested, userTriggered, showHidden;
    /**
     * performAction ignores every action while pendingAction or operationState is non-zero;
     * viewMode 0 is browsing and 1 is showing search results.
     */
    public int pendingAction, operationState, viewMode;
    public BaseAdapter adapter;

    // ---- folders ----
    public String rootPath = "", currentPath = "", currentFolder = "", openedFolder = "", lastPath = "";
    /**
     * Roots of up to two memory cards, taken from the app's external files dirs; they stay empty
     * when no card is found.
     */
    public String cardPath = "", secondCardPath = "";
    public boolean pathRestored, directFileAccess = true;
    public DocumentFile treeDocument;

    // ---- views ----
    public TextView statusText, pathView;
    public ListView listView;
    public View searchLayout, browseLayout, optionsRow, selectionBar, progressLayout, cancelButton, menuButton;
    public View playerBar, playerButton;
    public ImageView playPauseButton, imageViewer;
    public TextView playerTitle;
    public ProgressBar progressBar;
    public Animator progressAnimator;
    public CompoundButton nameSortButton, altSortButton, extraSortButton, orderButton;

    // ---- sort ----
    public String sortMode = "NameAs";
    /**
     * 1 is ascending and 2 descending, kept in step with sortMode NameAs and NameDe.
     */
    public int nameSortOrder = 1;

    // ---- search ----
    public boolean searchActive, skipNextAction;
    public RelativeLayout topBar, searchBar;
    public EditText searchInput;
    public ImageView clearButton;
    public Spinner searchSpinner;
    public ArrayAdapter<CharSequence> searchAdapter;
    /**
     * 1 matches name endings under the current folder, 2 matches substrings under the root given
     * to startSearch, 3 matches substrings under the first card, and any other value searches the
     * current folder.
     */
    public int searchType = 2;
    public String searchRoot = "", searchQuery = "";

    // ---- selection, rename, hide ----
    public boolean selectMode, selectionBarShown, madeHidden, renameResult;
    /**
     * selectedCount counts the selected shown items and checkedCount only the selected folders;
     * selectedIndex is the renamed item's index in items.
     */
    public int selectedCount, checkedCount, selectedIndex = -1;
    public String renameFromPath = "", renameToPath = "", currentName = "", openedName = "", openedPath = "";
    public boolean renameTypeChanged, renameSucceeded, renameIsDirectory;
    public GalleryItem openedItem;

    // ---- player and slideshow ----
    public MediaPlayer mediaPlayer;
    /**
     * playState 1 is playing and 2 paused or stopped, and applyPlayState acts only when it is 3.
     * playingIndex is playingPath's position in the audio playlist, or -1.
     */
    public int playState, playingIndex = -1, playPosition, playDuration, loopMode = 1;
    public String playingPath = "";
    /**
     * Parallel lists of the current folder's audio files in sorted order; index k of one matches
     * index k of the other.
     */
    public List<String> playlistNames = new ArrayList<>();
    public List<String> playlistPaths = new ArrayList<>();
    public boolean slideshowMode, slideshowRunning;
    /**
     * The position of the shown slide among the image items of shownItems.
     */
    public int slideIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallarya);
        // An optional bundle extra supplies bottom padding for the root layout; without it no
        // padding is set.
        Bundle bottom = getIntent().getBundleExtra("BottomPixA");
        if (bottom != null) findViewById(R.id.gRoot).setPadding(0, 0, 0, bottom.getInt("BottomPix", 0));

        statusText = findViewById(R.id.gStatus);
        pathView = findViewById(R.id.gPath);
        listView = findViewById(R.id.gList);
        searchLayout = findViewById(R.id.Ltop2);
        browseLayout = findViewById(R.id.gBrowse);
        optionsRow = findViewById(R.id.gOptions);
        selectionBar = findViewById(R.id.gSelBar);
        progressLayout = findViewById(R.id.gProgressLay);
        progressBar = findViewById(R.id.gProgress);
        cancelButton = findViewById(R.id.gCancel);
        menuButton = findViewById(R.id.gMenu);
        playerBar = findViewById(R.id.gPlayerBar);
        playerButton = findViewById(R.id.gPlayerBtn);
        playPauseButton = findViewById(R.id.gPlayPause);
        playerTitle = findViewById(R.id.gPlayTitle);
        imageViewer = findViewById(R.id.gViewer);
        nameSortButton = findViewById(R.id.gSortName);
        altSortButton = findViewById(R.id.gSortDate);
        extraSortButton = findViewById(R.id.gSortSize);
        orderButton = findViewById(R.id.gOrder);

        // Download folder and memory cards.
        rootPath = Environment.getExternalStorageDirectory() + "/Ifbrowser";
        // Creates the folder and any missing parents so the first listing has a folder to open.
        new File(rootPath).mkdirs();
        // Entry 0 is primary storage, so the loop starts at 1 and takes at most two more volumes;
        // null entries, for volumes that are not available, are skipped.
        File[] dirs = getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length && i < 3; i++) {
            if (dirs[i] == null) continue;
            String p = dirs[i].getPath();
            // The card root is the part before /Android/, e.g. /storage/sd1/Android/data/pkg/files
            // gives /storage/sd1.
            String card = p.contains("/Android/") ? p.substring(0, p.indexOf("/Android/")) : p;
            if (i == 1) cardPath = card; else secondCardPath = card;
        }
        // setFolder writes to pathView, so it must run after the views are found.
        setFolder(rootPath);

        // The adapter must exist before reloadFiles, because every sort ends in
        // notifyDataSetChanged on it.
        adapter = new GalleryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index shownItems, the list the adapter shows, not items.
                onItemTapped(shownItems.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press enters select mode and toggles that row; after that, taps keep
                // toggling until the selection is empty again.
                selectMode = true;
                toggleSelected(shownItems.get(position));
                return true;
            }
        });

        // Refresh: the refresh icon, the home icon, the path bar (one folder up) and the status line.
        findViewById(R.id.gRefresh).setOnClickListener(new RefreshClickListener(this));
        findViewById(R.id.gHome).setOnClickListener(new GalleryClick(this));
        pathView.setOnClickListener(new GallaryClickListener(this));
        statusText.setOnClickListener(new GalleryButtonListener(this));
        menuButton.setOnClickListener(new GallaryContextMenuListener(this));
        // The delete cannot be stopped: its close button only hides the progress row.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.gSearch).setOnClickListener(new SearchToggleListener(this));

        // Sort buttons.
        nameSortButton.setOnClickListener(new GallaryViewModeListener(this));
        altSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // busy blocks a second sort while a worker-thread sort runs.
                if (busy) return;
                markSortButtons("Date");
                saveSortMode(GallaryA.this, "Date");
                // busy stays set until onItemsSorted clears it.
                busy = true;
                new Thread(new SortGalleryTask(GallaryA.this, handler)).start();
            }
        });
        extraSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) return;
                // The size button keeps a descending size order, and starts ascending when coming
                // from any other mode.
                sortBySize(sortMode.equals("SizeDe") ? "SizeDe" : "SizeAs");
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) return;
                // Flips whichever order is active: SizeAs and SizeDe swap, and otherwise
                // nameSortOrder toggles, e.g. from NameAs to NameDe with a descending sort.
                if (sortMode.startsWith("Size")) {
                    sortBySize(sortMode.equals("SizeAs") ? "SizeDe" : "SizeAs");
                } else {
                    nameSortOrder = nameSortOrder == 1 ? 2 : 1;
                    saveSortMode(GallaryA.this, nameSortOrder == 1 ? "NameAs" : "NameDe");
                    if (nameSortOrder == 1) sortByNameAscending(GallaryA.this); else sortByNameDescending(GallaryA.this);
                }
            }
        });

        // Selection bar.
        findViewById(R.id.gSelDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { performAction(GallaryA.this, 3); }
        });
        findViewById(R.id.gSelHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { performAction(GallaryA.this, 4); }
        });
        findViewById(R.id.gSelClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hideSelectionBar(); }
        });

        // Player bar.
        playPauseButton.setOnClickListener(new GallaryPlayPauseListener(this));
        findViewById(R.id.gStop).setOnClickListener(new StopPlaybackClickListener(this));
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows or hides the player bar; playback is not touched.
                playerBar.setVisibility(playerBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Restores the last played file as paused at its saved position without opening it;
        // loopMode defaults to 1.
        SharedPreferences playing = getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
        loopMode = playing.getInt("islooping", 1);
        playingPath = playing.getString("playingpath", "");
        if (!playingPath.isEmpty()) {
            playPosition = playing.getInt("progressMedia", 0);
            playState = 2;
            playerTitle.setText(new File(playingPath).getName());
            playPauseButton.setImageResource(R.drawable.ic_play_main);
            playerBar.setVisibility(View.VISIBLE);
            playerButton.setVisibility(View.VISIBLE);
        }

        // Saved sort mode, then the first load.
        sortMode = getSharedPreferences("GallerySort", Context.MODE_PRIVATE).getString("sortmode", "NameAs");
        // nameSortOrder is derived from the saved mode so that the order button and the name sort
        // agree.
        nameSortOrder = sortMode.equals("NameDe") ? 2 : 1;
        markSortButtons(sortMode);
        // The first load; the restored sort mode is applied inside reloadFiles.
        reloadFiles();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving only when a player exists means the position comes from the live player.
        if (mediaPlayer != null) savePlayingList();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the slideshow steps and any other queued messages
        // once the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes search, then the slideshow, and only then leaves the activity.
        if (searchActive) closeSearch();
        else if (slideshowMode) endSlideshow();
        else super.onBackPressed();
    }

    // ---- browse and refresh ----

    private void setFolder(String path) {
        // currentPath has no trailing slash and currentFolder has one. For example, rootPath +
        // "/Music" sets openedFolder and lastPath to that folder, while at the root openedFolder
        // is empty and lastPath keeps its old value.
        currentPath = path;
        currentFolder = path + "/";
        openedFolder = path.equals(rootPath) ? "" : currentFolder;
        if (!path.equals(rootPath)) lastPath = path;
        pathView.setText(path);
    }

    /** Lists the current folder again and sorts it by the saved mode. */
    public void reloadFiles() {
        // While a delete runs, a reload is dropped, not deferred.
        if (deleting) return;
        // A requested reload also clears the selection and leaves search first.
        if (reloadRequested) {
            reloadRequested = false;
            clearSelection();
            if (searchActive) closeSearch();
        }
        File dir = new File(currentPath);
        items.clear();
        pathList = "";
        totalSize = 0;
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Names starting with a dot count as hidden and are skipped unless showHidden is
                // on.
                if (!showHidden && f.getName().startsWith(".")) continue;
                GalleryItem item;
                // Folders get a trailing slash in their path, type -1 and their recursive size;
                // the rest of the class tells folders from files by that slash.
                if (f.isDirectory()) item = new GalleryItem(f.getName(), f.getPath() + "/", folderSize(f), -1);
                else item = new GalleryItem(f.getName(), f.getPath(), f.length(), MainActivity.getFileType(f.getPath().toLowerCase()));
                items.add(item);
                pathList += item.path + "\n";
                totalSize += item.size;
            }
        }
        itemCount = items.size();
        // Direct file access is off inside the first card's tree, and always on when no card was
        // found.
        directFileAccess = cardPath.isEmpty() || !currentPath.startsWith(cardPath);
        treeDocument = DocumentFile.fromFile(dir);
        // A reload always returns to browse mode.
        viewMode = 0;
        // The saved sortMode picks the sort; any mode other than Date, SizeAs or SizeDe falls back
        // to the name order in nameSortOrder.
        if (sortMode.equals("Date")) { busy = true; new Thread(new GallerySortTask(this, handler)).start(); }
        else if (sortMode.equals("SizeAs")) { busy = true; new Thread(new SortGalleryTask2(this, handler)).start(); }
        else if (sortMode.equals("SizeDe")) { busy = true; new Thread(new SortGalleryTask22(this, handler)).start(); }
        else if (nameSortOrder == 1) sortByNameAscending(this);
        else sortByNameDescending(this);
    }

    /**
     * Sums file lengths under dir recursively; a folder that cannot be listed adds 0.
     */
    private static long folderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) size += f.isDirectory() ? folderSize(f) : f.length();
        return size;
    }

    /** Home: back to the download folder and reload. */
    public static void refreshGallery(GallaryA g) {
        g.setFolder(g.rootPath);
        g.reloadFiles();
    }

    /** The path bar: one folder up (at the download folder, a plain reload). */
    public void handleClick() {
        // The parent of the root's Music subfolder is the root; the root check keeps the path bar
        // from climbing above the download folder.
        if (!currentPath.equals(rootPath)) setFolder(new File(currentPath).getParent());
        reloadFiles();
    }

    /** 1 reload, 2 select all, 3 delete, 4 hide/unhide, 5 rename, 6 show/hide hidden files. */
    public static void performAction(final GallaryA g, int action) {
        // Every action is ignored while a delete or rename is pending.
        if (g.pendingAction != 0 || g.operationState != 0) return;
        if (action == 1) {
            g.reloadFiles();
            // userTriggered also scrolls the list back to the top, once.
            if (g.userTriggered) { g.userTriggered = false; g.listView.setSelection(0); }
        } else if (action == 2) {
            g.selectMode = true;
            // Select all marks only shownItems, so during a search it selects just the matches.
            for (GalleryItem item : g.shownItems) item.selected = true;
            g.refreshViews();
        } else if (action == 3) {
            new AlertDialog.Builder(g).setMessage(R.string.gal_deleteask)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { g.startDelete(); }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else if (action == 4) {
            g.selectionBar.setVisibility(View.GONE);
            g.selectionBarShown = false;
            g.selectedPaths.clear();
            new Thread(new RenameFilesTask(g, g.items.size(), g.handler)).start();
        } else if (action == 5 && g.selectedPaths.size() == 1) {
            final GalleryItem item = findItem(g.shownItems, g.selectedPaths.get(0));
            // The selected path may no longer be in shownItems; then nothing happens.
            if (item == null) return;
            final EditText input = new EditText(g);
            input.setText(item.name);
            new AlertDialog.Builder(g).setTitle(R.string.gal_rename).setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { g.startRename(item, input.getText().toString()); }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else if (action == 6) {
            // Toggling hidden files reloads the folder so the dot-names appear or vanish.
            g.showHidden = !g.showHidden;
            g.reloadFiles();
        }
    }

    /** The edit menu of the top bar. */
    public void openContextMenuEdit(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();
        // Item ids equal the performAction codes, so the click handler passes getItemId straight
        // through.
        menu.add(0, 1, 1, R.string.gal_refresh);
        menu.add(0, 2, 2, R.string.gal_selectall);
        menu.add(0, 3, 3, R.string.gal_delete);
        menu.add(0, 4, 4, R.string.gal_hide);
        menu.add(0, 5, 5, R.string.gal_rename);
        // The check mark reflects the current showHidden setting each time the menu is built.
        menu.add(0, 6, 6, R.string.gal_showhidden).setCheckable(true).setChecked(showHidden);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                performAction(GallaryA.this, item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    private void setStatus() {
        totalSizeText = MainActivity.formatSize(totalSize);
        // In browse mode the line shows the item count and the formatted total size in brackets;
        // in search mode it shows the number of matches.
        if (viewMode <= 0) statusText.setText(getString(R.string.toast5) + " " + itemCount + " [" + totalSizeText + "]");
        else statusText.setText(shownItems.size() + " " + getString(R.string.items));
    }

    /** After a removal pass: drops the removed paths from the other lists and recounts the selection. */
    public void refreshViews() {
        // Removed paths are matched exactly, and folder paths end in a slash, so they match their
        // own entries.
        for (String p : removedPaths) {
            // Walking backwards lets remove(i) run without shifting indexes that are still to be
            // visited.
            for (int i = allItems.size() - 1; i >= 0; i--) if (allItems.get(i).path.equals(p)) allItems.remove(i);
            // Each pathList entry ends in a newline, so removing path plus newline drops exactly
            // that entry.
            pathList = pathList.replace(p + "\n", "");
            int k = playlistPaths.indexOf(p);
            // Removing the same index from both lists keeps names and paths aligned.
            if (k >= 0) { playlistPaths.remove(k); playlistNames.remove(k); }
        }
        // The selection is counted again from scratch, from the selected flags in shownItems.
        selectedPaths.clear();
        checkedCount = 0;
        for (GalleryItem item : shownItems) {
            if (!item.selected) continue;
            selectedPaths.add(item.path);
            if (item.path.endsWith("/")) checkedCount++;
        }
        selectedCount = selectedPaths.size();
        // The bar appears with the first selection; when the count falls to zero, a shown bar
        // hides and select mode ends.
        if (selectedCount > 0) { selectionBar.setVisibility(View.VISIBLE); selectionBarShown = true; }
        else if (selectionBarShown) { selectionBar.setVisibility(View.GONE); selectionBarShown = false; selectMode = false; }
        adapter.notifyDataSetChanged();
    }

    /** Called on the worker thread when the opened subfolder was the one being listed. */
    public static void onFolderRemoved(final GallaryA g) {
        // Only the existence check runs on the worker thread and the refresh is posted to the UI
        // thread; if the opened folder is gone, the gallery returns to the download folder.
        if (!new File(g.openedFolder).exists()) {
            g.runOnUiThread(new Runnable() {
                @Override
                public void run() { refreshGallery(g); }
            });
        }
    }

    private void onItemTapped(GalleryItem item) {
        // In select mode a tap toggles the row instead of opening it.
        if (selectMode) { toggleSelected(item); return; }
        // A folder opens without its trailing slash; audio and video go to the player, images to
        // the slideshow, and other files do nothing.
        if (item.path.endsWith("/")) { setFolder(item.path.substring(0, item.path.length() - 1)); reloadFiles(); }
        else if (MainActivity.isAudioFile(item.name) || MainActivity.isVideoFile(item.name)) playItem(item);
        else if (MainActivity.isImageFile(item.name)) showImage(item);
    }

    private static GalleryItem findItem(List<GalleryItem> list, String path) {
        for (GalleryItem item : list) if (item.path.equals(path)) return item;
        return null;
    }

    // ---- sort ----

    private void markSortButtons(String mode) {
        nameSortButton.setChecked(mode.startsWith("Name"));
        altSortButton.setChecked(mode.equals("Date"));
        extraSortButton.setChecked(mode.startsWith("Size"));
        // The order button is hidden in Date mode.
        orderButton.setVisibility(mode.equals("Date") ? View.GONE : View.VISIBLE);
    }

    private void sortBySize(String mode) {
        markSortButtons(mode);
        saveSortMode(this, mode);
        busy = true;
        // Each size direction has its own worker task, both started with busy set.
        if (mode.equals("SizeAs")) new Thread(new SortGalleryTask2(this, handler)).start();
        else new Thread(new SortGalleryTask22(this, handler)).start();
    }

    public static void saveSortMode(GallaryA g, String mode) {
        g.sortMode = mode;
        // The in-memory sortMode changes first, so reads see it at once, while apply writes the
        // preference in the background.
        g.getSharedPreferences("GallerySort", Context.MODE_PRIVATE).edit().putString("sortmode", mode).apply();
    }

    /**
     * Compares names ignoring case.
     */
    private static final Comparator<GalleryItem> BY_NAME = new Comparator<GalleryItem>() {
        @Override
        public int compare(GalleryItem a, GalleryItem b) { return a.name.compareToIgnoreCase(b.name); }
    };

    public static void sortByNameAscending(GallaryA g) {
        g.nameSortOrder = 1;
        Collections.sort(g.items, BY_NAME);
        onItemsSorted(g);
    }

    public static void sortByNameDescending(GallaryA g) {
        g.nameSortOrder = 2;
        // Collections.sort is stable, so names that are equal ignoring case keep their listing
        // order in both directions.
        Collections.sort(g.items, Collections.reverseOrder(BY_NAME));
        onItemsSorted(g);
    }

    /** After any sort: the lists follow the new order and the view is refreshed. */
    public static void onItemsSorted(GallaryA g) {
        g.busy = false;
        // allItems is a new copy, so later changes to items do not reach it.
        g.allItems = new ArrayList<>(g.items);
        g.playlistNames.clear();
        g.playlistPaths.clear();
        for (GalleryItem item : g.items) {
            // Only audio files enter the playlist, in sorted order; video files can play but are
            // never part of it.
            if (!item.path.endsWith("/") && MainActivity.isAudioFile(item.name)) { g.playlistNames.add(item.name); g.playlistPaths.add(item.path); }
        }
        // Finds the playing file again in the new order, or -1 when it is not in this folder.
        g.playingIndex = g.playlistPaths.indexOf(g.playingPath);
        // During search shownItems keeps its matches, and the sort only reorders items.
        if (g.viewMode <= 0) { g.shownItems.clear(); g.shownItems.addAll(g.items); }
        g.adapter.notifyDataSetChanged();
        g.setStatus();
    }

    public static boolean hasTypeChanged(GallaryA g, String from, String to) {
        // True when the lower-cased old and new names map to different file types.
        return MainActivity.getFileType(from.toLowerCase()) != MainActivity.getFileType(to.toLowerCase());
    }

    // ---- search ----

    /** Lists the files under the chosen place whose names match the search field. */
    public static void startSearch(GallaryA g, String root) {
        // The query is trimmed and lower-cased; an empty query restores the folder listing instead
        // of searching.
        g.searchQuery = g.searchInput.getText().toString().trim().toLowerCase();
        g.shownItems.clear();
        if (g.searchQuery.isEmpty()) {
            g.viewMode = 0;
            g.shownItems.addAll(g.items);
        } else {
            // searchType picks the base folder: 3 the first card, 2 the given root, and anything
            // else the current folder.
            String base = g.searchType == 3 ? g.cardPath : g.searchType == 2 ? root : g.currentPath;
            g.viewMode = 1;
            // searchFiles walks the whole tree recursively on the calling thread.
            g.searchFiles(new File(base));
            g.clearButton.setVisibility(View.VISIBLE);
        }
        g.adapter.notifyDataSetChanged();
        g.setStatus();
    }

    private void searchFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (!showHidden && name.startsWith(".")) continue;
            // Folders are only descended into; their own names are never matched.
            if (f.isDirectory()) { searchFiles(f); continue; }
            String lower = name.toLowerCase();
            // Type 1 matches the query as a name ending, e.g. ".mp3" finds song.mp3; other types
            // match it anywhere in the name, e.g. "son" finds song.mp3.
            if (searchType == 1 ? lower.endsWith(searchQuery) : lower.contains(searchQuery)) {
                // A file already in items reuses its GalleryItem and keeps its selected flag; any
                // other file gets a new item.
                GalleryItem item = findItem(items, f.getPath());
                shownItems.add(item != null ? item : new GalleryItem(name, f.getPath(), f.length(), MainActivity.getFileType(lower)));
            }
        }
    }

    private void closeSearch() {
        searchActive = false;
        searchLayout.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        findViewById(R.id.gaps0).setVisibility(View.GONE);
        findViewById(R.id.gaps1).setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        browseLayout.setVisibility(View.VISIBLE);
        searchQuery = "";
        viewMode = 0;
        // With pathRestored set, closing search returns to the download folder with a reload;
        // otherwise the current listing is shown again without one.
        if (pathRestored) { pathRestored = false; setFolder(rootPath); reloadFiles(); return; }
        shownItems.clear();
        shownItems.addAll(items);
        adapter.notifyDataSetChanged();
        setStatus();
    }

    // ---- selection, delete, rename ----

    private void toggleSelected(GalleryItem item) {
        item.selected = !item.selected;
        refreshViews();
    }

    private void clearSelection() {
        // Both lists are cleared because search results can hold items that are not in items.
        for (GalleryItem item : shownItems) item.selected = false;
        for (GalleryItem item : items) item.selected = false;
        selectedPaths.clear();
        selectedCount = 0;
        checkedCount = 0;
        selectMode = false;
    }

    public void hideSelectionBar() {
        clearSelection();
        selectionBar.setVisibility(View.GONE);
        selectionBarShown = false;
        adapter.notifyDataSetChanged();
    }

    private void startDelete() {
        // deleting blocks reloads and pendingAction 3 blocks every other action while the worker
        // runs.
        deleting = true;
        pendingAction = 3;
        progressLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);
        // An endless sweep from 0 to 100 each second, showing activity rather than real progress.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) { progressBar.setProgress((Integer) a.getAnimatedValue()); }
        });
        progressAnimator = animator;
        animator.start();
        new Thread(new GallaryDeleteFilesTask(this, "", handler)).start();
    }

    private void startRename(GalleryItem item, String newName) {
        boolean dir = item.path.endsWith("/");
        String parent = new File(item.path).getParent();
        renameFromPath = item.path;
        // For example, folder /x/Music/ renamed to Songs gives /x/Songs/, and file /x/a.mp3
        // renamed to b.mp3 gives /x/b.mp3.
        renameToPath = parent + "/" + newName + (dir ? "/" : "");
        currentName = item.name;
        // GalleryItem keeps the default equals, so this is an identity lookup; it gives -1 for a
        // search result that is not in items.
        selectedIndex = items.indexOf(item);
        item.selected = false;
        selectedPaths.clear();
        selectMode = false;
        // performAction ignores every action while operationState stays at 1.
        operationState = 1;
        new Thread(new FileRenameTask(new GallaryHolder(this), newName, handler)).start();
    }

    // ---- player and slideshow ----

    private void playItem(GalleryItem item) {
        // Any earlier player is released first, so only one MediaPlayer exists at a time.
        if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
        playingPath = item.path;
        // Video files are not in the playlist, so they get -1 and playback stops when they end.
        playingIndex = playlistPaths.indexOf(item.path);
        openedItem = item;
        openedName = item.name;
        openedPath = item.path;
        playPosition = 0;
        startPlayback();
    }

    /** Resumes the paused player, or opens playingPath from playPosition. */
    public void startPlayback() {
        try {
            // A null player means a fresh start: prepare blocks until the file is ready, and the
            // saved position is restored before start.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(playingPath);
                mediaPlayer.prepare();
                if (playPosition > 0) mediaPlayer.seekTo(playPosition);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) { onTrackEnded(); }
                });
            }
            mediaPlayer.start();
            playDuration = mediaPlayer.getDuration();
            playState = 1;
            playerTitle.setText(new File(playingPath).getName());
            playPauseButton.setImageResource(R.drawable.ic_pause_main);
            playerBar.setVisibility(View.VISIBLE);
            playerButton.setVisibility(View.VISIBLE);
            // Saving on every start keeps the preferences in step with the file now playing.
            savePlayingList();
        } catch (Exception e) {
            // Any failure, e.g. a missing or unplayable file, leaves the state as paused.
            playState = 2;
        }
    }

    private void onTrackEnded() {
        // Moves on only while a next audio file exists in the playlist; at the end, or for a file
        // outside the playlist, playback stops with the position reset to 0.
        if (playingIndex >= 0 && playingIndex + 1 < playlistPaths.size()) {
            mediaPlayer.release();
            mediaPlayer = null;
            playingIndex++;
            playingPath = playlistPaths.get(playingIndex);
            openedName = playlistNames.get(playingIndex);
            openedPath = playingPath;
            playPosition = 0;
            startPlayback();
        } else {
            playState = 2;
            playPosition = 0;
            playPauseButton.setImageResource(R.drawable.ic_play_main);
        }
    }

    /** Saves the playlist and the playing file where Pages and MainActivity read them back. */
    public void savePlayingList() {
        SharedPreferences.Editor ed = getSharedPreferences("PlayingList", Context.MODE_PRIVATE).edit();
        // Clearing first keeps no stale keys from a longer earlier playlist; the keys written are
        // ppath0 to ppath(n-1) plus Nfile = n.
        ed.clear();
        for (int i = 0; i < playlistPaths.size(); i++) ed.putString("ppath" + i, playlistPaths.get(i));
        ed.putInt("Nfile", playlistPaths.size());
        // The live position is read from the player when one exists; otherwise the stored
        // playPosition is saved.
        if (mediaPlayer != null) playPosition = mediaPlayer.getCurrentPosition();
        ed.putString("playingpath", playingPath);
        ed.putInt("progressMedia", playPosition);
        // The seekbar percent is computed in long so the multiplication cannot overflow an int,
        // e.g. 30000 ms of 120000 ms gives 25.
        ed.putInt("progressSeekbar", playDuration > 0 ? (int) (playPosition * 100L / playDuration) : 0);
        ed.putBoolean("isplaying", true);
        // Any state but 1 saves as paused, including a failed start.
        ed.putBoolean("mispause", playState != 1);
        ed.putInt("islooping", loopMode);
        // commit writes synchronously, so the data is stored before onPause returns.
        ed.commit();
    }

    private final Runnable slideshowStep = new Runnable() {
        @Override
        public void run() {
            // Closing the player bar ends the slideshow at its next step.
            if (playerBar.getVisibility() != View.VISIBLE) { endSlideshow(); return; }
            List<GalleryItem> images = new ArrayList<>();
            // The image list is rebuilt on every step, so it follows changes to shownItems.
            for (GalleryItem item : shownItems) if (MainActivity.isImageFile(item.name)) images.add(item);
            if (images.isEmpty()) { endSlideshow(); return; }
            // The index wraps around, e.g. with 4 images index 3 goes back to 0, and the step then
            // posts itself again 3 seconds later.
            slideIndex = (slideIndex + 1) % images.size();
            showSlide(images.get(slideIndex));
            handler.postDelayed(this, 3000);
        }
    };

    private void showImage(GalleryItem item) {
        slideshowMode = true;
        slideshowRunning = true;
        slideIndex = 0;
        // slideIndex counts the images before the tapped item, e.g. tapping the third image gives
        // 2, so the first step shows the fourth image or wraps to the first.
        for (GalleryItem i : shownItems) {
            if (i == item) break;
            if (MainActivity.isImageFile(i.name)) slideIndex++;
        }
        showSlide(item);
        listView.setVisibility(View.GONE);
        imageViewer.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.ic_pause_main);
        playerBar.setVisibility(View.VISIBLE);
        // Removing the step before posting it keeps only one chain of steps running.
        handler.removeCallbacks(slideshowStep);
        handler.postDelayed(slideshowStep, 3000);
    }

    private void showSlide(GalleryItem item) {
        // decodeFile returns null for a file it cannot decode, which leaves the viewer blank.
        imageViewer.setImageBitmap(BitmapFactory.decodeFile(item.path));
        playerTitle.setText(item.name);
    }

    /** The slideshow's play/pause (state 3): stops or restarts stepping through the images. */
    public void applyPlayState() {
        // Outside state 3 the call does nothing.
        if (playState != 3) return;
        slideshowRunning = !slideshowRunning;
        handler.removeCallbacks(slideshowStep);
        if (slideshowRunning) handler.postDelayed(slideshowStep, 3000);
        playPauseButton.setImageResource(slideshowRunning ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
    }

    private void endSlideshow() {
        handler.removeCallbacks(slideshowStep);
        slideshowMode = false;
        slideshowRunning = false;
        imageViewer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // play/pause acts on the file again: it pauses a playing one and resumes a paused one
        playState = mediaPlayer != null && mediaPlayer.isPlaying() ? 1 : 2;
        playPauseButton.setImageResource(playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        // Without a player the bar hides; with one, the bar shows the playing file's name again
        // instead of the last slide's.
        if (mediaPlayer == null) playerBar.setVisibility(View.GONE);
        else playerTitle.setText(new File(playingPath).getName());
    }

    /**
     * Lists shownItems using row holders: a new row caches its child views in a GallaryHolder
     * stored as the view tag, and recycled rows read that holder back.
     */
    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() { return shownItems.size(); }

        @Override
        public Object getItem(int position) { return shownItems.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GallaryHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GallaryA.this).inflate(R.layout.gallery_row, parent, false);
                holder = new GallaryHolder(GallaryA.this);
                holder.name = convertView.findViewById(R.id.grName);
                holder.info = convertView.findViewById(R.id.grInfo);
                holder.icon = convertView.findViewById(R.id.grIcon);
                holder.check = convertView.findViewById(R.id.grCheck);
                convertView.setTag(holder);
            } else {
                holder = (GallaryHolder) convertView.getTag();
            }
            GalleryItem item = shownItems.get(position);
            holder.name.setText(item.name);
            holder.info.setText(MainActivity.formatSize(item.size));
            // Paths ending in a slash get the folder icon; files get one by audio, video, image or
            // other, in that order.
            int icon = item.path.endsWith("/") ? R.drawable.ic_bookmark : MainActivity.isAudioFile(item.name) ? R.drawable.ic_ms
                    : MainActivity.isVideoFile(item.name) ? R.drawable.ic_mv : MainActivity.isImageFile(item.name) ? R.drawable.ic_mg : R.drawable.ic_mt;
            holder.icon.setImageResource(icon);
            // Checkboxes show only in select mode, and each bind resets the checked state so
            // recycled rows never keep stale marks.
            holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            holder.check.setChecked(item.selected);
            return convertView;
        }
    }
}
