/*
 * Robolectric tests that drive the Pages activity from the stored data it reads at start (page
 * slots, back histories, the link to open, ad hosts, the download queue, the saved playlist)
 * through to the fields, views and preferences it leaves behind. Each test first writes
 * SharedPreferences, then launches the activity with start, which waits for PageStateLoader's
 * closing post. waitFor alternates real sleeps with idling the main looper, so worker threads can
 * finish and their posts then run. waitOffLooper polls without idling, for the one case where a
 * post must stay queued. Popup menus are driven through ShadowPopupMenu's latest menu, so every
 * menuItem call must follow the long click that opened that menu.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ui.listeners.PageStateLoader;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE; every call returns the same named file of the
        // application, so data the test writes is what the activity, and a later MainActivity,
        // reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Saves n pages as MainActivity does ("PageInfo" slots, "BkPage"+i histories). */
    private static void savePages(int n) {
        SharedPreferences.Editor e = prefs("PageInfo").edit();
        for (int i = 0; i < n; i++) {
            e.putString("PageUrl" + i, "http://127.0.0.1/p" + i).putString("PageTitle" + i, "T" + i);
            // Each page's back history lives in its own file, committed at once inside the loop;
            // the PageInfo editor is committed only after the loop, together with the count.
            prefs("BkPage" + i).edit().putString("BackwardHistory", "back" + i).commit();
        }
        e.putInt("totalpage", n).commit();
    }

    private static Pages start(int total, int current) throws Exception {
        // currpageNo counts from 1, so start(3, 2) makes the page at index 1 the current one;
        // setup() takes the activity through create, start, resume and its first layout.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Pages.class)
                .putExtra("totalpage", total).putExtra("currpageNo", current);
        Pages p = Robolectric.buildActivity(Pages.class, in).setup().get();
        // PageStateLoader (started in onCreate) sets linkPageIndex to -1 in the post that ends its work
        waitFor(() -> p.linkPageIndex == -1);
        return p;
    }

    /**
     * Each round sleeps 50 ms, idles 300 ms of looper time, then sleeps 10 ms more; after 300
     * rounds, roughly 18 s of real time, it fails the test with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for work on a worker thread without running the main looper, so nothing it posted runs yet. */
    private static void waitOffLooper(BooleanSupplier done) throws Exception {
        // Up to 3000 checks 10 ms apart, about 30 s; the main looper is never idled, so posts
        // queued by the worker stay pending.
        for (int i = 0; i < 3000; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void idle() throws Exception {
        // The short sleep lets worker threads reach their posts; idleFor then runs the main
        // looper's tasks and moves its clock 300 ms ahead, so posts delayed by up to that long,
        // such as a 200 ms one, also run.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static File file(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "music/" + name);
        f.getParentFile().mkdirs();
        // The file holds only 64 zero bytes; the player never decodes it.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[64]); }
        // The shadow player accepts only data sources it has media info for: 60000 ms of duration
        // and no preparation delay, so prepare finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    private static void menuItem(int id) {
        // The latest popup must be the one opened by the long click just before; the listener is
        // called directly with the item found by id, without any touch on the menu.
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(id));
    }

    private static View tile(Pages p, int i) {
        // A fresh view with no recycled view has its click and long-click listeners set for page
        // i, which counts from 0.
        return p.gridAdapter.getView(i, null, p.pageGrid);
    }

    // issue 7.1: the hand-over from MainActivity and PageStateLoader on its worker thread
    @Test
    public void openPagesLoadsPagesLinkAdHostsAndQueue() throws Exception {
        savePages(3);
        // The loader is expected to empty PagesLoad once it has used the link and the update flag;
        // the wait below relies on that.
        prefs("PagesLoad").edit().putString("LLINK", "http://127.0.0.1/link").putBoolean("needUpdateURLblock", true).commit();
        // the duplicate "ads.a" and the empty entry are mistakes the loader skips
        prefs("AD_HOST1").edit().putInt("Adhost1", 4).putString("Ads0", "ads.a").putString("Ads1", "")
                .putString("Ads2", "ads.b").putString("Ads3", "ads.a").commit();
        // Port 0 takes a free port. Each body is the request path, so /a.mp4 returns the 6 bytes
        // "/a.mp4"; the length checks on the saved files rely on this.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Queue keys count from 1. The second entry's name ends in .m3u8, which is what makes
        // isM3u8 true below.
        prefs("QtmUrls").edit().putInt("totalUrl", 2).putString("QueryUrl1", base + "/a.mp4").putString("QueryName1", "a.mp4")
                .putString("QueryUrl2", base + "/b.mp4").putString("QueryName2", "b.m3u8").commit();
        Pages p = start(3, 2);
        waitFor(() -> prefs("PagesLoad").getAll().isEmpty() && p.linkPageIndex == -1);
        // The last queued entry, QueryUrl2, becomes the current query, and QtmUrls is emptied
        // after reading.
        assertEquals(base + "/b.mp4", p.currentQueryUrl);
        assertTrue(p.isM3u8);
        assertTrue(prefs("QtmUrls").getAll().isEmpty());
        // the last entry downloads first, then the queued one
        File dir = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
        // Both files are saved under the names given in QtmUrls; the wait ends only once the queue
        // has stopped running, so the server is stopped after both fetches.
        waitFor(() -> new File(dir, "a.mp4").length() == 6 && !p.queueRunning);
        server.stop(0);
        assertEquals(6, new File(dir, "b.m3u8").length());
        assertTrue(p.queueUrls.isEmpty());
        assertEquals(3, p.pageCount);
        assertEquals(Arrays.asList("T0", "T1", "T2"), Arrays.asList(p.pageEntries.get(0).name, p.pageEntries.get(1).name, p.pageEntries.get(2).name));
        assertEquals("back2", p.pageBackStacks.get(2).toString());
        // Of the four stored hosts, the empty one and the second "ads.a" are dropped, and the rest
        // keep their first order.
        assertEquals(Arrays.asList("ads.a", "ads.b"), p.adHosts);
        // The link's history line uses its URL for the title as well.
        assertTrue(p.history.startsWith("IFBUrlhttp://127.0.0.1/linkIFB_Titlehttp://127.0.0.1/linkIFB_DATE"));
        // The link replaces the current page, index 1 for currpageNo 2, rather than adding a page:
        // the count stays 3.
        assertEquals("http://127.0.0.1/link", p.pageUrls.get(1));
        assertEquals(1, p.viewPager.getCurrentItem());
        assertEquals("http://127.0.0.1/link", shadowOf(p.webViewAt(1)).getLastLoadedUrl());
    }

    // the queue in QtmUrls: the last entry would start, the others queue; while a queue runs all are appended
    @Test
    public void queueFromQtmUrlsIsReadWhileAQueueRuns() throws Exception {
        Pages p = start(1, 1);
        // A queue is faked as running, so the loader must append to it rather than start a new
        // download.
        p.queueRunning = true;
        p.queueUrls.add("http://127.0.0.1/running");
        p.queuedUrlsText = "http://127.0.0.1/running\n";
        // QueryUrl2 repeats the running URL and has no name.
        prefs("QtmUrls").edit().putInt("totalUrl", 2).putString("QueryUrl1", "http://127.0.0.1/a.mp4")
                .putString("QueryName1", "a.mp4").putString("QueryUrl2", "http://127.0.0.1/running").commit();
        // The loader runs on a thread that is joined before idling, so all its posts are queued by
        // the time idle() runs them.
        Thread t = new Thread(new PageStateLoader(p, prefs("PagesLoad"), p.mainHandler));
        t.start();
        t.join();
        idle();
        // The repeated URL appears only once, and the new entry a.mp4 comes first with its name at
        // the same index.
        assertEquals(Arrays.asList("http://127.0.0.1/a.mp4", "http://127.0.0.1/running"), p.queueUrls);
        assertEquals("a.mp4", p.queueNames.get(0));
        assertTrue(p.queueAppended);
        assertTrue(prefs("QtmUrls").getAll().isEmpty());
    }

    // issue 7.2: the overview (PagesClickListener, PagesRefresher) and the page menu on a tile
    @Test
    public void overviewListsPagesAndTileMenuOpensCopiesShares() throws Exception {
        savePages(3);
        Pages p = start(3, 1);
        p.findViewById(R.id.btnPagesGrid).performClick();
        // The list adapter is set only by a post once the worker filling the overview is done.
        waitFor(() -> p.pageList.getAdapter() != null);
        assertEquals(View.VISIBLE, p.gridPanel.getVisibility());
        assertEquals(3, p.pageList.getAdapter().getCount());
        // With pages present, the empty-list text stays hidden.
        assertEquals(View.GONE, p.emptyText.getVisibility());
        assertEquals(3, p.pageGrid.getAdapter().getCount());

        // The long click on a tile opens its page menu, which menuItem then answers; the clip
        // holds the URL of page 2.
        tile(p, 2).performLongClick();
        menuItem(R.id.copyg);
        ClipboardManager cm = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/p2", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tile(p, 1).performLongClick();
        menuItem(R.id.shareg);
        // Sharing goes through a chooser started for a result with request code 6788; the page URL
        // is the EXTRA_TEXT of the intent wrapped inside it.
        ShadowActivity.IntentForResult share = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(6788, share.requestCode);
        assertEquals("http://127.0.0.1/p1", ((Intent) share.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // select and delete act only from 6 pages on: with 3 nothing is selected or removed
        tile(p, 0).performLongClick();
        menuItem(R.id.selectitem);
        assertEquals(View.GONE, p.selectBar.getVisibility());
        // The select item still sets menuMode to 2 even though no select bar is shown.
        assertEquals(2, p.menuMode);

        tile(p, 0).performLongClick();
        // The copy is appended as a new page at index 3 and shown; it is also saved in slot
        // PageUrl3 with the new count 4, and the grid panel closes.
        menuItem(R.id.layopeninnew);
        assertEquals(4, p.pageCount);
        assertEquals("http://127.0.0.1/p0", p.pageUrls.get(3));
        assertEquals(3, p.viewPager.getCurrentItem());
        assertEquals(4, prefs("PageInfo").getInt("totalpage", 0));
        assertEquals("http://127.0.0.1/p0", prefs("PageInfo").getString("PageUrl3", ""));
        assertEquals(View.GONE, p.gridPanel.getVisibility());

        // the list row's menu button (PagesMenuListener) opens the options popup of the page shown
        ListAdapter shownBefore = p.pageList.getAdapter();
        // Reopening the grid starts the refresh again; the old adapter is kept so that the wait
        // cannot end on the stale one.
        p.findViewById(R.id.btnPagesGrid).performClick();
        // PagesRefresher's post sets a new adapter once its worker is done
        waitFor(() -> p.pageList.getAdapter() != shownBefore && p.pageList.getAdapter().getCount() == 4);
        ListView list = p.pageList;
        // Row 0's menu button is clicked on a view built directly from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.pageMenu).performClick();
        idle();
        assertTrue(p.optionsPopup != null && p.optionsPopup.isShowing());
    }

    // issue 7.3: lock mode and UnlockPagerClickListener
    @Test
    public void lockAndUnlockThePager() throws Exception {
        savePages(2);
        Pages p = start(2, 1);
        // Lock mode shows an overlay above the pager; the unlock button hides it again and clears
        // the flag.
        p.findViewById(R.id.btnLock).performClick();
        assertTrue(p.lockMode);
        assertEquals(View.VISIBLE, p.lockOverlay.getVisibility());
        p.findViewById(R.id.btnUnlock).performClick();
        assertFalse(p.lockMode);
        assertEquals(View.GONE, p.lockOverlay.getVisibility());
    }

    // issue 7.4: select pages and delete them (PageRemover); the current page follows
    @Test
    public void deleteSelectedPagesShiftsSlotsAndCurrentPage() throws Exception {
        savePages(7);
        // currpageNo 6 makes p5, at index 5, the current page.
        Pages p = start(7, 6);
        // Selecting from tile 0's menu marks tile 0, a plain click adds tile 2, and the delete
        // chosen from tile 4's menu includes tile 4, so p0, p2 and p4 go.
        tile(p, 0).performLongClick();
        menuItem(R.id.selectitem);
        assertEquals(View.VISIBLE, p.selectBar.getVisibility());
        tile(p, 2).performClick();
        tile(p, 4).performLongClick();
        menuItem(R.id.deleteitem);
        // the select bar closes in the post that follows the last removal
        waitFor(() -> p.selectBar.getVisibility() == View.GONE && !p.removing);
        // Removing indices 0, 2 and 4 leaves p1, p3, p5, p6. The current page p5 moves from index
        // 5 to 2, so currentPage, which counts from 1, becomes 3.
        assertEquals(Arrays.asList("http://127.0.0.1/p1", "http://127.0.0.1/p3", "http://127.0.0.1/p5", "http://127.0.0.1/p6"), p.pageUrls);
        assertEquals(3, p.currentPage);
        assertEquals("http://127.0.0.1/p5", p.currentUrl);
        assertEquals(2, p.viewPager.getCurrentItem());
        SharedPreferences info = prefs("PageInfo");
        assertEquals(4, info.getInt("totalpage", 0));
        assertEquals(3, info.getInt("currpageNo", 0));
        // The stored slots shift as well: slot 1 now holds p3 with its title, and BkPage1 holds
        // p3's history "back3".
        assertEquals("http://127.0.0.1/p3", info.getString("PageUrl1", ""));
        assertEquals("T3", info.getString("PageTitle1", ""));
        assertEquals("back3", prefs("BkPage1").getString("BackwardHistory", ""));

        // every page of six selected and deleted: the one empty page left is saved with its counts
        savePages(6);
        Pages q = start(6, 3);
        tile(q, 0).performLongClick();
        menuItem(R.id.selectitem);
        // Tile 0 is selected from its menu, tiles 1..4 by click, and tile 5 by choosing delete
        // from its menu, so all six pages go.
        for (int i = 1; i < 5; i++) tile(q, i).performClick();
        tile(q, 5).performLongClick();
        menuItem(R.id.deleteitem);
        waitFor(() -> q.selectBar.getVisibility() == View.GONE && !q.removing);
        // Deleting every page leaves a single page with an empty URL rather than none.
        assertEquals(Arrays.asList(""), q.pageUrls);
        assertEquals(1, info.getInt("totalpage", 0));
        assertEquals(1, info.getInt("currpageNo", 0));
        // A new MainActivity reads the saved count and shows "1".
        assertEquals("1", Robolectric.buildActivity(MainActivity.class).setup().get().pageCountView.getText().toString());
    }

    // issue 7.4: clear all pages through the confirm popup and its check boxes
    @Test
    public void clearPagesPopupEnablesOkAndClearsAll() throws Exception {
        savePages(3);
        Pages p = start(3, 2);
        // A history line is set first, so clearing pages can be seen to leave the history
        // untouched.
        p.history = "IFBUrlxIFB_TitlexIFB_DATE1\n";
        p.findViewById(R.id.btnClearPages).performClick();
        View v = p.optionsPopup.getContentView();
        CheckBox pagesBox = v.findViewById(R.id.clearPagesBox), queueBox = v.findViewById(R.id.clearQueueBox);
        Button ok = v.findViewById(R.id.clearConfirm);
        // OK stays disabled until at least one box is checked; either box alone enables it, and
        // unchecking the last one disables it again.
        assertFalse(ok.isEnabled());
        pagesBox.setChecked(true);
        assertTrue(ok.isEnabled());
        pagesBox.setChecked(false);
        assertFalse(ok.isEnabled());
        queueBox.setChecked(true);
        assertTrue(ok.isEnabled());
        pagesBox.setChecked(true);
        // A queued URL is added so that clearing the queue can be observed.
        p.queueUrls.add("http://127.0.0.1/q");
        ok.performClick();
        // busy clears in the 200 ms post; the list adapter is set by ClearPagesTask's own post
        waitFor(() -> !p.busy && p.pageList.getAdapter() != null);
        assertFalse(p.optionsPopup.isShowing());
        assertEquals(1, p.pageCount);
        assertEquals(Arrays.asList(""), p.pageUrls);
        assertTrue(p.queueUrls.isEmpty());
        assertEquals("IFBUrlxIFB_TitlexIFB_DATE1\n", p.history);
        // The back histories of all three old slots are emptied.
        for (int i = 0; i < 3; i++) assertEquals("", prefs("BkPage" + i).getString("BackwardHistory", ""));
        assertEquals(1, prefs("PageInfo").getInt("totalpage", 0));
        // The saved count is 1, and old slot 1, which held p1, reads back empty.
        assertEquals("", prefs("PageInfo").getString("PageUrl1", ""));
        assertEquals(1, p.pageList.getAdapter().getCount());
    }

    // issue 6.4: playback restored at start, then the loop button over the saved playlist
    @Test
    public void restoredPlaybackAndLoopButtonCycles() throws Exception {
        File a = file("a.mp3"), b = file("b.mp3"), c = file("c.mp3");
        // Restored state: b is playing at 1500 ms, not paused, in a playlist of three entries
        // keyed ppath0..ppath2.
        prefs("PlayingList").edit().putBoolean("isplaying", true).putString("playingpath", b.getAbsolutePath())
                .putInt("progressMedia", 1500).putBoolean("mispause", false).putInt("Nfile", 3)
                .putString("ppath0", a.getAbsolutePath()).putString("ppath1", b.getAbsolutePath())
                .putString("ppath2", c.getAbsolutePath()).commit();
        Pages p = start(1, 1);
        waitFor(() -> p.mediaPlayer != null);
        assertTrue(p.mediaPlayer.isPlaying());
        // Playback resumes at the saved position or later, and the play/pause button is shown.
        assertTrue(p.mediaPlayer.getCurrentPosition() >= 1500);
        assertEquals(View.VISIBLE, p.playPauseButton.getVisibility());
        ImageButton loop = p.findViewById(R.id.btnLoop);
        int[] icons = {R.drawable.ic_loopmultiple, R.drawable.ic_oneway, R.drawable.ic_loopnone, R.drawable.ic_loop};
        // The modes each click should produce, matched to the icons by index; four clicks walk the
        // whole cycle and end on mode 1.
        int[] modes = {2, 3, 0, 1};
        for (int i = 0; i < 4; i++) {
            loop.performClick();
            // the first click loads the playlist on its own thread; its UI post must not run before that
            waitOffLooper(() -> p.playlistItems.size() == 3);
            int want = modes[i];
            waitFor(() -> p.loopMode == want);
            assertEquals(3, p.playlistItems.size());
            assertEquals(icons[i], shadowOf(loop.getDrawable()).getCreatedFromResId());
            // Each mode is saved under islooping, and the player itself loops only in mode 1.
            assertEquals(want, prefs("PlayingList").getInt("islooping", -1));
            assertEquals(want == 1, p.mediaPlayer.isLooping());
        }
    }

    // issue 6.4: mute and unmute; a stream already silent comes back at 1
    @Test
    public void volumeButtonMutesAndRestores() throws Exception {
        Pages p = start(1, 1);
        AudioManager am = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        // The music stream starts at 7, so the unmute can be checked against that value.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ImageButton vol = p.findViewById(R.id.btnVolume);
        vol.performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Muting sets the stream to 0 and switches the icon; the next click restores the 7 saved
        // before.
        assertEquals(R.drawable.ic_voloff, shadowOf(vol.getDrawable()).getCreatedFromResId());
        vol.performClick();
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The stream is already 0 before the mute and unmute pair, so the restore cannot return 0
        // and sets 1 instead.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        vol.performClick();
        vol.performClick();
        assertEquals(1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // issue 6.4: share the playing file through the provider
    @Test
    public void shareButtonSendsPlayingFileUri() throws Exception {
        Pages p = start(1, 1);
        // The path is set directly; the share button reads it without any playback having started.
        p.playingPath = file("s.mp3").getAbsolutePath();
        p.findViewById(R.id.btnShareFile).performClick();
        // The same chooser request code, 6788, is used as for sharing a page.
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(6788, r.requestCode);
        Intent send = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.multitasking.ifbrowser.provider", uri.getAuthority());
        // The content URI comes from the app's file provider authority, and its path equals the
        // file's absolute path.
        assertEquals(p.playingPath, uri.getPath());
    }
}
