/*
 * Runs on a background thread and removes every stored ad host that occurs inside the given host,
 * then saves the remaining list to preferences. It recomputes the state code of the matching entry
 * in each of the link list's two tabs. A posted step rebuilds the shown lists and the pager
 * adapter and returns to the caller's tab. The link list's adHosts, item lists, hostsChanged and
 * changedTabs are shared with the rest of that screen.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.multitasking.ifbrowser.LinkList;

public class SaveAdHostsTask implements Runnable {

    public final LinkList linkList;
    public final String host;
    public final Handler handler;
    public final boolean firstTab;

    public SaveAdHostsTask(LinkList linkList, String host, Handler handler, boolean firstTab) {
        this.linkList = linkList;
        this.host = host;
        this.handler = handler;
        this.firstTab = firstTab;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            String str;
            int pos;
            //saved host
            int size = linkList.adHosts.size();
            // Iterating from the end lets remove(n) run without shifting entries not yet visited.
            // The test is containment, so a stored b.com is removed when host is ads.b.com.
            for (int n = size - 1; n >= 0; n--) {
                str = linkList.adHosts.get(n);
                if (str != null && !str.isEmpty()) {
                    if (host.contains(str)) {
                        linkList.adHosts.remove(n);
                    }
                }
            }
            linkList.hostsChanged = true;
            SharedPreferences sp = linkList.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
            pos = linkList.adHosts.size();
            SharedPreferences.Editor et = sp.edit();
            // The preferences are cleared first so that keys from a longer earlier list do not
            // survive.
            et.clear();
            if (pos > 0) {
                // The stored count includes null or empty entries, which get no Ads key, so the
                // numbering can have gaps.
                et.putInt("Adhost1", pos);
                for (int i = 0; i < pos; i++) {
                    str = linkList.adHosts.get(i);
                    if (str != null && !str.isEmpty()) {
                        et.putString("Ads" + i, str);
                    }
                }
            }
            // commit writes synchronously, so the preferences are saved before the states below
            // are computed.
            et.commit();
            // Refresh the state code of the matching entry in each tab
            int count = linkList.firstItems.size();
            for (int n = 0; n < count; n++) {
                str = linkList.firstItems.get(n).host.trim();
                if (host.equals(str)) {
                    // First-tab codes are 4 for blocked, 2 for saved and 0 otherwise. Only the
                    // first entry whose trimmed host equals host is updated.
                    if (linkList.isBlockedHost(str)) {
                        linkList.firstItems.get(n).state = 4;
                    } else if (linkList.savedHosts.contains(host + "\n")) {
                        linkList.firstItems.get(n).state = 2;
                    } else {
                        linkList.firstItems.get(n).state = 0;
                    }
                    linkList.changedTabs = 1;
                    break;
                }
            }

            for (int n = 0; n < linkList.secondItems.size(); n++) {
                str = linkList.secondItems.get(n).host.trim();
                if (host.equals(str)) {
                    // Second-tab codes add the marked list: 4 blocked, 3 saved and marked, 2
                    // saved, 1 marked only, 0 otherwise. The saved and marked lookups use the host
                    // with a trailing newline.
                    if (linkList.isBlockedHost(str)) {
                        linkList.secondItems.get(n).state = 4;
                    } else if (linkList.savedHosts.contains(host + "\n")) {
                        if (linkList.markedHosts.contains(host + "\n")) {
                            linkList.secondItems.get(n).state = 3;
                        } else {
                            linkList.secondItems.get(n).state = 2;
                        }
                    } else if (linkList.markedHosts.contains(host + "\n")) {
                        linkList.secondItems.get(n).state = 1;
                    } else {
                        linkList.secondItems.get(n).state = 0;
                    }
                    // A first-tab change in this run (1) together with a second-tab change gives
                    // 3; a second-tab change alone gives 2.
                    if (linkList.changedTabs == 1) {
                        linkList.changedTabs = 3;
                    } else {
                        linkList.changedTabs = 2;
                    }
                    break;
                }
            }

        } catch (Exception ignored) {
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The shown lists are refilled from the full item lists and a fresh adapter is
                    // built, so both tabs again hold every item.
                    linkList.firstShown.clear();
                    linkList.firstShown.addAll(linkList.firstItems);
                    linkList.secondShown.clear();
                    linkList.secondShown.addAll(linkList.secondItems);
                    linkList.pagerAdapter = linkList.new LinksPagerAdapter(linkList.firstShown,
                            linkList.secondShown, linkList.firstItems, linkList.secondItems,
                            linkList.firstLabel, linkList.secondLabel);
                    linkList.viewPager.setAdapter(linkList.pagerAdapter);
                    // firstTab chooses page 0 or 1 to return to after the adapter is replaced.
                    if (firstTab) linkList.currentPage = 0;
                    else linkList.currentPage = 1;
                    linkList.viewPager.setCurrentItem(linkList.currentPage);
                } catch (Exception ignored) {
                }
            }
        });
    }

}
