/*
 * Drives GallaryA through Robolectric over real files under an "Ifbrowser" folder on external
 * storage. Each test creates its files with make, starts the activity, acts through item clicks,
 * long clicks, popup menu ids and dialog buttons, and asserts on public fields such as shownItems,
 * selectedPaths, statusText and the player state. Work on other threads is awaited with waitFor,
 * which keeps idling the main looper so posted results arrive. Audio files are registered with
 * ShadowMediaPlayer so playback can start and finish on the shadow clock.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.listeners.GalleryItem;

@RunWith(RobolectricTestRunner.class)
public class GallaryATest {

    private static File root() { return new File(Environment.getExternalStorageDirectory(), "Ifbrowser"); }

    /**
     * Writes size zero bytes to a path under the root, creating missing folders first, so a file's
     * length is exactly size.
     */
    private static File make(String rel, int size) throws Exception {
        File f = new File(root(), rel);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[size]); }
        return f;
    }

    /**
     * setup() takes the activity through create, start and resume, so its first listing is done
     * when this returns.
     */
    private static GallaryA start() { return Robolectric.buildActivity(GallaryA.class).setup().get(); }

    /**
     * Polls up to 300 times, about three seconds, idling the main looper each round so worker
     * threads' posts run, and fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Names in display order, which the order assertions rely on.
     */
    private static List<String> shown(GallaryA g) {
        List<String> names = new ArrayList<>();
        for (GalleryItem item : g.shownItems) names.add(item.name);
        return names;
    }

    /**
     * Gives -1 when the name is not listed.
     */
    private static int pos(GallaryA g, String name) { return shown(g).indexOf(name); }

    private static void tap(GallaryA g, String name) { g.listView.performItemClick(null, pos(g, name), 0); }

    private static void longTap(GallaryA g, String name) {
        g.listView.getOnItemLongClickListener().onItemLongClick(g.listView, null, pos(g, name), 0);
    }

    /**
     * Opens the popup from the menu button and runs the item with the given id on the latest
     * popup.
     */
    private static void menu(GallaryA g, int id) {
        g.findViewById(R.id.gMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Presses the positive button of the latest alert dialog.
     */
    private static void confirm() { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); }

    private static String status(GallaryA g) { return g.statusText.getText().toString(); }

    @Test
    public void browseRefreshAndFolders() throws Exception {
        // The folder sub holds one 50-byte file, listed as a single entry at the root.
        make("a.jpg", 100); make("b.mp3", 300); make("c.txt", 200); make("sub/d.mp3", 50);
        GallaryA g = start();
        assertEquals(Arrays.asList("a.jpg", "b.mp3", "c.txt", "sub"), shown(g));
        // The status shows count and total size, and the total includes the folder's contents: 100
        // + 300 + 200 + 50 = 650.
        assertEquals(g.getString(R.string.toast5) + " 4 [" + MainActivity.formatSize(650) + "]", status(g));

        make("x.pdf", 10);
        // Refresh rereads the folder and picks up the new file.
        g.findViewById(R.id.gRefresh).performClick();
        assertEquals(5, g.shownItems.size());

        tap(g, "sub");
        assertEquals(Collections.singletonList("d.mp3"), shown(g));
        // Entering a folder lists its contents and shows its full path in pathView.
        assertEquals(root() + "/sub", g.pathView.getText().toString());
        // Clicking the path goes back to the parent, listing the root's five entries again.
        g.pathView.performClick();
        assertEquals(5, g.shownItems.size());
        tap(g, "sub");
        g.findViewById(R.id.gHome).performClick();
        assertEquals(root().getPath(), g.currentPath);

        make("y.doc", 5);
        g.statusText.performClick();
        // A status click recounts: 6 entries and 650 + 10 + 5 = 665 bytes.
        assertEquals(g.getString(R.string.toast5) + " 6 [" + MainActivity.formatSize(665) + "]", status(g));

        // Menu item 2 opens the selection bar with every listed entry selected.
        menu(g, 2);
        assertEquals(View.VISIBLE, g.selectionBar.getVisibility());
        assertEquals(6, g.selectedPaths.size());
    }

    @Test
    public void sortModesAreSavedAndReadBack() throws Exception {
        // Sizes and times differ in order: a is largest and oldest, b smallest and newest, c in
        // between for both.
        make("a", 300).setLastModified(1000000L);
        make("b", 100).setLastModified(3000000L);
        make("c", 200).setLastModified(2000000L);
        GallaryA g = start();
        assertEquals(Arrays.asList("a", "b", "c"), shown(g));
        g.orderButton.performClick();
        // The order button reverses the name order.
        assertEquals(Arrays.asList("c", "b", "a"), shown(g));
        // A fresh activity keeps the reversed order, so the choice is stored.
        g = start();
        assertEquals(Arrays.asList("c", "b", "a"), shown(g));
        g.nameSortButton.performClick();
        assertEquals(Arrays.asList("c", "b", "a"), shown(g));

        final GallaryA s = g;
        // This sort runs off the main thread, so the test waits until busy clears.
        g.extraSortButton.performClick();
        waitFor(() -> !s.busy);
        assertEquals(Arrays.asList("b", "c", "a"), shown(g));
        g.orderButton.performClick();
        waitFor(() -> !s.busy);
        assertEquals(Arrays.asList("a", "c", "b"), shown(g));
        g.altSortButton.performClick();
        waitFor(() -> !s.busy);
        assertEquals(Arrays.asList("b", "c", "a"), shown(g));

        // After a restart the mode reads back as Date with the same order b, c, a.
        final GallaryA t = start();
        waitFor(() -> !t.busy);
        assertEquals("Date", t.sortMode);
        assertEquals(Arrays.asList("b", "c", "a"), shown(t));
    }

    @Test
    public void searchNarrowsTheListAndCloseBringsItBack() throws Exception {
        make("a.jpg", 100); make("b.mp3", 300); make("c.txt", 200); make("sub/d.mp3", 50);
        GallaryA g = start();
        // Opening search shows the search row in place of the top bar.
        g.findViewById(R.id.gSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, g.searchLayout.getVisibility());
        assertEquals(View.GONE, g.topBar.getVisibility());

        g.searchInput.setText("mp3");
        // Enter submits; the match d.mp3 comes from the subfolder, and results are sorted since
        // their order is not asserted.
        g.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<String> found = shown(g);
        Collections.sort(found);
        assertEquals(Arrays.asList("b.mp3", "d.mp3"), found);
        assertEquals("2 " + g.getString(R.string.items), status(g));

        g.searchInput.setText("");
        // An empty query brings back the full listing.
        g.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(4, g.shownItems.size());

        // The jpg filter button narrows the list to the one jpg.
        g.findViewById(R.id.jpgse).performClick();
        assertEquals(Collections.singletonList("a.jpg"), shown(g));
        // Closing search ends it, brings the top bar back and restores the root listing.
        g.findViewById(R.id.iclearse).performClick();
        assertFalse(g.searchActive);
        assertEquals(View.VISIBLE, g.topBar.getVisibility());
        assertEquals(Arrays.asList("a.jpg", "b.mp3", "c.txt", "sub"), shown(g));
    }

    @Test
    public void selectedFilesAndFoldersAreDeleted() throws Exception {
        make("a.jpg", 100); make("b.mp3", 300); make("c.txt", 200); make("sub/d.mp3", 50);
        final GallaryA g = start();
        longTap(g, "a.jpg");
        // Long taps add to the selection; a folder can be selected as well.
        longTap(g, "sub");
        assertEquals(View.VISIBLE, g.selectionBar.getVisibility());
        assertEquals(2, g.selectedPaths.size());
        g.findViewById(R.id.gSelDelete).performClick();
        confirm();
        // Deletion runs off the main thread and deleting clears when it ends.
        waitFor(() -> !g.deleting);
        assertFalse(new File(root(), "a.jpg").exists());
        // The selected folder goes with its contents.
        assertFalse(new File(root(), "sub").exists());
        assertEquals(Arrays.asList("b.mp3", "c.txt"), shown(g));
        // The recounted status holds 2 entries, 300 + 200 = 500 bytes, and the selection and
        // progress rows are hidden.
        assertEquals(g.getString(R.string.toast5) + " 2 [" + MainActivity.formatSize(500) + "]", status(g));
        assertEquals(View.GONE, g.selectionBar.getVisibility());
        assertEquals(View.GONE, g.progressLayout.getVisibility());

        // Without direct file access the document stand-in over the folder deletes.
        longTap(g, "c.txt");
        // directFileAccess is switched off for this delete only.
        g.directFileAccess = false;
        g.findViewById(R.id.gSelDelete).performClick();
        confirm();
        waitFor(() -> !g.deleting);
        assertFalse(new File(root(), "c.txt").exists());
        assertEquals(Collections.singletonList("b.mp3"), shown(g));

        // Nothing selected: nothing goes and the delete error is shown.
        menu(g, 3);
        confirm();
        waitFor(() -> !g.deleting);
        assertTrue(new File(root(), "b.mp3").exists());
        assertEquals(g.getString(R.string.errodelete), status(g));
    }

    @Test
    public void renameOneFileAndHideOrUnhideSelected() throws Exception {
        make("b.mp3", 30); make("e.mp3", 20); make("c.txt", 10); make("tune/tune", 5);
        final GallaryA g = start();
        longTap(g, "b.mp3");
        // Menu item 5 opens a rename dialog whose view is the name field.
        menu(g, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("z.mp3");
        confirm();
        // operationState returning to 0 marks the rename as done.
        waitFor(() -> g.operationState == 0);
        assertTrue(new File(root(), "z.mp3").exists());
        assertFalse(new File(root(), "b.mp3").exists());
        assertTrue(shown(g).contains("z.mp3"));
        // The playlist's stored path follows the rename.
        assertTrue(g.playlistPaths.contains(root() + "/z.mp3"));
        assertEquals(View.GONE, g.selectionBar.getVisibility());

        // The same name again: nothing is renamed.
        longTap(g, "e.mp3");
        menu(g, 5);
        // Confirming without editing keeps the same name, so renameSucceeded stays false and the
        // file stays.
        confirm();
        waitFor(() -> g.operationState == 0);
        assertFalse(g.renameSucceeded);
        assertTrue(new File(root(), "e.mp3").exists());

        longTap(g, "c.txt");
        // Hiding renames the file with a leading dot, so it leaves the default listing.
        g.findViewById(R.id.gSelHide).performClick();
        // RenameFilesTask's post (selectMode off, reload) follows the rename
        waitFor(() -> new File(root(), ".c.txt").exists() && !shown(g).contains("c.txt") && !g.selectMode);
        // After menu item 6 the dot-named file is listed and can be selected; hiding it again
        // removes the dot.
        menu(g, 6);
        longTap(g, ".c.txt");
        g.findViewById(R.id.gSelHide).performClick();
        waitFor(() -> shown(g).contains("c.txt") && !g.selectMode);
        assertTrue(new File(root(), "c.txt").exists());

        // Only the file's own name gets the dot, not a folder of the same name.
        tap(g, "tune");
        longTap(g, "tune");
        g.findViewById(R.id.gSelHide).performClick();
        // Only the file gets the dot; the folder keeps its name.
        waitFor(() -> new File(root(), "tune/.tune").exists());
        assertTrue(new File(root(), "tune").isDirectory());
    }

    private static void media(File f) {
        // Registers a 2000 ms media length for the path, so the shadow player can prepare it and
        // finish after 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void playPauseAndStopTheGalleryPlayer() throws Exception {
        media(make("b.mp3", 30)); media(make("e.mp3", 20)); make("a.jpg", 10);
        GallaryA g = start();
        tap(g, "b.mp3");
        assertTrue(g.mediaPlayer.isPlaying());
        // playState is 1 while playing, 2 when paused, and 3 below when the slideshow is paused.
        assertEquals(1, g.playState);
        assertEquals(View.VISIBLE, g.playerBar.getVisibility());
        g.playPauseButton.performClick();
        assertFalse(g.mediaPlayer.isPlaying());
        assertEquals(2, g.playState);
        g.playPauseButton.performClick();
        assertTrue(g.mediaPlayer.isPlaying());
        g.findViewById(R.id.gStop).performClick();
        assertNull(g.mediaPlayer);
        assertEquals(View.GONE, g.playerBar.getVisibility());
        // Stop releases the player, hides the bar and empties the "PlayingList" preferences.
        assertTrue(g.getSharedPreferences("PlayingList", Context.MODE_PRIVATE).getAll().isEmpty());

        tap(g, "a.jpg");
        // Tapping an image starts a running slideshow.
        assertTrue(g.slideshowMode && g.slideshowRunning);
        g.playPauseButton.performClick();
        assertEquals(3, g.playState);
        assertFalse(g.slideshowRunning);
        // Back leaves the slideshow and hides the bar when nothing is playing.
        g.onBackPressed();
        assertEquals(View.GONE, g.playerBar.getVisibility());
        // with a file playing, play/pause after the slideshow pauses it, then resumes it
        tap(g, "e.mp3");
        tap(g, "a.jpg");
        g.playPauseButton.performClick();
        g.onBackPressed();
        g.playPauseButton.performClick();
        assertFalse(g.mediaPlayer.isPlaying());
        assertEquals(2, g.playState);
        g.playPauseButton.performClick();
        assertTrue(g.mediaPlayer.isPlaying());
    }

    @Test
    public void playlistIsSavedAndTheNextTrackFollows() throws Exception {
        File b = make("b.mp3", 30), e = make("e.mp3", 20);
        media(b); media(e); make("c.txt", 10);
        GallaryA g = start();
        // Tapping an audio file stores a playlist of the folder's audio files only, skipping
        // c.txt.
        tap(g, "b.mp3");
        SharedPreferences sp = g.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
        assertEquals(2, sp.getInt("Nfile", 0));
        assertEquals(b.getPath(), sp.getString("ppath0", ""));
        assertEquals(e.getPath(), sp.getString("ppath1", ""));
        assertEquals(b.getPath(), sp.getString("playingpath", ""));
        assertTrue(sp.getBoolean("isplaying", false));

        // 2100 ms passes the registered 2000 ms length, so completion moves on to the next track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(e.getPath(), g.playingPath);
        assertTrue(g.mediaPlayer.isPlaying());

        // A fresh activity reads the stored state back and shows the player bar for the current
        // track.
        GallaryA again = start();
        assertEquals(e.getPath(), again.playingPath);
        assertEquals(View.VISIBLE, again.playerBar.getVisibility());

        // MainActivity's player bar reads the same keys back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(e.getPath(), main.playingPath);
        assertEquals(Arrays.asList(b.getPath(), e.getPath()), main.playlist);
    }
}
