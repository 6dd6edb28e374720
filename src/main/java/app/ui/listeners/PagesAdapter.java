/*
 * Shows the PageItem list as a grid or a list, chosen once by mode. getView inflates the layout
 * for that mode, reuses convertView and attaches new listeners on every bind. Grid tiles get an
 * ItemClickListener that reads Pages.menuMode at event time. List rows get a PagesMenuListener
 * bound to a FindOptionsTarget that has no WebView. Selection lives in each PageItem's selected
 * flag, so flipping it and calling notifyDataSetChanged redraws the marks.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.multitasking.ifbrowser.FindOptionsTarget;
import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.R;

import java.util.List;

/**
 * The open pages of Pages as grid tiles (mode 0) or list rows (mode 1). A tile opens its page on a
 * tap and shows the page menu on a long press; a row's menu button opens the options popup.
 */
public class PagesAdapter extends BaseAdapter {
    public final Pages pages;
    public final Context context;
    public final List<PageItem> items;
    public final int mode;

    public PagesAdapter(Pages pages, List<PageItem> items, int mode) {
        this.pages = pages;
        // Pages itself is the Context used to inflate rows and build popups, so Pages must be a
        // Context subclass.
        this.context = pages;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions; the adapter has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageItem item = items.get(position);
        View v = convertView;
        if (v == null) {
            // A recycled view is reused as it is, which works because mode never changes within
            // one adapter. The title shown below falls back to the URL when the name is null or
            // empty.
            v = LayoutInflater.from(context).inflate(mode == 0 ? R.layout.page_tile : R.layout.page_row, parent, false);
        }
        ((TextView) v.findViewById(R.id.pageTitle)).setText(item.name == null || item.name.isEmpty() ? item.url : item.name);
        ((TextView) v.findViewById(R.id.pageAddress)).setText(item.caption);
        if (mode == 0) {
            CheckBox mark = v.findViewById(R.id.pageSelected);
            // The checkbox shows only in menu mode 2, where taps toggle selection. Setting its
            // checked state on every bind keeps recycled tiles from showing stale marks.
            mark.setVisibility(pages.menuMode == 2 ? View.VISIBLE : View.GONE);
            mark.setChecked(item.selected);
            // The listener captures the position, so it is rebuilt on each bind to keep a recycled
            // tile from acting on its old row.
            ItemClickListener l = new ItemClickListener(this, position, pages.selectBar, pages.normalBar);
            v.setOnClickListener(l);
            v.setOnLongClickListener(l);
        } else {
            ImageButton menu = v.findViewById(R.id.pageMenu);
            // PagesMenuListener opens the options of the page shown, not of this row: no WebView is needed
            menu.setOnClickListener(new PagesMenuListener(new FindOptionsTarget(pages.pagerAdapter, null)));
        }
        return v;
    }

    /** A grid tile: a tap opens the page (or toggles it in select mode), a long press shows its menu. */
    public static class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        public final PagesAdapter adapter;
        public final int position;
        public final View selectBox;
        public final View normalBox;

        public ItemClickListener(PagesAdapter adapter, int position, View selectBox, View normalBox) {
            this.adapter = adapter;
            this.position = position;
            this.selectBox = selectBox;
            this.normalBox = normalBox;
        }

        @Override
        public void onClick(View v) {
            PageItem item = adapter.items.get(position);
            // menuMode is read when the tap happens, so a tile bound before select mode began
            // still toggles instead of opening.
            if (adapter.pages.menuMode == 2) {
                item.selected = !item.selected;
                adapter.notifyDataSetChanged();
            } else {
                adapter.pages.showPage(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            PageItem item = adapter.items.get(position);
            PopupMenu menu = new PopupMenu(adapter.context, v);
            menu.getMenuInflater().inflate(R.menu.page_item_menu, menu.getMenu());
            // The menu listener gets this listener plus the tile's URL, its name and the PageItem
            // itself.
            menu.setOnMenuItemClickListener(new PageMenuListener(this, item.url, item.name, item));
            menu.show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
