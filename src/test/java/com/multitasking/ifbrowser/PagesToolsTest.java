/*
 * Robolectric tests for the tools reached from the Pages options popup and bar menu: downloading a
 * link, opening links, saving and printing, find in page, sharing page text, search, blocking ad
 * hosts, home shortcuts, filling a form page and the app page. start stores the given pages in
 * PageInfo, launches the activity on the first one and waits for PageStateLoader's closing post.
 * options opens the popup for the page shown, while showLinkOptions opens the same popup for a
 * chosen link, so opt finds its buttons either way. Text the page's script would send back is
 * passed by calling the "INTERFACE" ContentBridge directly, and a local HttpServer on a free port
 * serves the downloads.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PagesToolsTest {

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Starts Pages on the given pages, as MainActivity hands them over, the first one shown. */
    private static Pages start(String... urls) throws Exception {
        SharedPreferences.Editor e = prefs("PageInfo").edit();
        // Slots count from 0, while currpageNo 1 counts from 1, so the page shown is urls[0].
        for (int i = 0; i < urls.length; i++) e.putString("PageUrl" + i, urls[i]).putString("PageTitle" + i, "T" + i);
        e.putInt("totalpage", urls.length).commit();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Pages.class).putExtra("totalpage", urls.length).putExtra("currpageNo", 1);
        Pages p = Robolectric.buildActivity(Pages.class, in).setup().get();
        // PageStateLoader (started in onCreate) sets linkPageIndex to -1 in the post that ends its work
        waitFor(() -> p.linkPageIndex == -1);
        return p;
    }

    private static void idle() throws Exception {
        // The sleep lets worker threads get their posts in; idleFor runs the main looper's due
        // tasks and advances its clock 300 ms, covering short delayed posts.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 idle rounds of at least 50 ms each, so about 10 s of real time before it fails
        // with "timed out".
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The options popup of the page shown, opened as the page list's menu button opens it. */
    private static void options(Pages p) throws Exception {
        // The same static handler the page list's menu button uses opens the popup; idling lets
        // any posted part of the opening run before the check.
        Pages.onItemMenuSelected(p);
        idle();
        assertTrue(p.optionsPopup.isShowing());
    }

    private static View opt(Pages p, int id) {
        return p.optionsPopup.getContentView().findViewById(id);
    }

    private static String loaded(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    private static void releaseOnClearIcon(EditText field) {
        // A lone ACTION_UP at view position (0, 0) with no metaState and no ACTION_DOWN before it;
        // the tests expect it to empty the field.
        field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // issue 8.1: DownloadClickListener and startDownload against a file served on 127.0.0.1
    @Test
    public void downloadFetchesTheLinkIntoTheFolder() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", ex -> {
            // Each body names the requested path, such as "data of /files/a.txt", and missing.txt
            // is answered with 404.
            byte[] body = ("data of " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing.txt") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            Pages p = start(base + "a.txt");
            File dir = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
            options(p);
            opt(p, R.id.optDownload).performClick();
            assertFalse(p.optionsPopup.isShowing());
            waitFor(() -> !p.queueRunning);
            // Files go to the Ifbrowser folder on external storage; downloadDir keeps a trailing
            // '/'.
            assertEquals(dir.getPath() + "/", p.downloadDir);
            assertEquals("data of /files/a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), StandardCharsets.UTF_8));
            // Progress ends at 100 once the whole body has been saved.
            assertEquals(100, p.downloadProgress);

            // a link the server does not have: the error alert, no file left behind
            p.showLinkOptions(new FindOptionsTarget(p.pagerAdapter, p.currentWebView()), base + "missing.txt", "");
            opt(p, R.id.optDownload).performClick();
            waitFor(() -> !p.queueRunning);
            assertFalse(new File(dir, "missing.txt").exists());
            // A failed fetch leaves no partial file and shows an alert with the error title.
            assertEquals(p.getString(R.string.pb_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

            // offline: ERR_INTERNET_DISCONNECTED and nothing fetched
            shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            p.showLinkOptions(new FindOptionsTarget(p.pagerAdapter, p.currentWebView()), base + "c.txt", "");
            opt(p, R.id.optDownload).performClick();
            assertFalse(p.queueRunning);
            assertEquals("ERR_INTERNET_DISCONNECTED", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            server.stop(0);
        }
    }

    // issue 8.2: open the link or its alternative, the confirmed addresses (popup and dialog), the cancel row
    @Test
    public void openLinkAltAndConfirmedAddresses() throws Exception {
        // Two shortcut slots, the second blank with an empty name and URL; the blank one is used
        // to check that clicking it asks nothing.
        prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2).putString("Name0", "S").putString("URL0", "http://127.0.0.1/short")
                .putString("Name1", "").putString("URL1", "").commit();
        Pages p = start("http://127.0.0.1/p0", "http://127.0.0.1/p1");
        FindOptionsTarget t = new FindOptionsTarget(p.pagerAdapter, p.currentWebView());
        // With an empty alternative, "open alternative" only closes the popup: still 2 pages.
        p.showLinkOptions(t, "http://127.0.0.1/link", "");
        opt(p, R.id.optOpenAlt).performClick();
        assertFalse(p.optionsPopup.isShowing());
        assertEquals(2, p.pageUrls.size());

        // With an image URL as the alternative, the same button opens that image in a new page;
        // "open link" then adds the link after it.
        p.showLinkOptions(t, "http://127.0.0.1/link", "http://127.0.0.1/img.png");
        opt(p, R.id.optOpenAlt).performClick();
        p.showLinkOptions(t, "http://127.0.0.1/link", "");
        opt(p, R.id.optOpenLink).performClick();
        assertEquals(Arrays.asList("http://127.0.0.1/p0", "http://127.0.0.1/p1", "http://127.0.0.1/img.png", "http://127.0.0.1/link"), p.pageUrls);
        // The newest page, index 3, is shown.
        assertEquals(3, p.viewPager.getCurrentItem());

        // "open here" asks first; PopupConfirmListener then loads it in the page shown
        p.showLinkOptions(t, "http://127.0.0.1/here", "");
        opt(p, R.id.optOpenHere).performClick();
        assertTrue(p.popupWindow.isShowing());
        p.popupWindow.getContentView().findViewById(R.id.pbConfirmOk).performClick();
        assertFalse(p.popupWindow.isShowing());
        // The confirmed address replaces page 3, the one shown, loads there and is saved in slot
        // PageUrl3.
        assertEquals("http://127.0.0.1/here", p.pageUrls.get(3));
        assertEquals("http://127.0.0.1/here", loaded(p.webViewAt(3)));
        assertEquals("http://127.0.0.1/here", prefs("PageInfo").getString("PageUrl3", ""));

        // a shortcut tile asks in a dialog; DialogOkListener loads it, DismissFlagReset clears the flag
        p.shortcutGrid.performItemClick(null, 1, 1);
        assertFalse(p.dialogShown);
        p.shortcutGrid.performItemClick(null, 0, 0);
        assertTrue(p.dialogShown && p.confirmDialog.isShowing());
        p.confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismiss listener run, which clears dialogShown.
        idle();
        assertFalse(p.confirmDialog.isShowing());
        assertFalse(p.dialogShown);
        // The shortcut loads in the page shown, index 3, without adding a page.
        assertEquals("http://127.0.0.1/short", loaded(p.webViewAt(3)));

        p.showLinkOptions(t, "http://127.0.0.1/link", "");
        // Cancel only closes the popup; the page count stays 4.
        opt(p, R.id.optCancel).performClick();
        assertFalse(p.optionsPopup.isShowing());
        assertEquals(4, p.pageUrls.size());
    }

    // issue 8.3: save the page under a cleaned title; print as <name>.pdf, the dialog staying open on an empty name
    @Test
    public void saveAndPrintThePage() throws Exception {
        Pages p = start("http://127.0.0.1/docs/page1", "http://127.0.0.1/p1");
        options(p);
        opt(p, R.id.optSave).performClick();
        assertFalse(p.optionsPopup.isShowing());
        // saveMode 1 marks a save of the whole page; the path below ends in .mht.
        assertEquals(1, p.saveMode);
        // Robolectric's WebView gives its address as the title: cleaned, it has no '/' or ':' left
        assertEquals("http 127.0.0.1 docs page1", p.saveTitle);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Ifbrowser/http 127.0.0.1 docs page1.mht").getPath(), p.savePath);

        options(p);
        opt(p, R.id.optPrint).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(p.dialogShown);
        // The print dialog's view is the name field itself.
        EditText name = (EditText) shadowOf(d).getView();
        name.setText("");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name keeps the dialog open and prints nothing.
        assertTrue(d.isShowing());
        name.setText("my report.pdf.pdf");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // A doubled ".pdf" ending is reduced to a single one in the stored file name, and closing
        // the dialog clears dialogShown.
        assertEquals("my report.pdf", p.printFileName);
        assertFalse(p.dialogShown);
    }

    // issue 8.4: the find popup (boxes coloured, exact through "INTERFACE" processContent, word find) and the page-text share
    @Test
    public void findInPageAndShareItsText() throws Exception {
        Pages p = start("http://127.0.0.1/p0", "http://127.0.0.1/p1");
        options(p);
        opt(p, R.id.optFind).performClick();
        View v = p.popupWindow.getContentView();
        EditText in = v.findViewById(R.id.findInput);
        CheckBox exact = v.findViewById(R.id.findExactBox);
        CheckBox word = v.findViewById(R.id.findWordBox);
        in.setText("zz");
        releaseOnClearIcon(in);
        assertEquals("", in.getText().toString());
        in.setText("ab");
        // With neither box checked, Go colours both box labels 0xFFE68080 and keeps the popup
        // open.
        v.findViewById(R.id.findGo).performClick();
        assertEquals(0xFFE68080, exact.getCurrentTextColor());
        assertEquals(0xFFE68080, word.getCurrentTextColor());
        assertTrue(p.popupWindow.isShowing());
        exact.setChecked(true);
        // Checking one box sets the other box's label back to 0xFF000000.
        assertEquals(0xFF000000, word.getCurrentTextColor());
        v.findViewById(R.id.findGo).performClick();
        assertFalse(p.popupWindow.isShowing());
        // The exact find sets contentAction 19 and asks the page for its text through a
        // javascript: URL that calls INTERFACE.processContent.
        assertEquals(19, p.contentAction);
        WebView w = p.currentWebView();
        assertTrue(loaded(w).startsWith("javascript:window.INTERFACE.processContent("));
        ((Pages.ContentBridge) shadowOf(w).getJavascriptInterface("INTERFACE")).processContent("ab xx ab AB");
        idle();
        // The count is case sensitive: in "ab xx ab AB" only the two lower-case "ab" match, and
        // the action then resets to 0.
        assertEquals("2 found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, p.contentAction);
        word.setChecked(true);
        exact.setChecked(false);
        // Leaving only the word box checked keeps exact's label at 0xFF000000; unchecking both
        // colours it 0xFFE68080 again.
        assertEquals(0xFF000000, exact.getCurrentTextColor());
        word.setChecked(false);
        assertEquals(0xFFE68080, exact.getCurrentTextColor());
        word.setChecked(true);
        in.setText("xx");
        v.findViewById(R.id.findGo).performClick();
        // The word find stores its query in findQuery.
        assertEquals("xx", p.findQuery);

        options(p);
        opt(p, R.id.optShareText).performClick();
        // Sharing text sets contentAction 3; the page text delivered back is sent through a
        // chooser, with the page URL as the subject.
        assertEquals(3, p.contentAction);
        ((Pages.ContentBridge) shadowOf(w).getJavascriptInterface("INTERFACE")).processContent("the page text");
        idle();
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the page text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://127.0.0.1/p0", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // issue 8.5: search from the options popup, its clear icon, leaving it
    @Test
    public void searchFromTheOptionsPopup() throws Exception {
        Pages p = start("http://127.0.0.1/p0");
        options(p);
        opt(p, R.id.optSearch).performClick();
        // Search mode hides the home row and shows the search row in the same popup.
        assertEquals(View.GONE, opt(p, R.id.optHome).getVisibility());
        assertEquals(View.VISIBLE, opt(p, R.id.optSearchLayout).getVisibility());
        EditText text = (EditText) opt(p, R.id.optSearchText);
        text.setText("hello world");
        // The clear button shows only while the field has text, and emptying the field hides it
        // again.
        assertEquals(View.VISIBLE, p.clearButton.getVisibility());
        releaseOnClearIcon(text);
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, p.clearButton.getVisibility());
        text.setText("hello world");
        // With text present, the clear button runs the search: the query is appended to SEARCH_URL
        // with the space encoded as %20, and the popup closes.
        p.clearButton.performClick();
        assertFalse(p.optionsPopup.isShowing());
        assertEquals(MainActivity.SEARCH_URL + "hello%20world", loaded(p.currentWebView()));
        assertEquals(MainActivity.SEARCH_URL + "hello%20world", p.currentUrl);

        options(p);
        opt(p, R.id.optSearch).performClick();
        text = (EditText) opt(p, R.id.optSearchText);
        text.setText("site.test");
        // Closing the search empties the field and brings back the home row.
        opt(p, R.id.optSearchClose).performClick();
        assertFalse(p.optionsPopup.isShowing());
        assertEquals("", text.getText().toString());
        assertEquals(View.VISIBLE, opt(p, R.id.optHome).getVisibility());
    }

    // issue 8.6: AdBlockLoader stores the host once, shows the blocked page and records it in the history
    @Test
    public void blockAnAdHost() throws Exception {
        Pages p = start("http://ads.example.com/x", "http://127.0.0.1/p1");
        options(p);
        opt(p, R.id.optBlock).performClick();
        // The history line for the host is written in the loader's post, so waiting for it waits
        // for the block to finish.
        waitFor(() -> p.history.contains("ads.example.com"));
        // The host is stored in AD_HOST1 slot Ads0 with the count 1, and it is added to adHosts in
        // memory as well.
        assertEquals(1, prefs("AD_HOST1").getInt("Adhost1", 0));
        assertEquals("ads.example.com", prefs("AD_HOST1").getString("Ads0", ""));
        assertTrue(p.adHosts.contains("ads.example.com"));
        // The page is replaced by generated data saying the host is blocked, the status icon
        // changes, and the page address becomes the bare host.
        assertTrue(shadowOf(p.webViewAt(0)).getLastLoadData().data.contains("ads.example.com is blocked"));
        assertEquals(R.drawable.ic_block, shadowOf(p.statusIcon.getDrawable()).getCreatedFromResId());
        assertEquals("ads.example.com", p.pageUrls.get(0));

        // a link to the same host from another page: stored once, its history line moved, not doubled
        p.viewPager.setCurrentItem(1);
        p.showLinkOptions(new FindOptionsTarget(p.pagerAdapter, p.currentWebView()), "http://ads.example.com/y", "");
        opt(p, R.id.optBlock).performClick();
        // AdBlockLoader's post sets the page's address last
        waitFor(() -> "ads.example.com".equals(p.pageUrls.get(1)));
        assertEquals(1, prefs("AD_HOST1").getInt("Adhost1", 0));
        // split with limit -1 keeps trailing parts, so the number of parts minus one is the number
        // of history lines for the host: exactly one.
        assertEquals(1, p.history.split("IFBUrlads.example.comIFB", -1).length - 1);

        // a link without a host blocks nothing
        p.showLinkOptions(new FindOptionsTarget(p.pagerAdapter, p.currentWebView()), "", "");
        opt(p, R.id.optBlock).performClick();
        // Nothing changes here to wait for, so three idle rounds are run before the count is
        // checked to still be 1.
        for (int i = 0; i < 3; i++) idle();
        assertEquals(1, prefs("AD_HOST1").getInt("Adhost1", 0));
    }

    // issue 8.7: ShortcutSaver2 fills the blank slot and appends one; the site's icon then goes through ShortcutSaver
    @Test
    public void addAHomeShortcutAndItsIcon() throws Exception {
        SharedPreferences sc = prefs("URLHOMESHORTCUT");
        // a new file gets its blank slot first, so the first shortcut lands in slot 0 (never "Name-1")
        Pages first = start("http://one.test/");
        // The blank slot is created at start, so SIZE is already 1 before any shortcut is added.
        assertEquals(1, sc.getInt("SIZE", 0));
        options(first);
        opt(first, R.id.optShortcut).performClick();
        waitFor(() -> sc.getInt("SIZE", 0) == 2);
        assertEquals("http://one.test/", sc.getString("URL0", ""));
        assertFalse(sc.contains("Name-1"));
        sc.edit().clear().commit();
        // Four slots, slot 3 left with no keys; slot 2 belongs to host site.test and has an old
        // icon path.
        sc.edit().putInt("SIZE", 4).putString("Name0", "One").putString("URL0", "http://one.test/").putString("Name1", "Two")
                .putString("URL1", "http://two.test/").putString("Name2", "Old").putString("URL2", "https://m.site.test/old")
                .putString("Path2", "/old.jpg").putString("Host2", "site.test").putString("Cap2", "").commit();
        Pages p = start("https://www.site.test/a");
        assertEquals(4, p.shortcuts.size());
        options(p);
        opt(p, R.id.optShortcut).performClick();
        // The shortcut fills the first free slot, 3, and a blank slot 4 is appended, giving SIZE
        // 5.
        waitFor(() -> sc.getInt("SIZE", 0) == 5 && p.shortcuts.size() == 5);
        String icon = p.getFilesDir() + "/site.test.jpg";
        assertEquals("https://www.site.test/a", sc.getString("URL3", ""));
        assertEquals("https://www.site.test/a", sc.getString("Name3", ""));
        assertEquals(icon, sc.getString("Path3", ""));
        assertEquals("site.test", sc.getString("Host3", ""));
        assertEquals("Site", sc.getString("Cap3", ""));
        assertEquals("", sc.getString("URL4", "x"));
        assertTrue(sc.getBoolean("requiredreload", false));
        // The icon is saved only when the page reports it, so the pending flag and URL stay set
        // until then.
        assertTrue(p.iconPending);
        assertEquals("https://www.site.test/a", p.pendingIconUrl);

        WebView w = p.currentWebView();
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // A 4x4 bitmap is passed as the received icon; it is written to the icon path and the
        // pending flag clears.
        chrome.onReceivedIcon(w, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        waitFor(() -> sc.getString("Path2", "").equals(icon));
        assertTrue(new File(icon).exists());
        assertFalse(p.iconPending);
        // Slot 2, whose host is also site.test, gets the new icon path and caption too; slot 1, of
        // another host, keeps an empty path, and SIZE stays 5.
        assertEquals("Site", sc.getString("Cap2", ""));
        assertEquals(icon, p.shortcuts.get(2).path);
        assertEquals("", sc.getString("Path1", "x"));
        assertEquals(5, sc.getInt("SIZE", 0));
    }

    // issue 8.8: UrlProgressListener fills the form page's address field, and only on that page
    @Test
    public void formPageGetsTheLinkFilledIn() throws Exception {
        Pages p = start("http://127.0.0.1/video/1", "http://127.0.0.1/p1");
        options(p);
        // The form tool opens a new page on the pb_form_page address and keeps the shown page's
        // URL as the value to fill in.
        opt(p, R.id.optFormFill).performClick();
        String form = p.getString(R.string.pb_form_page);
        assertEquals(3, p.pageUrls.size());
        WebView formView = p.currentWebView();
        assertEquals(form, loaded(formView));
        assertEquals("http://127.0.0.1/video/1", p.pendingFormValue);

        WebView other = p.webViewAt(1);
        // A finished load on another page and a partial load on the form page both leave the form
        // page's loaded URL unchanged.
        shadowOf(other).getWebChromeClient().onProgressChanged(other, 100);
        shadowOf(formView).getWebChromeClient().onProgressChanged(formView, 60);
        idle();
        assertEquals(form, loaded(formView));
        assertEquals("http://127.0.0.1/p1", loaded(other));

        // Only reaching 100 on the form page loads the script that sets the sf_url field to the
        // kept value.
        shadowOf(formView).getWebChromeClient().onProgressChanged(formView, 100);
        idle();
        assertEquals("javascript:(function() { document.getElementById('sf_url').value=\"http://127.0.0.1/video/1\";})()", loaded(formView));
    }

    // issue 8.9: the app's page from the bar menu (PackageInfoClickListener) and the about popup (RefreshPackageClickListener)
    @Test
    public void aboutOpensTheAppPage() throws Exception {
        Pages p = start("http://127.0.0.1/p0");
        p.findViewById(R.id.btnPagesMenu).performClick();
        // The app-page item closes the menu, records the package and version, shows them in a
        // toast and opens the market details URL.
        p.menuPopup.getContentView().findViewById(R.id.menuAppPage).performClick();
        assertFalse(p.menuPopup.isShowing());
        assertEquals("com.multitasking.ifbrowser", p.appPackage);
        assertEquals("1.0", p.appVersion);
        assertEquals("com.multitasking.ifbrowser 1.0", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.multitasking.ifbrowser", shadowOf(p).getNextStartedActivity().getDataString());

        options(p);
        opt(p, R.id.optAbout).performClick();
        p.popupWindow.getContentView().findViewById(R.id.pbConfirmOk).performClick();
        assertFalse(p.popupWindow.isShowing());
        assertEquals("market://details?id=com.multitasking.ifbrowser", shadowOf(p).getNextStartedActivity().getDataString());
        // Confirming the about popup starts only the one market activity; nothing else is started
        // after it.
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}
