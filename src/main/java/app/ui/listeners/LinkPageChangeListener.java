/*
 * Acts only on page selection and ignores the scroll callbacks. Each selection builds the chosen
 * page's text lazily, and the loaded flags make buildLinks or buildBlocked run at most once per
 * page. It then resets the shared count, bars and speed warning from that page's own lists.
 */
package app.ui.listeners;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.multitasking.ifbrowser.LinkList;
import com.multitasking.ifbrowser.R;

/**
 * Follows LinkList's pager: the page turned to (0 links, 1 blocked) becomes currentPage, its lists are
 * built the first time it is shown, and the count, bars and speed warning are set for it as
 * LinkListLoader sets them for the first page.
 */
public class LinkPageChangeListener implements ViewPager.OnPageChangeListener {
    public final LinkList list;

    public LinkPageChangeListener(LinkList list) {
        this.list = list;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        list.currentPage = position;
        boolean blocked = position == 1;
        // The loaded flag is set right after building, and notifyDataSetChanged lets the pager
        // redraw the page with its new text.
        if (blocked && !list.blockedLoaded) {
            list.blockedText = list.buildBlocked(false).toString();
            list.blockedLoaded = true;
            list.pagerAdapter.notifyDataSetChanged();
        } else if (!blocked && !list.linksLoaded) {
            list.linksText = list.buildLinks(false).toString();
            list.linksLoaded = true;
            list.pagerAdapter.notifyDataSetChanged();
        }
        int size = blocked ? list.blockedEntries.size() : list.linkEntries.size();
        int urls = blocked ? list.blockedUrls.size() : list.linkUrls.size();
        list.countText.setText(size + " " + list.getString(R.string.backupc));
        list.blockedBar.setVisibility(blocked ? View.VISIBLE : View.GONE);
        list.blockedButton.setVisibility(blocked ? View.VISIBLE : View.GONE);
        list.linksBar.setVisibility(blocked ? View.GONE : View.VISIBLE);
        list.linksButton.setVisibility(blocked ? View.GONE : View.VISIBLE);
        // Any open selection bar is hidden on every page change.
        list.selectionBar.setVisibility(View.GONE);
        // The threshold depends on the page: more than 700 blocked URLs, or more than 300 link
        // URLs. For example, 301 link URLs show the warning and 300 hide it.
        if (urls > (blocked ? 700 : 300)) {
            list.warningText.setText(list.getString(R.string.warningspeed));
            list.warningText.setVisibility(View.VISIBLE);
        } else {
            list.warningText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
