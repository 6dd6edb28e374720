/*
 * Ties a page's pager to its WebView for option handlers. onMenuItem ignores the clicked view and
 * passes the row index, with this target, to the Pages screen it reaches through the pager. The
 * WebView may be null, as in PagesAdapter's rows.
 */
package com.multitasking.ifbrowser;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * The page an options popup, its find box or a page-list row acts on: the pager that owns the
 * page (its pages field is the Pages screen), the page's WebView and the find input.
 */
public class FindOptionsTarget {
    public final Pages.PagesPagerAdapter parent;
    public final WebView webView;
    public EditText input;

    public FindOptionsTarget(Pages.PagesPagerAdapter parent, WebView webView) {
        this.parent = parent;
        this.webView = webView;
    }

    /** A row of the options popup was chosen: Pages acts on it for this page. */
    public void onMenuItem(int index, View v) {
        parent.pages.onOptionsItem(this, index);
    }
}
