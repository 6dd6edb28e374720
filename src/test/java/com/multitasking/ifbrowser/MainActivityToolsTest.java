/*
 * Drives MainActivity under Robolectric through its tool features: the long-press link menu, the
 * lock-protected host block list, resolving and downloading a video link, the share popup,
 * clearing stored data and desktop mode. Each test builds a fresh activity with start(), then
 * works its public fields and views directly. Queued main-thread work is settled with the Looper
 * helpers before each assert. Work that runs off the main thread, such as the download and file
 * deletion, is awaited with waitFor. Share results are read from the chooser the activity started
 * last.
 */
package com.multitasking.ifbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class MainActivityToolsTest {

    /**
     * setup() runs create, start and resume, so views and listeners exist before a test touches
     * them.
     */
    private static MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 20 ms, so a condition gets
     * about 10 seconds of real time before the test fails with "timed out". The idle matters
     * because background work may post its results back to the main thread.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Advances the paused main looper's clock by ms and runs the delayed posts that fall due in
     * that window, without any real sleeping.
     */
    private static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Share buttons start a chooser, and the intent actually shared is wrapped inside it as
     * EXTRA_INTENT, so this unwraps it. Each call takes the next started activity off the queue,
     * so repeated calls see different intents.
     */
    private static Intent sharedIntent(MainActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void longPressOpensLinkMenuOnLinksAndImagesOnly() {
        MainActivity a = start();
        a.loadPage("https://example.com/a");
        ShadowWebView web = shadowOf(a.webView);
        // Fakes the hit test so the WebView reports a link under the press point.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/b"));
        // The touch listener stores the down event's coordinates; the assert checks that x = 30
        // was kept.
        shadowOf(a.webView).getOnTouchListener().onTouch(a.webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        assertEquals(30, a.touchX);
        View.OnLongClickListener press = shadowOf(a.webView).getOnLongClickListener();
        press.onLongClick(a.webView);
        assertTrue(a.linkPopup.isShowing());
        TextView target = a.linkPopup.getContentView().findViewById(R.id.linkTargetText);
        assertEquals("https://example.com/b", target.getText().toString());
        // the page's script reports the image under the finger: it becomes the menu's target
        ((MainActivity.SrcBridge) web.getJavascriptInterface("Src")).iPhoto("https://img.example.com/p.jpg");
        // The looper is idled so that anything the bridge posted to the main thread has run before
        // the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://img.example.com/p.jpg", target.getText().toString());
        // Copy puts the current target, now the image, on the clipboard instead of the link found
        // by the hit test.
        a.linkPopup.getContentView().findViewById(R.id.linkCopyButton).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://img.example.com/p.jpg", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Share opens the share popup with the link as the text it offers
        press.onLongClick(a.webView);
        a.linkPopup.getContentView().findViewById(R.id.linkShareButton).performClick();
        View share = a.sharePopup.getContentView();
        assertTrue(a.sharePopup.isShowing());
        ((CheckBox) share.findViewById(R.id.shareTextBox)).setChecked(true);
        ((CheckBox) share.findViewById(R.id.shareUrlBox)).setChecked(true);
        share.findViewById(R.id.shareGoButton).performClick();
        // A fresh long press reset the target to the anchor, so the shared text is the link target
        // and then the page URL, each ending in a newline.
        assertEquals("https://example.com/b\nhttps://example.com/a\n", sharedIntent(a).getStringExtra(Intent.EXTRA_TEXT));
        // a second press while the menu shows only closes it
        press.onLongClick(a.webView);
        press.onLongClick(a.webView);
        assertFalse(a.linkPopup.isShowing());
        // in an edit field no menu opens
        PopupWindow before = a.linkPopup;
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        press.onLongClick(a.webView);
        // An edit-field hit only sets editTextTouched; the popup object is the same one and stays
        // closed, so no new menu was built.
        assertTrue(a.editTextTouched);
        assertTrue(a.linkPopup == before && !before.isShowing());
    }

    @Test
    public void blockListOpensOnlyWithItsCodeAndSavesHosts() {
        // A lock code stored before start makes the block list dialog open locked.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putString("Lockcode", "4321").commit();
        MainActivity a = start();
        a.findViewById(R.id.adHostsButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.adCodeField);
        // A wrong code shows the error line and keeps the host panel hidden.
        code.setText("1111");
        dialog.findViewById(R.id.adUnlockButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adCodeError).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.adContentPanel).getVisibility());
        // Surrounding spaces still unlock, so the entry is trimmed before it is compared.
        code.setText(" 4321 ");
        dialog.findViewById(R.id.adUnlockButton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adContentPanel).getVisibility());
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, save.getVisibility());
        EditText hosts = dialog.findViewById(R.id.adHostsInput);
        // repeats are dropped; a host inside an earlier one is a host of its own
        hosts.setText("ads.example.com\n tracker.net \n\nads.example.com\nexample.com");
        save.performClick();
        // Saving rewrites the field as the kept hosts, each followed by a blank line. Of the five
        // input lines three survive: the empty line and the repeat are dropped and spaces are
        // trimmed.
        assertEquals("ads.example.com\n\ntracker.net\n\nexample.com\n\n", hosts.getText().toString());
        // The count is stored under Adhost1 and each host under a numbered key. tracker.net, the
        // second host, sits at Ads1, so the numbering starts at 0.
        assertEquals(3, a.getSharedPreferences("AD_HOST1", 0).getInt("Adhost1", 0));
        assertEquals("tracker.net", a.getSharedPreferences("AD_HOST1", 0).getString("Ads1", ""));
        // Without exact match a host also blocks its subdomains, so cdn.ads.example.com is
        // blocked.
        assertTrue(a.isUrlBlocked("https://cdn.ads.example.com/x.js"));
        // the edit bar's save (AdsSaveClickListener) with exact match, then the list the page loads check is reloaded
        dialog.findViewById(R.id.adEditButton).performClick();
        // While the edit bar is active, the dialog's positive save button is hidden.
        assertEquals(View.GONE, save.getVisibility());
        hosts.setText("one.com\ntwo.com\nne.com");
        ((CheckBox) dialog.findViewById(R.id.adExactBox)).setChecked(true);
        dialog.findViewById(R.id.adSaveEditButton).performClick();
        // ne.com is kept even though it is the tail of one.com, so this save does not drop a host
        // contained in another.
        assertEquals(java.util.Arrays.asList("one.com", "two.com", "ne.com"), a.adHosts);
        assertTrue(a.getSharedPreferences("Settings", 0).getBoolean("Exactmatch", false));
        assertTrue(a.isUrlBlocked("https://two.com/") && !a.isUrlBlocked("https://www.two.com/"));
        // Saving from the edit bar brings the positive button back.
        assertEquals(View.VISIBLE, save.getVisibility());
        // an empty field empties the list and keeps the focus there
        hosts.setText("");
        save.performClick();
        assertTrue(a.adHosts.isEmpty());
        // Every key in the host store is removed, the count included, rather than the count being
        // set to zero.
        assertEquals(0, a.getSharedPreferences("AD_HOST1", 0).getAll().size());
    }

    @Test
    public void blockListOpensUnlockedWithoutACode() {
        MainActivity a = start();
        a.findViewById(R.id.adHostsButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no lock code stored, the lock panel never shows and all three dialog buttons are
        // available at once.
        assertEquals(View.GONE, dialog.findViewById(R.id.adLockPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adContentPanel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adScroll).getVisibility());
        Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        ((EditText) dialog.findViewById(R.id.adHostsInput)).setText("spy.test");
        save.performClick();
        // A plain save takes effect in isUrlBlocked at once.
        assertTrue(a.isUrlBlocked("http://spy.test/x"));
    }

    @Test
    public void videoLinkIsResolvedAndDownloaded() throws Exception {
        byte[] video = "fake mp4 bytes".getBytes();
        File dir = Files.createTempDirectory("tls").toFile();
        File ks = new File(dir, "k.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t", "-keyalg", "RSA",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret1", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret1".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, "secret1".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        // The same store is the trust store, so clients using this context accept the server's own
        // certificate.
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, which is read back later from getAddress.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v.mp4", ex -> { ex.sendResponseHeaders(200, video.length); ex.getResponseBody().write(video); ex.close(); });
        server.start();
        // HttpsURLConnections opened during the test use the default factory, so it is swapped for
        // one that trusts the test certificate. It is restored in finally so later tests keep the
        // original.
        SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            MainActivity a = start();
            a.urlField.setText("https://www.tiktok.com/@someone/video/7301?lang=en");
            a.downloadButton.performClick();
            // The query string is dropped and the result is stored wrapped in single quotes.
            assertEquals("'https://www.tiktok.com/@someone/video/7301'", a.videoUrl);
            assertTrue(a.downloadPopup.isShowing());
            a.downloadPopup.getContentView().findViewById(R.id.downloadGoButton).performClick();
            assertTrue(a.isFetchingVideo);
            // HTMLOUT is the bridge through which the hidden resolver WebView hands back its page
            // HTML.
            MainActivity.HtmlBridge page = (MainActivity.HtmlBridge) shadowOf(a.resolverWebView).getJavascriptInterface("HTMLOUT");
            // a page without the link: the helper view is blanked and reloaded 300 ms later
            page.processHTML("<html>working...</html>");
            // 900 ms covers the 300 ms reload delay with room to spare; retryCount records that
            // one retry.
            idleFor(900);
            assertEquals(1, a.retryCount);
            assertEquals(a.resolverUrl, shadowOf(a.resolverWebView).getLastLoadedUrl());
            int port = server.getAddress().getPort();
            // The link's &amp; entity has to come out decoded as & in mediaUrl.
            page.processHTML("<a href=\"https://127.0.0.1:" + port + "/v.mp4?mime_type=video_mp4&amp;q=1\">HD</a>");
            assertEquals("https://127.0.0.1:" + port + "/v.mp4?mime_type=video_mp4&q=1", a.mediaUrl);
            // Runs the posts due in the next 600 ms, then polls until the background download has
            // finished.
            idleFor(600);
            waitFor(() -> !a.isDownloading);
            // The file is saved in the Ifbrowser folder of external storage, named from the host
            // without www and the video id.
            File saved = new File(Environment.getExternalStorageDirectory(), "Ifbrowser/tiktok.com 7301.mp4");
            assertEquals(new String(video), new String(Files.readAllBytes(saved.toPath())));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            server.stop(0);
        }
    }

    @Test
    public void resolverReadsSsstikLinksAndReportsAFailureOnce() {
        MainActivity a = start();
        a.urlField.setText("https://www.tiktok.com/@someone/video/99");
        a.downloadButton.performClick();
        // Sets the resolver state directly instead of loading pages; siteType 0 selects the markup
        // with the maintext paragraph.
        a.siteType = 0;
        a.pageProgress = 100;
        MainActivity.HtmlBridge page = (MainActivity.HtmlBridge) shadowOf(a.resolverWebView).getJavascriptInterface("HTMLOUT");
        page.processHTML("<p class=\"maintext\"><a href=\"/dl/v.mp4?a=1&amp;b=2\">Download</a>");
        // The relative href is joined to the resolver site's origin and &amp; is decoded.
        assertEquals("https://ssstik.io/dl/v.mp4?a=1&b=2", a.mediaUrl);
        idleFor(600);
        // the marker without a link leaves no junk, and after 7 loads the failure is reported
        a.mediaUrl = "";
        a.pageProgress = 7;
        page.processHTML("<p class=\"maintext\">nothing here</p>");
        assertEquals("", a.mediaUrl);
        idleFor(600);
        // On failure mediaUrl holds the ERRR marker, the error text is shown and fetching stops.
        assertEquals("ERRR", a.mediaUrl);
        assertEquals(View.VISIBLE, a.errorText.getVisibility());
        assertFalse(a.isFetchingVideo);
        // the marker is no found link: a later plain page has no download button
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "https://recipes.test/soup/9");
        assertEquals(View.GONE, a.downloadButton.getVisibility());
    }

    @Test
    public void sharePopupSharesTheTickedPartsAndThePageText() {
        MainActivity a = start();
        a.loadPage("https://example.com/page");
        a.findViewById(R.id.shareButton).performClick();
        View v = a.sharePopup.getContentView();
        // Pressing share with no box ticked only marks the title box in the warning color and
        // leaves the popup open.
        v.findViewById(R.id.shareGoButton).performClick();
        CheckBox title = v.findViewById(R.id.shareTitleBox);
        assertEquals(Color.parseColor("#E68080"), title.getCurrentTextColor());
        assertTrue(a.sharePopup.isShowing());
        ((CheckBox) v.findViewById(R.id.shareUrlBox)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.shareNoteBox)).setChecked(true);
        v.findViewById(R.id.shareGoButton).performClick();
        // With URL and note ticked, the shared text is the URL followed by a fixed note line, and
        // sharing closes the popup.
        assertEquals("https://example.com/page\nShared from IF Browser", sharedIntent(a).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(a.sharePopup.isShowing());
        // page content: the text arrives through the page's INTERFACE.processContent
        a.findViewById(R.id.shareButton).performClick();
        v = a.sharePopup.getContentView();
        ((CheckBox) v.findViewById(R.id.shareUrlBox)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.shareContentBox)).setChecked(true);
        v.findViewById(R.id.shareGoButton).performClick();
        // The page text can't be read directly, so share loads a script URL into the page that
        // calls INTERFACE.processContent. The share completes only when that callback arrives.
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("INTERFACE.processContent"));
        Object bridge = shadowOf(a.webView).getJavascriptInterface("INTERFACE");
        ((MainActivity.ContentBridge) bridge).processContent("Body text");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/page\nBody text", sharedIntent(a).getStringExtra(Intent.EXTRA_TEXT));
        // the content menu copies the page text (request 2)
        a.findViewById(R.id.shareButton).performClick();
        a.sharePopup.getContentView().findViewById(R.id.shareMoreButton).performClick();
        a.contentMenu.getContentView().findViewById(R.id.copyPageTextButton).performClick();
        // The menu closes at once, and the copy waits for the page text to arrive through the same
        // bridge.
        assertFalse(a.contentMenu.isShowing());
        ((MainActivity.ContentBridge) bridge).processContent("All of it");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("All of it", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void clearDataDeletesCacheImagesAndVisitedWhenTicked() throws Exception {
        MainActivity a = start();
        File files = a.getFilesDir();
        // Makes two images whose extensions differ in case, a file to keep and a visited-pages
        // file under the files directory.
        for (String n : new String[]{"a.jpg", "B.JPG", "keep.txt", "VisitedPath/pp0.txt"}) {
            File f = new File(files, n);
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        File cached = new File(a.getCacheDir(), "c.tmp");
        new FileOutputStream(cached).close();
        // Gives the VisitedPage preferences an entry so that their clearing can be seen.
        a.getSharedPreferences("VisitedPage", 0).edit().putInt("PAGELIMIT", 3).commit();
        a.findViewById(R.id.clearDataButton).performClick();
        View v = a.popupWindow.getContentView();
        Button clear = v.findViewById(R.id.clearGoButton);
        ((CheckBox) v.findViewById(R.id.clearCacheBox)).setChecked(false);
        ((CheckBox) v.findViewById(R.id.clearImagesBox)).setChecked(false);
        // With every box unticked the clear button is disabled; ticking any box enables it.
        assertFalse(clear.isEnabled());
        ((CheckBox) v.findViewById(R.id.clearVisitedBox)).setChecked(true);
        assertTrue(clear.isEnabled());
        int toasts = ShadowToast.shownToastCount();
        clear.performClick();
        // the .jpg files go after VisitedPath; ClearDataClickListener's post (its toast) follows the last step
        waitFor(() -> !new File(files, "VisitedPath").exists() && !cached.exists() && ShadowToast.shownToastCount() > toasts);
        // The .jpg match ignores case, since B.JPG is deleted too, while other files stay.
        assertFalse(new File(files, "a.jpg").exists() || new File(files, "B.JPG").exists());
        assertTrue(new File(files, "keep.txt").exists());
        assertTrue(a.getSharedPreferences("VisitedPage", 0).getAll().isEmpty());
    }

    @Test
    public void desktopModeWarnsOnceThenToggles() {
        MainActivity a = start();
        String mobile = a.webView.getSettings().getUserAgentString();
        a.findViewById(R.id.desktopButton).performClick();
        View v = a.popupWindow.getContentView();
        ((CheckBox) v.findViewById(R.id.desktopDontShowBox)).setChecked(true);
        v.findViewById(R.id.desktopOkButton).performClick();
        assertFalse(a.popupWindow.isShowing());
        assertTrue(a.getSharedPreferences("Settings", 0).getBoolean("dontshowdesktopwarn", false));
        // Desktop mode switches to a user agent containing X11; a second press restores the
        // original mobile one with no warning.
        assertTrue(a.webView.getSettings().getUserAgentString().contains("X11"));
        a.findViewById(R.id.desktopButton).performClick();
        assertEquals(mobile, a.webView.getSettings().getUserAgentString());
    }
}
