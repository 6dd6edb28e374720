/*
 * Removes the page at a 0-based index from the Pages screen in two phases. run() drops that index
 * from every per-page list, renumbers and rewrites the stored page URLs, titles and histories, and
 * fixes the 1-based currentPage. It then posts a runnable to the handler that rebuilds the pager
 * and hides the removing overlay. Every failing step is caught and skipped, so the posted step
 * always resets removing and hides the overlay.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.Pages;

/**
 * Background task for removing a page at a specific index from the Pages screen.
 * After updating internal histories and data structures, the UI is refreshed on
 * the main thread.
 */
public class PageRemover implements Runnable {
    private final Pages pages;
    private final int index;
    private final Handler handler;

    public PageRemover(Pages pages, int index, Handler handler) {
        this.pages = pages;
        this.index = index;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // An index past the end skips all data changes, but the UI step below is still posted.
            if (index < pages.pageUrls.size()) {
                pages.removedIndex = index;
                pages.pagesChanged = true;
                // The stored page keys are wiped and committed before rewriting, so keys for the
                // old last index do not linger, such as PageUrl2 after removing one of three
                // pages.
                pages.prefsEditor.clear();
                pages.prefsEditor.commit();

                // Remove page metadata
                try {
                    pages.pageUrls.remove(index);
                    pages.pageTitles.remove(index);
                    pages.pageInfos.remove(index);
                    pages.pageStates.remove(index);
                    pages.pageBackStacks.remove(index);
                    pages.pageForwardStacks.remove(index);
                    pages.scrollXs.remove(index);
                    pages.scrollYs.remove(index);
                    pages.pageSettings.remove(index);
                    pages.pageExtras.remove(index);
                } catch (Exception ignored) {}
                // Fragments are removed in their own try, so a failure there and a failure in the
                // metadata removals above do not stop each other.
                try {
                    pages.pageFragments.remove(index);
                } catch (Exception ignored) {}
                pages.pageCount--;
                // currentPage is 1-based, so removing a page before the current one shifts it
                // down. Example: currentPage 3 and index 0 give 2, still the same page. Removing
                // index 2, the current page itself, keeps 3, which now shows the page that
                // followed it.
                if (index < pages.currentPage - 1) pages.currentPage--;

                if (pages.pageCount > 0) {
                    // Save the remaining pages and their histories
                    int i = 0;
                    // Pages are saved under their new positions 0 to pageCount-1, each history in
                    // its own BkPage<i> preference file.
                    while (i < pages.pageCount) {
                        pages.prefsEditor.putString("PageUrl" + i, pages.pageUrls.get(i));
                        pages.prefsEditor.putString("PageTitle" + i, pages.pageTitles.get(i));
                        SharedPreferences historyPrefs = pages.getSharedPreferences("BkPage" + i, Context.MODE_PRIVATE);
                        SharedPreferences.Editor historyEditor = historyPrefs.edit();
                        historyEditor.putString("BackwardHistory", pages.pageBackStacks.get(i).toString());
                        historyEditor.putString("ForwardHistory", pages.pageForwardStacks.get(i).toString());
                        historyEditor.commit();
                        i++;
                    }
                    if (pages.pageCount == 1) {
                        pages.currentPage = 1;
                    }
                    // currentPage is clamped to 1..pageCount. Removing the last of four pages
                    // while on page 4 gives 3.
                    if (pages.currentPage < 1) {
                        pages.currentPage = 1;
                    }
                    if (pages.currentPage > pages.pageCount) {
                        pages.currentPage = pages.pageCount;
                    }
                    pages.prefsEditor.putInt("totalpage", pages.pageCount);
                    pages.prefsEditor.putInt("currpageNo", pages.currentPage);
                    pages.prefsEditor.commit();
                    try {
                        pages.currentUrl = pages.pageUrls.get(pages.currentPage - 1);
                    } catch (Exception e) {
                        pages.currentUrl = "";
                    }
                }
            }
        } catch (Exception ignored) {}
        // Update UI on the main thread
        handler.post(new Runnable() {
            @SuppressLint({"SetTextI18n", "ApplySharedPref"})
            @Override
            public void run() {
                // With no pages left, the pager is not touched and only the overlay is hidden.
                if (pages.pageCount >= 1) {
                    // A single page whose fragment and URL lists have equal sizes is rebuilt by
                    // resetToSinglePage instead of refreshing the pager.
                    if (pages.pageCount == 1 && pages.pageFragments.size() == pages.pageUrls.size()) {
                        try {
                            pages.resetToSinglePage();
                        } catch (Exception e1) {}
                    } else {
                        try {
                            pages.viewPager.setSwipeLocked(pages.lockMode);
                            // After renumbering, the history file for the old last position is
                            // BkPage<pageCount>, for example BkPage2 once three pages drop to two.
                            // It is cleared so no stale history remains.
                            SharedPreferences removedPrefs = pages.getSharedPreferences("BkPage" + pages.pageCount, Context.MODE_PRIVATE);
                            SharedPreferences.Editor removedEditor = removedPrefs.edit();
                            removedEditor.clear();
                            removedEditor.commit();
                        } catch (Exception ignored) {}
                        try {
                            pages.pagerAdapter.refresh();
                        } catch (Exception ignored) {}
                        try {
                            // The saved scroll offsets are queued for restore, and the pager
                            // moved, only when currentPage maps into the fragment list.
                            if (pages.currentPage - 1 >= 0 && pages.currentPage - 1 < pages.pageFragments.size()) {
                                pages.restoreScrollX = pages.scrollXs.get(pages.currentPage - 1);
                                pages.restoreScrollY = pages.scrollYs.get(pages.currentPage - 1);
                                pages.viewPager.setCurrentItem(pages.currentPage - 1);
                                Handler h = new Handler(pages.getMainLooper());
                                // scrollRestoreState returns to 0 after 1.5 seconds.
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pages.scrollRestoreState = 0;
                                    }
                                }, 1500);
                            }
                        } catch (Exception e3) {}
                    }
                }
                try {
                    pages.removing = false;
                    pages.removingOverlay.setVisibility(View.GONE);
                    pages.removingProgress.setVisibility(View.GONE);
                } catch (Exception ignored) {}
            }
        });
    }
}
