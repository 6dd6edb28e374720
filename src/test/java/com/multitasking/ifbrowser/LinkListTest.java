/*
 * Drives LinkList through Robolectric with blocked hosts, bookmarks and one speed dial prepared in
 * shared preferences by store. Each test opens the activity on a section, waits until loading
 * ends, and checks counts, bar visibility, the view pager's pages and the preferences written
 * back. Dialogs are answered through their buttons, then the main looper is idled so posted work
 * runs. It also checks that saved links land under the "ifbroswerpad" keys that mynote reads.
 */
package com.multitasking.ifbrowser;

import static com.multitasking.ifbrowser.MynoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinkListTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Two blocked hosts (and one empty entry), four bookmarks, one speed dial. */
    private static void store(int bookmarks) {
        // Adhost1 counts three entries, one empty, so two hosts load.
        prefs("AD_HOST1").edit().putInt("Adhost1", 3).putString("Ads0", "ads.example").putString("Ads1", "")
                .putString("Ads2", "track.net").commit();
        // Bookmarks 1 and 3 are under the blocked hosts; indexes from 4 on get generated site URLs
        // so any count can be stored.
        String[] urls = {"https://a.com/x", "https://cdn.ads.example/p", "https://b.org/", "https://www.track.net/t"};
        SharedPreferences.Editor e = prefs("Bookmarks").edit().putInt("SIZE", bookmarks);
        for (int i = 0; i < bookmarks; i++) {
            e.putString("URL" + i, i < 4 ? urls[i] : "https://site" + i + ".com/").putString("Name" + i, "Mark" + i).putLong("addedDate" + i, 1000L * i);
        }
        e.commit();
        // The single speed dial is also under a blocked host.
        prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 1).putString("URL0", "https://cdn.ads.example/").putString("Name0", "Cdn").commit();
    }

    private static LinkList open(int section) throws Exception {
        // The section extra picks the opened section; waitFor is shared from MynoteTest.
        LinkList list = Robolectric.buildActivity(LinkList.class,
                new Intent(RuntimeEnvironment.getApplication(), LinkList.class).putExtra("section", section)).setup().get();
        // ready and loading are set by the activity's loader, so both are checked before any
        // assertion.
        waitFor(() -> list.ready && !list.loading);
        return list;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Page 0's list: the one showing the opened section (the list of bookmarks). */
    private static ListView links(LinkList list) {
        // Pager children are not in page order, so the list whose adapter is listAdapter is found
        // by scanning them.
        for (int i = 0; ; i++) {
            ListView page = (ListView) list.viewPager.getChildAt(i);
            if (page.getAdapter() == list.listAdapter) return page;
        }
    }

    private static void click(int button) {
        // The looper is idled after the click, so work posted by the button's listener has run on
        // return.
        dialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsStoredHostsAndTheSectionsLinksPage() throws Exception {
        store(4);
        LinkList list = open(1);
        // The empty entry is skipped, leaving the two named hosts.
        assertEquals(Arrays.asList("ads.example", "track.net"), list.adHosts);
        assertEquals(2, list.adCount);
        assertEquals(0, list.viewPager.getCurrentItem());
        assertEquals("4 entries", list.countText.getText().toString());
        assertEquals(View.VISIBLE, list.linksBar.getVisibility());
        assertEquals(View.GONE, list.blockedBar.getVisibility());
        assertEquals(View.GONE, list.warningText.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.progressCircular).getVisibility());
        assertEquals(0, ((ProgressBar) list.findViewById(R.id.progressBarLoad)).getProgress());
        assertTrue(list.linksText.contains("Mark3\nhttps://www.track.net/t"));
        assertEquals(4, links(list).getAdapter().getCount());

        list.viewPager.setCurrentItem(1);
        assertEquals("2 entries", list.countText.getText().toString());
        assertEquals(View.VISIBLE, list.blockedBar.getVisibility());
        assertEquals(Arrays.asList("https://cdn.ads.example/p", "https://www.track.net/t"), list.blockedUrls);
    }

    @Test
    public void speedWarningPast300Links() throws Exception {
        // 301 bookmarks is one past the 300 at which the warning appears.
        store(301);
        LinkList list = open(1);
        assertEquals("301 entries", list.countText.getText().toString());
        assertEquals(View.VISIBLE, list.warningText.getVisibility());
        assertEquals(list.getString(R.string.warningspeed), list.warningText.getText().toString());
    }

    @Test
    public void selectAllChecksAndUnchecksTheOpenedSection() throws Exception {
        store(4);
        LinkList list = open(1);
        list.linksButton.performClick();
        // Select all checks every entry of the opened section on a worker, so the test waits for
        // the info line.
        list.selectAllBox.performClick();
        waitFor(() -> list.selectionInfo.getText().toString().contains("List [4/4]"));
        assertEquals("Speed dial [0/1] + List [4/4] + History [0/0] ", list.selectionInfo.getText().toString());
        // A checked row's text starts with the check mark before the name.
        assertTrue(((android.widget.TextView) list.listAdapter.getView(2, null, list.viewPager)).getText().toString().startsWith("\u2611 Mark2"));
        list.selectAllBox.performClick();
        waitFor(() -> list.selectionInfo.getText().toString().contains("List [0/4]"));
        assertFalse(list.listItems.get(0).checked);
    }

    @Test
    public void unblockRemovesOnlyTheHostsEntriesAndKeepsThePage() throws Exception {
        store(4);
        LinkList list = open(1);
        list.viewPager.setCurrentItem(1);
        list.blockedButton.performClick();
        // Picks the first blocked host, then closes the dialog without unblocking.
        shadowOf(dialog()).clickOnItem(0);
        click(DialogInterface.BUTTON_NEGATIVE); // LinkListDismissListener: only closes
        assertFalse(dialog().isShowing());
        assertEquals(2, list.adHosts.size());

        list.viewPager.setCurrentItem(0);
        // Row 1 is cdn.ads.example/p; a blocked link asks to unblock its host.
        links(list).performItemClick(null, 1, 1); // cdn.ads.example, blocked: asks to unblock it
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.hostsChanged && list.pagerAdapter.getPageTitle(1).toString().endsWith("2/2"));
        // The remaining host is stored again from index 0, so track.net moves to Ads0 with a count
        // of 1.
        assertEquals(1, prefs("AD_HOST1").getInt("Adhost1", 0));
        assertEquals("track.net", prefs("AD_HOST1").getString("Ads0", null));
        assertEquals(3, list.secondItems.get(0).state);  // bookmarked and a speed dial
        assertEquals(4, list.secondItems.get(1).state);
        assertEquals(2, list.firstItems.get(1).state);   // bookmarked
        assertEquals(3, list.changedTabs);
        // Unblocking keeps the pager on the page it was on.
        assertEquals(0, list.viewPager.getCurrentItem());
    }

    @Test
    public void savesTheLinksToTheNoteWithin4MiB() throws Exception {
        store(2);
        // The note holds content on page 1, so saving has something to prepend to.
        prefs("ifbroswerpad").edit().putInt("Size", 1).putString("content1", "old note").commit();
        LinkList list = open(1);
        list.menuButton.performClick();
        click(DialogInterface.BUTTON_NEGATIVE); // LinkListNoopListener
        assertFalse(dialog().isShowing());
        list.menuButton.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !prefs("ifbroswerpad").getString("content1", "").equals("old note") && !list.isSaving);
        String links = "Mark0\nhttps://a.com/x\nMark1\nhttps://cdn.ads.example/p\n";
        // Links go first, then a blank line, the old note and two line breaks.
        assertEquals(links + "\nold note\n\n", prefs("ifbroswerpad").getString("content1", null));
        // The cursor is stored at the end of the links: 6 + 16 + 6 + 26 = 54 characters.
        assertEquals(links.length(), prefs("ifbroswerpad").getInt("CurrentPosition", -1));
        mynote note = Robolectric.buildActivity(mynote.class).setup().get();
        assertTrue(note.editText.getText().toString().startsWith(links));

        // 4194304 characters is 4 × 1024 × 1024, the size at which the save leaves the note
        // unchanged.
        char[] big = new char[4194304];
        Arrays.fill(big, 'x');
        prefs("ifbroswerpad").edit().putString("content1", new String(big)).commit();
        int toasts = ShadowToast.shownToastCount();
        list.menuButton.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // SaveContentTask's post clears isSaving and shows its toast
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !list.isSaving);
        assertFalse(list.isSaving);
        assertEquals(4194304, prefs("ifbroswerpad").getString("content1", "").length());
        // a save that finds another still writing leaves that one's flag alone and shows no notice
        list.isSaving = true;
        // Run directly on the test thread with the flag already set.
        new app.ui.listeners.SaveContentTask(list, "late", list.handler).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(list.isSaving);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void clearIconEmptiesTheSearchField() throws Exception {
        store(4);
        LinkList list = open(1);
        list.searchField.setText("ads");
        assertTrue(list.pagerAdapter.getPageTitle(0).toString().endsWith("1/4"));
        // The field is laid out 600 wide, so x = 599 hits its right edge where the clear icon
        // sits.
        list.searchField.layout(0, 0, 600, 100);
        long t = SystemClock.uptimeMillis();
        list.searchField.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 599, 5, 0));
        assertEquals("", list.searchField.getText().toString());
        // Clearing the field brings the first page's title back to all 4 entries.
        assertTrue(list.pagerAdapter.getPageTitle(0).toString().endsWith("4/4"));
    }
}
