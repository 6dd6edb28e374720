/*
 * Reloads and prepares the Pages entry list off the main thread, then posts to the handler to
 * attach a fresh PagesAdapter and show either the list or the empty text. pageEntries and
 * reloadPending are state shared with Pages.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

/**
 * Reloads the page entries if needed, then shows them or the empty text.
 */
public class PagesRefresher implements Runnable {
    public final Pages pages;
    public final Handler handler;
    public final ListView listView;
    public final TextView textView;

    public PagesRefresher(Pages pages, Handler handler, ListView listView, TextView textView) {
        this.pages = pages;
        this.handler = handler;
        this.listView = listView;
        this.textView = textView;
    }

    @Override
    public void run() {
        try {
            // A reload happens when the list is empty or reloadPending is set, and the flag is
            // cleared before it in both cases. preparePages runs every time unless the reload
            // throws.
            if (pages.pageEntries.size() > 0) {
                if (pages.reloadPending) {
                    pages.reloadPending = false;
                    Pages.reloadPages(pages);
                }
            } else {
                pages.reloadPending = false;
                Pages.reloadPages(pages);
            }

            Pages.preparePages(pages);
        } catch (Exception e) {

        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new adapter is built on each run over the same pageEntries list. The
                    // choice between list and empty text uses the list's size when this posted
                    // step runs, not when the reload finished.
                    PagesAdapter adapter = new PagesAdapter(pages, pages.pageEntries, 1);
                    listView.setAdapter(adapter);
                    if (pages.pageEntries.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(pages.getString(R.string.empty));
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
