/*
 * Checks the media player bar and the page controls of MainActivity under Robolectric. Saved state
 * is written into SharedPreferences before each launch, in the keys the gallery and Pages screens
 * use, so the activity starts as if returning from them. playlist creates three empty track files
 * that ShadowMediaPlayer reports as one minute long, and pages writes page addresses, titles and
 * per-page backward histories. Tests advance the looper clock to let playback run, use waitFor for
 * background switches, and check what the activity saves and which activity it starts. The pages
 * and close-page tests pause and resume the launched controller to come back from Pages.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a fresh application, so SharedPreferences and files from one test do
 * not reach another.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPlayerTest {

    /**
     * Reads the prefs through the application rather than an activity, so they can be written
     * before any activity exists.
     */
    private static SharedPreferences prefs(String name) { return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0); }

    /**
     * Moves the main looper clock forward by ms, running everything that falls due on the way,
     * such as playback ticks and track ends.
     */
    private static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Unlike await in the browse tests, this never advances the clock: it runs only the tasks
     * already due and waits up to about 3 s of real time (300 × 10 ms) for worker threads.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // Throwing here stops the test, so the caller's next check runs only once the condition
        // held.
        throw new AssertionError("timed out");
    }

    /** Three one-minute tracks as the gallery leaves them in "PlayingList", the second one playing. */
    private static String[] playlist(int loop) throws Exception {
        String[] paths = new String[3];
        SharedPreferences.Editor e = prefs("PlayingList").edit();
        for (int i = 0; i < 3; i++) {
            // Empty files are enough, because the shadow player takes each duration from the
            // registered MediaInfo.
            File f = new File(Environment.getExternalStorageDirectory(), "Ifbrowser/t" + i + ".mp3");
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
            paths[i] = f.getPath();
            // A 60000 ms duration and a 0 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths[i]), new ShadowMediaPlayer.MediaInfo(60000, 0));
            e.putString("ppath" + i, paths[i]);
        }
        // Nfile is the count and playingpath the second track; loop goes to islooping so each test
        // picks its mode.
        e.putInt("Nfile", 3).putString("playingpath", paths[1]).putBoolean("isplaying", true).putInt("islooping", loop).commit();
        return paths;
    }

    private static void pages(int current, String... urls) {
        // current is 1-based, while page i's address and title go under PageUrl and PageTitle with
        // an index from 0; each page also gets its own BkPage prefs holding backward history h
        // plus that index.
        SharedPreferences.Editor e = prefs("PageInfo").edit().putInt("totalpage", urls.length).putInt("currpageNo", current);
        for (int i = 0; i < urls.length; i++) {
            e.putString("PageUrl" + i, urls[i]).putString("PageTitle" + i, "T" + i);
            prefs("BkPage" + i).edit().putString("BackwardHistory", "h" + i).commit();
        }
        e.commit();
    }

    /**
     * setup runs through resume, so playback and page loading have started when this returns.
     */
    private static MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    @Test
    public void playerBarShowsTheTimeAndSeeks() throws Exception {
        playlist(2);
        MainActivity a = start();
        // A saved playing track makes the player bar show at launch.
        assertEquals(View.VISIBLE, a.playerBar.getVisibility());
        // 15 s into the one-minute track the time reads 0:15/1:00 and the bar 25, since 15000 of
        // 60000 ms is 25 of 100.
        idleFor(15000);
        assertEquals("0:15/1:00", a.mediaTimeView.getText().toString());
        assertEquals(25, a.mediaSeekBar.getProgress());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(a.mediaSeekBar).getOnSeekBarChangeListener();
        // While the thumb is held the time is not updated, so 5 s later it still reads 0:15.
        seek.onStartTrackingTouch(a.mediaSeekBar);
        idleFor(5000);
        // while the thumb is dragged no poller moves it
        assertEquals("0:15/1:00", a.mediaTimeView.getText().toString());
        // Releasing at 50 seeks to half of 60000 ms, that is 30000 ms, shown as 0:30/1:00.
        a.mediaSeekBar.setProgress(50);
        seek.onStopTrackingTouch(a.mediaSeekBar);
        idleFor(50);
        assertEquals("0:30/1:00", a.mediaTimeView.getText().toString());
    }

    @Test
    public void tracksWrapAtBothEndsAndOneWayStopsAtTheEnd() throws Exception {
        String[] t = playlist(2);
        MainActivity a = start();
        // Next moves from t[1] to t[2]; isSwitching stays set while the switch is still running.
        a.findViewById(R.id.nextButton).performClick();
        waitFor(() -> a.playingPath.equals(t[2]) && !a.isSwitching);
        // the end of the last track plays the first one (list loop)
        idleFor(61000);
        // Playing past the 60 s end of t[2] in list loop moves on to t[0] and keeps playing.
        waitFor(() -> a.playingPath.equals(t[0]) && !a.isSwitching);
        assertTrue(a.mediaPlayer.isPlaying());
        // Previous from the first track wraps round to the last.
        a.findViewById(R.id.prevButton).performClick();
        waitFor(() -> a.playingPath.equals(t[2]) && !a.isSwitching);
        // loopMode 3 stops after the last track instead of wrapping: Next on t[2] sets reachedEnd
        // and leaves nothing playing.
        a.loopMode = 3;
        a.findViewById(R.id.nextButton).performClick();
        waitFor(() -> a.reachedEnd && !a.isSwitching);
        assertFalse(a.mediaPlayer.isPlaying());
        assertFalse(a.isPlaying);
        MediaPlayer stopped = a.mediaPlayer;
        // Play after the end builds a new player rather than restarting the stopped one; the test
        // expects it on t[0], still there 30 s later at 30000 ms within 100.
        a.playPauseButton.performClick();
        // a new player on the current track, which it stays on
        assertNotSame(stopped, a.mediaPlayer);
        assertTrue(a.mediaPlayer.isPlaying());
        idleFor(30000);
        assertEquals(t[0], a.playingPath);
        assertEquals(30000, a.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void galleryButtonSavesThePlaybackAndOpensTheGallery() throws Exception {
        // a fresh app, nothing playing: the button shows with the tools and opens the gallery
        MainActivity fresh = start();
        // With nothing saved, the gallery button is still shown, and it starts GallaryA.
        assertTrue(fresh.findViewById(R.id.galleryButton).isShown());
        fresh.findViewById(R.id.galleryButton).performClick();
        waitFor(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        assertEquals(GallaryA.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
        // The playlist is written after the first launch, so only the second activity finds it.
        String[] t = playlist(2);
        MainActivity a = start();
        idleFor(15000);
        MediaPlayer player = a.mediaPlayer;
        // With a track playing, the gallery button saves the playback, releases the player (state
        // END) and clears the field before starting GallaryA.
        a.findViewById(R.id.galleryButton).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && a.mediaPlayer == null);
        // the gallery plays on from the saved state: this player is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GallaryA.class.getName(), gallery.getComponent().getClassName());
        // The intent carries a bundle under BottomPixA holding a BottomPix entry.
        assertTrue(gallery.getBundleExtra("BottomPixA").containsKey("BottomPix"));
        // The position is saved in milliseconds, 15000 within 100, alongside seek bar progress 25,
        // the playing path and Istatus -1 in RECENTLIST.
        assertEquals(15000, prefs("PlayingList").getInt("progressMedia", 0), 100);
        assertEquals(25, prefs("PlayingList").getInt("progressSeekbar", 0));
        assertEquals(t[1], prefs("PlayingList").getString("playingpath", ""));
        assertEquals(-1, prefs("RECENTLIST").getInt("Istatus", 0));
    }

    @Test
    public void pagesButtonSavesThePagesAndOpensPages() throws Exception {
        String[] t = playlist(1);
        // Playback is saved as not paused, which the end of the test relies on when the browser's
        // player picks the track up again.
        prefs("PlayingList").edit().putBoolean("mispause", false).commit();
        // One blocked host, stored as the count Adhost1 and the entry Ads0.
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "cdn.spy.test").commit();
        // Page 2 of 2 is current, so its address, PageUrl1, loads at launch.
        pages(2, "https://one.example/", "https://two.example/");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        assertEquals("2/2", a.pageCountView.getText().toString());
        // the current page shows at launch
        waitFor(() -> "https://two.example/".equals(shadowOf(a.webView).getLastLoadedUrl()));
        // Loading another address on page 2 makes it the address saved for that page when leaving.
        a.loadPage("https://two.example/x");
        idleFor(15000);
        MediaPlayer player = a.mediaPlayer;
        // The counter click releases the player, sets needUpdateURLblock and starts Pages with the
        // page count, the current page and a state extra.
        a.pageCountView.performClick();
        waitFor(() -> !a.isOpeningPages && a.mediaPlayer == null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(prefs("PagesLoad").getBoolean("needUpdateURLblock", false));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Pages.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("totalpage", 0));
        assertEquals(2, open.getIntExtra("currpageNo", 0));
        assertTrue(open.hasExtra("state"));
        assertEquals("https://two.example/x", prefs("PageInfo").getString("PageUrl1", ""));
        // the same unit the gallery writes: milliseconds
        assertEquals(15000, prefs("PlayingList").getInt("progressMedia", 0), 100);
        // isplaying stays true so the next screen plays on.
        assertTrue(prefs("PlayingList").getBoolean("isplaying", false));
        // Pages: the stored block list, the one player, and page 1 shown last
        ActivityController<Pages> pagesScreen = Robolectric.buildActivity(Pages.class, open).setup();
        Pages p = pagesScreen.get();
        // Pages is expected to build its own playing player, settle with linkPageIndex -1 and read
        // the stored block list into adHosts.
        waitFor(() -> p.mediaPlayer != null && p.linkPageIndex == -1);
        assertTrue(p.mediaPlayer.isPlaying());
        assertEquals(java.util.Arrays.asList("cdn.spy.test"), p.adHosts);
        // Making page 1 current is what Pages leaves behind for the browser.
        p.viewPager.setCurrentItem(0);
        MediaPlayer pagesPlayer = p.mediaPlayer;
        // Ending Pages releases its player.
        pagesScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(pagesPlayer).getState());
        // back in the browser: page 1, and its player picks the file up
        main.pause().resume();
        assertEquals("1/2", a.pageCountView.getText().toString());
        waitFor(() -> "https://one.example/".equals(shadowOf(a.webView).getLastLoadedUrl()));
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals(t[1], a.playingPath);
    }

    @Test
    public void closePageShiftsTheSlotsThenReloadsTheLastPageInPlace() throws Exception {
        // Three pages with page 2 current.
        pages(2, "https://p0.example/", "https://p1.example/", "https://p2.example/");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // Closing page 2 moves page 3's address and its BkPage backward history down into slot 1,
        // removes PageUrl2, and starts Pages with 2 pages and page 1 current.
        a.findViewById(R.id.closePageButton).performClick();
        waitFor(() -> !a.closingPage);
        assertTrue(prefs("PagesLoad").getBoolean("needUpdateURLblock", false));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Pages.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("totalpage", 0));
        assertEquals(1, open.getIntExtra("currpageNo", 0));
        assertEquals("https://p2.example/", prefs("PageInfo").getString("PageUrl1", ""));
        assertEquals("h2", prefs("BkPage1").getString("BackwardHistory", ""));
        assertFalse(prefs("PageInfo").contains("PageUrl2"));
        // back from that Pages untouched: page 1 of the two left
        main.pause().resume();
        // After an untouched return from Pages, the browser shows page 1 of 2 and loads p0.
        assertEquals("1/2", a.pageCountView.getText().toString());
        waitFor(() -> "https://p0.example/".equals(shadowOf(a.webView).getLastLoadedUrl()));
        // A history entry for p2 means its address would match a suggestion, so the check below
        // shows that filling the bar opens none.
        a.historyLog = "IFBUrlhttps://p2.example/IFB_TitleT2IFB_DATE1\n";
        // With two pages left, closing page 1 leaves only p2, which loads here instead of starting
        // Pages, and the counter drops to a bare 1.
        a.findViewById(R.id.closePageButton).performClick();
        waitFor(() -> !a.closingPage);
        assertEquals(1, a.totalPages);
        assertEquals("https://p2.example/", shadowOf(a.webView).getLastLoadedUrl());
        // the address put back in the bar opens no suggestions over the page
        assertEquals(View.GONE, a.suggestionPanel.getVisibility());
        assertEquals("1", a.pageCountView.getText().toString());
    }

    @Test
    public void lastPageButtonAndTheNameDialog() throws Exception {
        // Page 1 of three is current; p0 is bookmarked and p2's host is blocked.
        pages(1, "https://p0.example/", "https://p1.example/", "https://p2.example/");
        prefs("Bookmarks").edit().putString("URL0", "https://p0.example/").putInt("SIZE", 1).commit();
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "p2.example").commit();
        MainActivity a = start();
        // openPage goes through the bookmark icon and the block check, as typed addresses do
        waitFor(() -> "https://p0.example/".equals(shadowOf(a.webView).getLastLoadedUrl()));
        assertEquals(R.drawable.ic_bookmarksolid, shadowOf(a.bookmarkButton.getDrawable()).getCreatedFromResId());
        // The last-page button jumps to page 3, shows 3/3 and saves currpageNo 3.
        a.findViewById(R.id.lastPageButton).performClick();
        assertEquals(3, a.currentPageNo);
        // p2 is blocked, so a notice page quoting it is written with loadDataWithBaseURL and the
        // icon shows ic_block.
        waitFor(() -> shadowOf(a.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains("https://p2.example/"));
        assertEquals(R.drawable.ic_block, shadowOf(a.bookmarkButton.getDrawable()).getCreatedFromResId());
        assertEquals("3/3", a.pageCountView.getText().toString());
        assertEquals(3, prefs("PageInfo").getInt("currpageNo", 0));
        // After this load the name dialog's default is expected to read My Page Title.
        a.webView.loadUrl("My:Page/Title");
        a.findViewById(R.id.nameButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("My Page Title", name.getText().toString());
        // A blank name is refused and the dialog stays open.
        name.setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // A real name closes the dialog and is saved as page 3's title, under PageTitle2.
        name.setText("Docs");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Docs", prefs("PageInfo").getString("PageTitle2", ""));
    }
}
