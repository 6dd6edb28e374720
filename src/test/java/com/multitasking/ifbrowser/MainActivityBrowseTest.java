/*
 * Drives the launched MainActivity under Robolectric through typed addresses and searches,
 * addresses queued from a shared text, saved pages restored at launch, history suggestions, the
 * home speed dials and bookmarks. Each test starts from setUp's activity or relaunches it through
 * start after writing saved state. It then acts on the activity's public fields and views, and
 * reads results from the shadow WebView, SharedPreferences and files. Background work posts back
 * to the main looper, so await pumps that looper until a condition holds. enter and finished feed
 * input the way the keyboard and the WebView's client would, and tests await each load before
 * calling finished for it.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 3: address bar, queue, suggestions, history, home and bookmarks, run from the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBrowseTest {
    /**
     * The activity under test; start replaces it, so after a relaunch every later step must read
     * through this field rather than an older reference.
     */
    private MainActivity a;
    /**
     * Shadow of a.webView, reassigned together with a, that records loadUrl and
     * loadDataWithBaseURL calls so the tests can compare addresses.
     */
    private ShadowWebView web;

    @Before
    public void setUp() {
        // Every test begins with a plain launch carrying no extras; tests that need saved state or
        // a shared text call start again after writing it.
        start(new Intent());
    }

    private void start(Intent intent) {
        // setup runs create, start and resume, so whatever the activity loads at launch is already
        // under way when get returns.
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = shadowOf(a.webView);
    }

    /** Runs the main looper until cond holds: the tasks work on threads and post back to it. */
    static void await(BooleanSupplier cond) {
        // At most 300 rounds, each advancing the looper clock by 10 ms and sleeping 5 ms of real
        // time, so a condition gets about 3 s of looper time and 1.5 s of real time before the
        // final assert fails.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives worker threads time to finish and post; an interrupt only
                // cuts one pause short.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        // Reached either when cond became true or when the rounds ran out; in the second case the
        // test fails here.
        assertTrue(cond.getAsBoolean());
    }

    private void enter(String text) {
        a.urlField.setText(text);
        // Only an ACTION_DOWN of Enter is sent, so the field's key handling must act on the down
        // event.
        a.urlField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 250 ms of looper time lets delayed work triggered by Enter run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** What the WebView does when the page of url has loaded. */
    private void finished(String url) {
        // Calls the activity's own WebViewClient directly; the queue advancing and the history
        // logging in the tests below follow from this call.
        web.getWebViewClient().onPageFinished(a.webView, url);
    }

    private int icon(ImageView v) {
        // Returns the drawable resource id the icon was created from, which the tests compare with
        // R.drawable values.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void enterLoadsAddressOrSearchAndNothingWhenEmptyOrBlocked() {
        // A full address is loaded as typed, and the bookmark icon shows the plain state for a
        // page that is not bookmarked.
        enter("http://127.0.0.1/a.html");
        await(() -> "http://127.0.0.1/a.html".equals(web.getLastLoadedUrl()));
        assertEquals(R.drawable.ic_bookmark, icon(a.bookmarkButton));
        enter("example.org");
        await(() -> "https://example.org".equals(web.getLastLoadedUrl()));
        // Text with a space is treated as a search: it goes to SEARCH_URL with the space encoded
        // as %20.
        enter("red apples");
        await(() -> (MainActivity.SEARCH_URL + "red%20apples").equals(web.getLastLoadedUrl()));
        // Whitespace-only input loads nothing, so the last load is still the search.
        enter("   ");
        assertEquals(MainActivity.SEARCH_URL + "red%20apples", web.getLastLoadedUrl());
        // Blocking ads.test also blocks its subdomain x.ads.test: instead of loading it, the
        // activity writes a page through loadDataWithBaseURL that quotes the refused address, and
        // the icon switches to ic_block.
        a.adHosts.add("ads.test");
        enter("http://x.ads.test/banner");
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("http://x.ads.test/banner"));
        assertEquals(R.drawable.ic_block, icon(a.bookmarkButton));
    }

    @Test
    public void queuedAddressesLoadOneAfterAnother() {
        // Four lines arrive as EXTRA_TEXT; the line "no address" is skipped, so three pages are
        // queued and the first loads at once.
        start(new Intent().putExtra(Intent.EXTRA_TEXT, "http://h.test/1\nno address\nhttp://h.test/2\nhttp://h.test/3"));
        await(() -> "http://h.test/1".equals(web.getLastLoadedUrl()));
        for (String next : new String[] {"http://h.test/2", "http://h.test/3"}) {
            // Each finished call for the page just loaded lets the next queued address load;
            // without it the queue would stay on the first page.
            finished(web.getLastLoadedUrl());
            await(() -> next.equals(web.getLastLoadedUrl()));
        }
        // Finishing the last page leaves nothing queued: the task flag drops and no further load
        // replaces h.test/3.
        finished("http://h.test/3");
        await(() -> !a.urlTaskRunning && a.pendingUrls.isEmpty());
        assertEquals("http://h.test/3", web.getLastLoadedUrl());
    }

    @Test
    public void savedHistoryBookmarksAndCurrentPageAreThereAtLaunch() throws Exception {
        // a launch with nothing saved loads no page
        assertNull(web.getLastLoadedUrl());
        // The history log lives under the app's files directory; each entry is IFBUrl, address,
        // IFB_Title, title, IFB_DATE, a value and a newline, newest first.
        File log = new File(a.getFilesDir(), "VisitedPath/pp0.txt");
        a.writeFile(log.getPath(), "IFBUrlhttp://h.test/twoIFB_TitleTwoIFB_DATE2\nIFBUrlhttp://h.test/oneIFB_TitleOneIFB_DATE1\n");
        // One bookmark, stored under URL0 with SIZE as the count.
        a.getSharedPreferences("Bookmarks", 0).edit().putString("URL0", "file:///sdcard/recipes.html").putInt("SIZE", 1).commit();
        // Three saved pages with page 2 current; page n's address sits under PageUrl(n-1), so
        // PageUrl1 is the one shown at relaunch.
        a.getSharedPreferences("PageInfo", 0).edit().putInt("totalpage", 3).putInt("currpageNo", 2)
                .putString("PageUrl1", "http://beta.test/two").putString("PageTitle1", "Two").commit();
        // The relaunch reads the history file, bookmarks and page info written above.
        start(new Intent());
        await(() -> "http://beta.test/two".equals(web.getLastLoadedUrl()));
        // The page counter reads current/total, here 2/3.
        assertEquals("2/3", a.pageCountView.getText().toString());
        // Clicking the counter saves the open pages; page 2's address is written back unchanged.
        a.pageCountView.performClick();
        await(() -> !a.isOpeningPages);
        assertEquals("http://beta.test/two", a.getSharedPreferences("PageInfo", 0).getString("PageUrl1", ""));
        String recipes = "file:///sdcard/recipes.html";
        enter(recipes);
        await(() -> recipes.equals(web.getLastLoadedUrl()));
        // The address matches the saved bookmark, so the icon is the filled one.
        assertEquals(R.drawable.ic_bookmarksolid, icon(a.bookmarkButton));
        // Clicking on an already bookmarked page adds no second copy: SIZE stays 1.
        a.bookmarkButton.performClick();
        assertEquals(1, a.getSharedPreferences("Bookmarks", 0).getInt("SIZE", 0));
        // The page is also put on the shadow back-forward list, as a real load would do, before
        // finished reports it.
        web.pushEntryToHistory(recipes);
        finished(recipes);
        await(() -> !a.historyUpdating);
        // The new visit is written at the top of the file, and both older entries are kept below
        // it.
        String saved = MainActivity.readFile(log.getPath());
        assertTrue(saved.startsWith("IFBUrl" + recipes));
        assertTrue(saved.contains("http://h.test/two") && saved.contains("http://h.test/one"));
    }

    @Test
    public void typingShowsMatchingHistoryAndARowOpens() {
        // Two entries are set straight into the in-memory log, cats first, so no file is read.
        a.historyLog = "IFBUrlhttp://h.test/catsIFB_TitleCatsIFB_DATE2\nIFBUrlhttp://h.test/dogsIFB_TitleDogsIFB_DATE1\n";
        // The test expects htt, though it occurs in every address, to leave the panel hidden,
        // while cat matches one entry and shows it.
        a.urlField.setText("htt");
        assertEquals(View.GONE, a.suggestionPanel.getVisibility());
        a.urlField.setText("cat");
        assertEquals(View.VISIBLE, a.suggestionPanel.getVisibility());
        ListView list = a.suggestionList;
        assertEquals(1, list.getAdapter().getCount());
        // Emptying the field hides the list again.
        a.urlField.setText("");
        assertEquals(View.GONE, a.suggestionPanel.getVisibility());
        // h.test is in both addresses, so both rows show in log order, and row 1 is dogs.
        a.urlField.setText("h.test");
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Opening a row loads its address, puts it in the field and closes the panel.
        list.performItemClick(row, 1, 0);
        await(() -> "http://h.test/dogs".equals(web.getLastLoadedUrl()));
        assertEquals("http://h.test/dogs", a.urlField.getText().toString());
        assertEquals(View.GONE, a.suggestionPanel.getVisibility());
    }

    @Test
    public void historyIsLoggedTiktokAudioReadAndAVisitedPageRemoved() throws Exception {
        // A local server on a free port (port 0) serves a page with two JSON lines, each holding a
        // title and a playUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = ("<html>\n{\"title\":\"Song A\",\"playUrl\":\"https://cdn.test/a.mp3\",\"x\":1}\n"
                + "{\"title\":\"Song B\",\"playUrl\":\"https://cdn.test/b.m4a\",\"x\":2}\n</html>").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        String tiktok = "http://127.0.0.1:" + server.getAddress().getPort() + "/www.tiktok.com/music";
        try {
            // Each address is entered, awaited, pushed to the back-forward list and finished, and
            // the history task is awaited before the next address starts.
            for (String url : new String[] {"http://h.test/one", tiktok}) {
                enter(url);
                await(() -> url.equals(web.getLastLoadedUrl()));
                web.pushEntryToHistory(url);
                finished(url);
                await(() -> !a.historyUpdating);
            }
        } finally {
            // Stopping in finally frees the port even when an await fails.
            server.stop(0);
        }
        // Both playUrls are collected in page order, each ending in a newline.
        assertEquals("https://cdn.test/a.mp3\nhttps://cdn.test/b.m4a\n", a.audioUrls.toString());
        assertTrue(a.audioTitles.toString().startsWith("AIFbr*Song AETitleEhttps://cdn.test/a.mp3\n"));
        // The last visit heads the history log; it is also saved as PageUrl0 and comes first in
        // the backward list, newest first.
        assertTrue(a.historyLog.startsWith("IFBUrl" + tiktok + "IFB_Title"));
        assertEquals(tiktok, a.getSharedPreferences("PageInfo", 0).getString("PageUrl0", ""));
        assertTrue(a.backwardUrls.toString().startsWith(tiktok + "\nhttp://h.test/one\n"));
        File log = new File(a.getFilesDir(), "VisitedPath/pp0.txt");
        // The file on disk holds exactly the in-memory log.
        assertEquals(a.historyLog, MainActivity.readFile(log.getPath()));
        // The empty field lists the visited pages; the delete button of "one" removes it everywhere.
        a.urlField.setText("");
        // Called directly to list the visited pages for an empty field: two rows, with the tiktok
        // page first.
        MainActivity.onUrlFieldEmpty(a);
        ListView list = a.suggestionList;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is h.test/one; its delete button removes it from the log, the file and the shown
        // list in one background task.
        row.findViewById(R.id.btndeletehis).performClick();
        await(() -> !a.removingVisitedPage);
        assertFalse(a.historyLog.contains("http://h.test/one"));
        assertFalse(MainActivity.readFile(log.getPath()).contains("http://h.test/one"));
        assertEquals(1, a.suggestionList.getAdapter().getCount());
    }

    @Test
    public void homeButtonShowsSpeedDialsAndTouchBuildsHome() {
        // Two speed dials stored as NameN/URLN pairs, with SIZE 2.
        a.getSharedPreferences("URLHOMESHORTCUT", 0).edit().putString("Name0", "News").putString("URL0", "http://h.test/news")
                .putString("Name1", "Mail").putString("URL1", "http://h.test/mail").putInt("SIZE", 2).commit();
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
        // A touch release on the address field, with no page loaded, builds and shows the home
        // view.
        a.urlField.dispatchTouchEvent(up);
        await(() -> a.homeContainer != null && a.homeContainer.getVisibility() == View.VISIBLE);
        // While home is showing, the home button toggles the dial editor and its controls rather
        // than leaving home.
        a.homeButton.performClick();
        assertTrue(a.editorOpen);
        assertEquals(View.VISIBLE, a.editControls.getVisibility());
        a.homeButton.performClick();
        assertFalse(a.editorOpen);
        // Loading a page shows the WebView again.
        enter("http://h.test/page");
        await(() -> a.webView.getVisibility() == View.VISIBLE && "http://h.test/page".equals(web.getLastLoadedUrl()));
        // With a page open, the home button hides the WebView and shows the grid of both dials.
        a.homeButton.performClick();
        await(() -> a.homeContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.webView.getVisibility());
        assertEquals(2, a.homeGrid.getAdapter().getCount());
        View cell = a.homeGrid.getAdapter().getView(1, null, a.homeGrid);
        // Opening cell 1 loads its address, Mail's, and hides home.
        a.homeGrid.performItemClick(cell, 1, 0);
        await(() -> "http://h.test/mail".equals(web.getLastLoadedUrl()));
        assertEquals(View.GONE, a.homeContainer.getVisibility());
    }

    @Test
    public void bookmarkButtonAddsAndRemovesThePage() {
        // With no page loaded, the button adds nothing.
        a.bookmarkButton.performClick();
        SharedPreferences p = a.getSharedPreferences("Bookmarks", 0);
        assertEquals(0, p.getInt("SIZE", 0));
        // Each loaded page is added on click and the icon turns filled; bookmarks are kept in the
        // order added, so b1 is URL0.
        for (String url : new String[] {"http://h.test/b1", "http://h.test/b2"}) {
            enter(url);
            await(() -> url.equals(web.getLastLoadedUrl()));
            a.bookmarkButton.performClick();
            assertEquals(R.drawable.ic_bookmarksolid, icon(a.bookmarkButton));
        }
        assertEquals(2, p.getInt("SIZE", 0));
        assertEquals("http://h.test/b1", p.getString("URL0", ""));
        enter("http://h.test/b1");
        await(() -> "http://h.test/b1".equals(web.getLastLoadedUrl()));
        assertEquals(R.drawable.ic_bookmarksolid, icon(a.bookmarkButton));
        // On a bookmarked page the click asks first; confirmYes removes the bookmark in a
        // background task.
        a.bookmarkButton.performClick();
        a.popupWindow.getContentView().findViewById(R.id.confirmYes).performClick();
        await(() -> !a.bookmarkTaskRunning);
        // The later entry moves down to slot 0, SIZE drops to 1, the newline-joined list keeps
        // only b2 and the icon turns plain.
        assertEquals(1, p.getInt("SIZE", 0));
        assertEquals("http://h.test/b2", p.getString("URL0", ""));
        assertEquals("http://h.test/b2\n", a.bookmarkUrls);
        assertEquals(R.drawable.ic_bookmark, icon(a.bookmarkButton));
    }
}
