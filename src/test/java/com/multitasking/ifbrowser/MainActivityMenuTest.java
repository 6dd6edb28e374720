/*
 * Exercises the browser's menus under Robolectric: the options popup and the More menu, reload and
 * the history popup, find in page, saving a page and opening a file. openMenuItem chains the three
 * clicks needed to reach a More item, and click idles the main looper after each click so posted
 * work has run before the next check. Activities started by the menus are read back from the
 * shadow activity rather than launched, and picker results are fed in with receiveResult.
 * Background steps are awaited with the polling helper shared from the browse tests.
 */
package com.multitasking.ifbrowser;

import static com.multitasking.ifbrowser.MainActivityBrowseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Issue 4 parts 1-4: menus and popups, find in page, save and open, run from the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    /**
     * The activity under test, launched fresh for each test.
     */
    private MainActivity a;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // Launched with no intent extras, so no page is loaded until a test loads one.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(a.webView);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // idle runs only the tasks already due; it does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMenuItem(int id) {
        // A More item takes three steps: the menu button opens the options popup, optMore swaps it
        // for menuPopup, and then the item is clicked there.
        a.findViewById(R.id.menuButton).performClick();
        click(a.optionsPopup.getContentView(), R.id.optMore);
        click(a.menuPopup.getContentView(), id);
    }

    @Test
    public void menuButtonTogglesOptionsAndItemsOpenTheirScreens() {
        View menu = a.findViewById(R.id.menuButton);
        // The menu button toggles: a second click closes the popup and clears menuShowing
        // together.
        menu.performClick();
        assertTrue(a.optionsPopup.isShowing() && a.menuShowing);
        menu.performClick();
        assertFalse(a.optionsPopup.isShowing() || a.menuShowing);
        menu.performClick();
        // optLists starts LinkList with section 1.
        click(a.optionsPopup.getContentView(), R.id.optLists);
        Intent lists = shadowOf(a).getNextStartedActivity();
        assertEquals(LinkList.class.getName(), lists.getComponent().getClassName());
        assertEquals(1, lists.getIntExtra("section", -1));
        menu.performClick();
        click(a.optionsPopup.getContentView(), R.id.optNotes);
        // optNotes starts mynote and also closes the options popup.
        assertEquals(mynote.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.optionsPopup.isShowing());
        menu.performClick();
        // optMore closes the options popup before showing menuPopup, so only one is open at a
        // time.
        click(a.optionsPopup.getContentView(), R.id.optMore);
        assertFalse(a.optionsPopup.isShowing());
        assertTrue(a.menuPopup.isShowing());
        click(a.menuPopup.getContentView(), R.id.menuClose);
        assertFalse(a.menuPopup.isShowing());
    }

    @Test
    public void reloadAndHistoryPopupGoBackAndForward() {
        // Two entries are pushed so there is one step back; currentUrl is set by hand because no
        // page was really loaded.
        web.pushEntryToHistory("http://h.test/1");
        web.pushEntryToHistory("http://h.test/2");
        a.currentUrl = "http://h.test/2";
        a.findViewById(R.id.menuButton).performClick();
        // Reload loads currentUrl again and closes the popup.
        click(a.optionsPopup.getContentView(), R.id.optReload);
        await(() -> "http://h.test/2".equals(web.getLastLoadedUrl()));
        assertFalse(a.optionsPopup.isShowing());
        View history = a.findViewById(R.id.historyButton);
        history.performClick();
        assertTrue(a.popupWindow.isShowing());
        // Back and forward each move one step in the back-forward list and close the popup.
        click(a.popupWindow.getContentView(), R.id.historyBack);
        assertFalse(a.popupWindow.isShowing());
        assertEquals("http://h.test/1", a.webView.copyBackForwardList().getCurrentItem().getUrl());
        history.performClick();
        click(a.popupWindow.getContentView(), R.id.historyForward);
        assertEquals("http://h.test/2", a.webView.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void findPopupSearchesPageTextOrPageAndRefusesNoBox() throws Exception {
        // pageReady is set by hand, as if a page had loaded.
        a.pageReady = true;
        openMenuItem(R.id.menuFind);
        View find = a.popupWindow.getContentView();
        CheckBox pageBox = find.findViewById(R.id.findPageBox), urlBox = find.findViewById(R.id.findUrlBox);
        ((EditText) find.findViewById(R.id.findInput)).setText("cat");
        // The boxes start with address search checked; unchecking it checks the page-text box in
        // its place.
        assertTrue(urlBox.isChecked() && !pageBox.isChecked());
        urlBox.setChecked(false);
        assertTrue(pageBox.isChecked());
        // With both boxes unchecked, the address box text changes colour, and Go keeps the popup
        // open and shows no find bar.
        pageBox.setChecked(false);
        assertEquals(Color.parseColor("#E68080"), urlBox.getCurrentTextColor());
        click(find, R.id.findGo);
        assertTrue(a.popupWindow.isShowing());
        assertEquals(View.GONE, a.bar.getVisibility());
        pageBox.setChecked(true);
        // Page-text search sets jsRequestCode to 19 and closes the popup; the count comes back
        // through processContent of the JavaScript interface named INTERFACE.
        click(find, R.id.findGo);
        assertEquals(19, a.jsRequestCode);
        assertFalse(a.popupWindow.isShowing());
        Object page = web.getJavascriptInterface("INTERFACE");
        // Invoked by reflection with the page text, as a script in the page would call it; cat and
        // Cat both match, giving 2.
        page.getClass().getMethod("processContent", String.class).invoke(page, "A cat, a dog and a Cat.");
        // jsRequestCode returns to 0 once the result is shown, which is how the test knows the
        // request is done.
        await(() -> a.jsRequestCode == 0);
        TextView result = a.findResultText;
        assertEquals("2 " + a.getString(R.string.found), result.getText().toString());
        assertEquals(View.VISIBLE, a.findNextButton.getVisibility());
        // The code is set again by hand so the next processContent call is handled; with no match
        // the count is 0 and the next button hides.
        a.jsRequestCode = 19;
        page.getClass().getMethod("processContent", String.class).invoke(page, "no match");
        await(() -> a.jsRequestCode == 0);
        assertEquals("0 " + a.getString(R.string.found), result.getText().toString());
        assertEquals(View.GONE, a.findNextButton.getVisibility());
        // The hide button closes the find bar and clears findBarVisible.
        a.findViewById(R.id.findHide).performClick();
        assertEquals(View.GONE, a.bar.getVisibility());
        assertFalse(a.findBarVisible);
        // Reopening keeps the typed text and the box states as they were left.
        openMenuItem(R.id.menuFind);
        find = a.popupWindow.getContentView();
        assertEquals("cat", ((EditText) find.findViewById(R.id.findInput)).getText().toString());
        // it reopens as it was left: "In the page text"
        assertTrue(((CheckBox) find.findViewById(R.id.findPageBox)).isChecked());
        assertFalse(((CheckBox) find.findViewById(R.id.findUrlBox)).isChecked());
        ((CheckBox) find.findViewById(R.id.findUrlBox)).setChecked(true);
        // Address search opens the find bar with the typed text instead.
        click(find, R.id.findGo);
        assertTrue(a.findBarVisible);
        assertEquals("cat", a.barText);
    }

    @Test
    public void savePageAsksForTheNameAndSavesInTheDownloadFolder() {
        a.findViewById(R.id.menuButton).performClick();
        // With no page loaded, the title defaults to Noname.
        click(a.optionsPopup.getContentView(), R.id.optSave);
        assertEquals("Noname", a.saveTitle);
        assertTrue(a.inputDialog.isShowing() && a.inputDialogShown);
        // The buttons live in the dialog's own view tree, so they are found from its root view.
        click(a.inputDialog.findViewById(R.id.saveCancel).getRootView(), R.id.saveCancel);
        assertFalse(a.inputDialog.isShowing() || a.inputDialogShown);
        a.findViewById(R.id.menuButton).performClick();
        click(a.optionsPopup.getContentView(), R.id.optSave);
        // OK builds the path from the external storage directory, the Ifbrowser folder and the
        // title plus .mht, then asks for confirmation in actionPopup.
        click(a.inputDialog.findViewById(R.id.saveOk).getRootView(), R.id.saveOk);
        assertFalse(a.inputDialog.isShowing());
        String dir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
        assertEquals(dir + "Noname.mht", a.savePath);
        assertTrue(a.actionPopup.isShowing());
        // Confirming closes the popup and clears saveTitle.
        click(a.actionPopup.getContentView(), R.id.confirmYes);
        assertFalse(a.actionPopup.isShowing());
        assertEquals("", a.saveTitle);
    }

    @Test
    public void openFileStartsThePickerAndLoadsTheChosenPage() {
        // menuOpen starts a chooser for a result and sets both flags until the result arrives.
        openMenuItem(R.id.menuOpen);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(a.filePickerOpened && a.pageOpenPending);
        // A file Uri returned from the picker is loaded as given, and the picker flag clears.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Ifbrowser/p.mht")));
        await(() -> "file:///sdcard/Ifbrowser/p.mht".equals(web.getLastLoadedUrl()));
        assertFalse(a.filePickerOpened);
        // menuOpenFile also stores AllowFileAccess as true in Settings.
        openMenuItem(R.id.menuOpenFile);
        Intent second = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(a.getSharedPreferences("Settings", 0).getBoolean("AllowFileAccess", false));
        // A content Uri loads as given.
        shadowOf(a).receiveResult(second, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/page.html")));
        await(() -> "content://docs/page.html".equals(web.getLastLoadedUrl()));
        // An http Uri is refused with an alert; dismissing it loads nothing, so the content Uri
        // stays the last load.
        shadowOf(a).receiveResult(second, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://h.test/x")));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertEquals("content://docs/page.html", web.getLastLoadedUrl());
    }
}
