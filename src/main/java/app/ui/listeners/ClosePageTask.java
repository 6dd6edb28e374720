/*
 * Closes the current browser page on a background thread, then updates the UI through the handler.
 * Page N (1-based) keeps its back and forward history in a preferences file named "BkPage" plus
 * N-1. Its URL and title live in the activity's page preferences under "PageUrl" and "PageTitle"
 * with the same 0-based suffix. Closing a page before the last shifts every later page down a slot
 * and clears the top one; closing the last page only clears its history file. The counters are
 * then lowered and clamped, and the new current page's data is loaded. The posted runnable either
 * reloads or hands off the single remaining page, or opens Pages when several remain.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

public class ClosePageTask implements Runnable {
    private final MainActivity activity;
    private final Handler handler;
    /**
     * Decides the one-page outcome: 1 passes control to MainActivity.onLastPageClosed, and any
     * other value reloads the remaining page in place.
     */
    private final int mode;

    public ClosePageTask(MainActivity activity, Handler handler, int mode) {
        this.activity = activity;
        this.handler = handler;
        this.mode = mode;
    }

    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    @Override
    public void run() {
        int closedPageNo;
        // currentPageNo is 1-based, so page N's data lives at suffix N-1.
        if (activity.currentPageNo != activity.totalPages) {
            closedPageNo = activity.currentPageNo;
            String BackwardPageHistory;
            String ForwardPageHistory;
            SharedPreferences cache;
            // i trails j by one: the closed page's slot is closedPageNo-1, so slot j is written to
            // slot j-1. Example: with 4 pages, closing page 2 copies slots 2 and 3 into 1 and 2,
            // and slot 3 is cleared below.
            int i = closedPageNo - 1;
            // shift every page after the closed one down by one slot
            for (int j = closedPageNo; j < activity.totalPages; j++, i++) {
                cache = activity.getSharedPreferences("BkPage" + j, Context.MODE_PRIVATE);
                BackwardPageHistory = cache.getString("BackwardHistory", "");
                ForwardPageHistory = cache.getString("ForwardHistory", "");
                String pageUrl = activity.pagePrefs.getString("PageUrl" + j, "");
                String Title = activity.pagePrefs.getString("PageTitle" + j, "");
                SharedPreferences.Editor editor = activity.getSharedPreferences("BkPage" + i, Context.MODE_PRIVATE).edit();
                editor.putString("BackwardHistory", BackwardPageHistory);
                editor.putString("ForwardHistory", ForwardPageHistory);
                editor.commit();
                activity.pagePrefsEditor.putString("PageUrl" + i, pageUrl);
                activity.pagePrefsEditor.putString("PageTitle" + i, Title);
                activity.pagePrefsEditor.commit();
            }
            // After the shift, the top slot duplicates the one below it, so its history file and
            // URL/title keys are wiped.
            cache = activity.getSharedPreferences("BkPage" + (activity.totalPages - 1), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cache.edit();
            editor.clear();
            editor.commit();
            activity.pagePrefsEditor.remove("PageUrl" + (activity.totalPages - 1));
            activity.pagePrefsEditor.remove("PageTitle" + (activity.totalPages - 1));
            activity.pagePrefsEditor.commit();
        } else {
            // Closing the last page needs no shift; only that page's history file is cleared.
            SharedPreferences cache = activity.getSharedPreferences("BkPage" + (activity.currentPageNo - 1), Context.MODE_PRIVATE);
            // remove data
            SharedPreferences.Editor editor = cache.edit();
            editor.clear();
            editor.commit();
        }
        try {
            // Both counters are kept at least 1, and currentPageNo is capped at the new total.
            // Example: closing page 1 of 3 gives total 2 and current 0, which is raised to 1.
            activity.totalPages--;
            if (activity.totalPages < 1) {
                activity.totalPages = 1;
            }
            activity.currentPageNo--;
            if (activity.currentPageNo < 1) {
                activity.currentPageNo = 1;
            }
            if (activity.currentPageNo > activity.totalPages) {
                activity.currentPageNo = activity.totalPages;
            }
            // Loads the now-current page's histories, URL and title into the activity fields used
            // for browsing. The page's audio lists are reset, and the new counts are stored under
            // totalpage and currpageNo.
            SharedPreferences cache = activity.getSharedPreferences("BkPage" + (activity.currentPageNo - 1), Context.MODE_PRIVATE);
            activity.backwardHistory = cache.getString("BackwardHistory", "");
            activity.forwardHistory = cache.getString("ForwardHistory", "");
            activity.currentUrl = activity.pagePrefs.getString("PageUrl" + (activity.currentPageNo - 1), "");
            activity.currentTitle = activity.pagePrefs.getString("PageTitle" + (activity.currentPageNo - 1), "");
            activity.displayedUrl = activity.lastUrl = activity.currentUrl;
            activity.pageChanged = false;
            activity.audioUrls = new StringBuilder();
            activity.audioTitles = new StringBuilder();
            activity.pagePrefsEditor.putInt("totalpage", activity.totalPages);
            activity.pagePrefsEditor.putInt("currpageNo", activity.currentPageNo);
            activity.pagePrefsEditor.commit();
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // switchingPage stays true while the UI is rebuilt; it is reset together with
                // closingPage at the end of this runnable.
                activity.switchingPage = true;
                if (activity.totalPages == 1) {
                    if (mode == 1) {
                        MainActivity.onLastPageClosed(activity);
                    } else {
                        activity.loadPage(activity.currentUrl);
                        activity.showPageUrl(activity.currentUrl);
                        Animation Anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                        activity.pageCountView.startAnimation(Anim);
                        // Inside this branch totalPages is 1, so the counter shows only the total,
                        // without the "current/" prefix.
                        activity.pageCountView.setText((activity.totalPages == 1 ? "" : activity.currentPageNo + "/") + activity.totalPages);
                        activity.updatePageControls();
                    }
                } else {
                    try {
                        // Several pages remain, so Pages is started with the page counts and the
                        // browser settings passed as extras.
                        activity.pagesLaunchState = 1;
                        Intent intent = new Intent(activity, Pages.class);
                        intent.putExtra("totalpage", activity.totalPages);
                        intent.putExtra("currpageNo", activity.currentPageNo);
                        intent.putExtra("MobileUserAgent", activity.mobileUserAgent);
                        intent.putExtra("Ieng", activity.ieng);
                        intent.putExtra("TimeoutA", activity.timeoutA);
                        intent.putExtra("TimeoutB", activity.timeoutB);
                        intent.putExtra("TimeoutC", activity.timeoutC);
                        intent.putExtra("tikMode", activity.tiktokMode);
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                activity.closingPage = false;
                activity.switchingPage = false;
            }
        });
    }
}
