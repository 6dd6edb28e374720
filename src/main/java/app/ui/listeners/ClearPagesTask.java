/*
 * Resets the page collection held by a Pages instance to a single blank page. It empties the eight
 * per-page lists and wipes the preferences behind prefsEditor, the "BackPagerInfo" store and one
 * "BkPage<i>" store per old page. It then adds one fresh entry to each list and creates new back
 * and forward buffers. Last, it posts a step to the handler that runs 150 ms later, builds a new
 * PageAdapter over the refilled titles and addresses, and attaches it to pageList.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.Pages;

public class ClearPagesTask implements Runnable {
    public final Pages pages;
    public final Handler handler;

    public ClearPagesTask(Pages pages, Handler handler) {
        this.pages = pages;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // The eight lists are emptied here and each gets exactly one entry further down, so all of
        // them end with a size of 1.
        pages.pageBackStacks.clear();
        pages.pageForwardStacks.clear();
        pages.pageUrls.clear();
        pages.pageLoadedFlags.clear();
        pages.pageStates.clear();
        pages.pageTitles.clear();
        pages.pageAddresses.clear();
        pages.pageActiveFlags.clear();

        // Sayfaları yazan sistemi siliyoruz
        try {
            // commit writes synchronously, so each store is already empty on disk before the next
            // one is handled.
            pages.prefsEditor.clear();
            pages.prefsEditor.commit();
            SharedPreferences backPagerPrefs = pages.getSharedPreferences("BackPagerInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor backPagerEditor = backPagerPrefs.edit();
            backPagerEditor.clear();
            backPagerEditor.commit();
        } catch (Exception ignored) {
        }

        // pageCount is still the old count here because it is reset to 1 only below, so the loop
        // removes the stores BkPage0 to BkPage(pageCount-1). With a count of 0 or less, nothing is
        // removed.
        try {
            if (pages.pageCount > 0) {
                for (int i = 0; i < pages.pageCount; i++) {
                    try {
                        SharedPreferences pagePrefs = pages.getSharedPreferences("BkPage" + i, Context.MODE_PRIVATE);
                        SharedPreferences.Editor pageEditor = pagePrefs.edit();
                        pageEditor.clear();
                        pageEditor.commit();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Bir tane teknik olarak var yinede 1, sıfırlıyoruz
        pages.backPageIndex = 1;
        pages.pageCount = 1;

        pages.pageBackStacks.add(new StringBuilder());
        pages.pageForwardStacks.add(new StringBuilder());
        pages.pageUrls.add("");
        pages.pageTitles.add("");
        pages.pageLoadedFlags.add(false);
        pages.pageAddresses.add("");
        pages.pageStates.add("");
        pages.pageActiveFlags.add(true);
        pages.backStack = new StringBuilder();
        pages.forwardStack = new StringBuilder();

        // setAdapter changes a view, so the adapter work goes through the handler instead of
        // running in this run. Each of the two steps has its own try, so a failure building the
        // adapter still lets the old or null adapter be set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    pages.pageAdapter = pages.new PageAdapter(pages, pages.pageTitles, pages.pageAddresses);
                } catch (Exception ignored) {
                }
                try {
                    pages.pageList.setAdapter(pages.pageAdapter);
                } catch (Exception ignored) {
                }
            }
        }, 150);
    }
}
