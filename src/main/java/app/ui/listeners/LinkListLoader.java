/*
 * Reads the saved ad hosts into a LinkList and builds the text for one of its two pages: links
 * (page 0) or blocked hosts (page 1), chosen by launchMode. It then posts UI setup to the handler.
 * That setup attaches the pager adapter, switches the toolbars to the chosen page, shows a
 * slow-list warning above a size limit and starts LinkListProgressTask. The closing calls that
 * enable controls and set ready are reached only if nothing in the outer try throws first.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.multitasking.ifbrowser.LinkList;
import com.multitasking.ifbrowser.R;

import app.util.AdsPrefsHelper;


public class LinkListLoader implements Runnable {
    public final LinkList list;
    public final SharedPreferences prefs;
    public final Handler handler;

    public LinkListLoader(LinkList list, SharedPreferences prefs, Handler handler) {
        this.list = list;
        this.prefs = prefs;
        this.handler = handler;
    }

    public void run() {

        if (list.adCount > 0) {
            // Reads slots 0 to adCount - 1. Empty strings, and entries for which
            // AdsPrefsHelper.replacedIsEmpty returns true, are not added.
            for (int i = 0; i < list.adCount; i++) {
                String ad = AdsPrefsHelper.getIndexedString("Ads", i, prefs, "");
                if (ad != null && !ad.isEmpty()) {
                    boolean blank = AdsPrefsHelper.replacedIsEmpty(ad, "\n", "");
                    if (!blank)
                        list.adHosts.add(ad);
                }
            }
        }
        // adCount is reset to the size of adHosts after the load, so skipped slots lower it.
        list.adCount = list.adHosts.size();
        // A launchMode below 5 opens the links page; 5 or higher opens the blocked page. Only the
        // chosen page's text is built here and flagged as loaded.
        if (list.launchMode < 5) {
            list.currentPage = 0;
            list.linksText = list.buildLinks(false).toString();
            list.linksLoaded = true;
        } else {
            list.currentPage = 1;
            list.blockedText = list.buildBlocked(false).toString();
            list.blockedLoaded = true;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    list.viewPager = list.findViewById(R.id.vPager);
                    // A margin of 7 px between pages, and one neighbouring page is kept alive on
                    // each side.
                    list.viewPager.setPageMargin(7);
                    list.viewPager.setOffscreenPageLimit(1);

                    try {
                        // If building the adapter fails, the pager has no adapter, but the rest of
                        // the setup still runs.
                        list.pagerAdapter = list.new LinksPagerAdapter(list.blockedEntries, list.blockedTitles, list.blockedUrls, list.blockedDates, list.linkEntries, list.linkUrls);
                        list.viewPager.setAdapter(list.pagerAdapter);
                    } catch (Exception ignored) {}
                    list.viewPager.addOnPageChangeListener(new LinkPageChangeListener(list));
                    try {
                        final ProgressBar pbLoad = list.findViewById(R.id.progressCircular);
                        pbLoad.setVisibility(View.GONE);
                    } catch (Exception ignored) {}
                    if (list.currentPage == 1) {
                        list.viewPager.setCurrentItem(1);
                        // Shows the entry count followed by the label, for example "12 <backupc
                        // text>".
                        list.countText.setText(list.blockedEntries.size() + " " + list.getString(R.string.backupc));
                        list.blockedBar.setVisibility(View.VISIBLE);
                        list.selectionBar.setVisibility(View.GONE);
                        list.linksBar.setVisibility(View.GONE);
                        list.linksButton.setVisibility(View.GONE);
                        list.menuButton.setVisibility(View.VISIBLE);
                        list.blockedButton.setVisibility(View.VISIBLE);
                        // The blocked page warns above 700 URLs, so 700 shows no warning and 701
                        // shows the speed warning.
                        if (list.blockedUrls.size() <= 700) {
                            list.warningText.setVisibility(View.GONE);
                        } else {
                            list.warningText.setText(list.getString(R.string.warningspeed));
                            list.warningText.setVisibility(View.VISIBLE);
                        }
                    } else if (list.currentPage == 0) {
                        list.viewPager.setCurrentItem(0);
                        list.countText.setText(list.linkEntries.size() + " " + list.getString(R.string.backupc));
                        list.blockedBar.setVisibility(View.GONE);
                        list.selectionBar.setVisibility(View.GONE);
                        list.linksBar.setVisibility(View.VISIBLE);
                        list.linksButton.setVisibility(View.VISIBLE);
                        list.menuButton.setVisibility(View.VISIBLE);
                        list.blockedButton.setVisibility(View.GONE);
                        // The links page uses a lower limit: 301 links show the warning.
                        if (list.linkUrls.size() <= 300) {
                            list.warningText.setVisibility(View.GONE);
                        } else {
                            list.warningText.setText(list.getString(R.string.warningspeed));
                            list.warningText.setVisibility(View.VISIBLE);
                        }
                    }

                    // If neither branch filled the count text, the empty label is shown instead.
                    if (list.countText.getText().toString().isEmpty()) {
                        list.countText.setText(list.getString(R.string.empty)  );
                    }

                    try {
                        final ProgressBar progressBar = list.findViewById(R.id.progressBarLoad);
                        final Handler progressHandler = new Handler(list.getMainLooper());
                        final Runnable updatePB = new LinkListProgressTask(new LinkList.ListLoader(list), progressBar, progressHandler);
                        // The progress task starts 10 ms later on the main looper, wrapping a new
                        // LinkList.ListLoader for this list.
                        progressHandler.postDelayed(updatePB, 10);
                    } catch (Exception ignored) {}

                    // These run only after the whole setup above succeeded, because an exception
                    // jumps past them to the outer catch.
                    list.setControlsEnabled(true);
                    list.setListsReady(true);
                    list.ready = true;

                } catch (Exception ignored) {}
            }
        });
    }
}
