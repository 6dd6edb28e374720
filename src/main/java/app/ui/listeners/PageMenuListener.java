/*
 * Handles a page tile's popup menu through host.adapter.pages. The actions are: open in a new
 * page, copy the URL, share it, delete the page, or toggle its selection. Every action except
 * select sets menuMode to -1; select sets it to 2 and switches to the selection box. Delete and
 * select act only when pageEntries has at least 6 entries. The method returns false for every
 * item.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.multitasking.ifbrowser.MainActivity;
import app.ui.listeners.PagesAdapter.ItemClickListener;
import com.multitasking.ifbrowser.R;

public class PageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ItemClickListener host;
    public final String url, title;
    public final PageItem pageItem;
    public PageMenuListener(ItemClickListener host, String url, String title, PageItem pageItem) {
        this.host = host;
        this.url = url;
        this.title = title;
        this.pageItem = pageItem;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.layopeninnew) {
            host.adapter.pages.menuMode = -1;
            try {
                host.adapter.pages.openInNewPage(url, title);
            } catch (Exception ignored) {}
        } else if (item.getItemId() == R.id.copyg) {
            host.adapter.pages.menuMode = -1;
            try {
                ClipboardManager clipboard = (ClipboardManager) host.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is left empty; only the URL is copied.
                ClipData clip = ClipData.newPlainText("", url);
                clipboard.setPrimaryClip(clip);
                MainActivity.showMessage(host.adapter.context, "");
            } catch (Exception ignored) {}
        } else if (item.getItemId() == R.id.shareg) {
            host.adapter.pages.menuMode = -1;
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser is started for a result with request code 6788, so the result comes
                // back to Pages under that code.
                host.adapter.pages.startActivityForResult(Intent.createChooser(sendIntent, "Share"), 6788);
            } catch (Exception ignored) {}
        }  else if (item.getItemId() == R.id.deleteitem) {
            host.adapter.pages.menuMode = -1;
            int size = host.adapter.pages.pageEntries.size();
            // With fewer than 6 entries, for example 5, the delete item does nothing except reset
            // menuMode.
            if (size>=6) {
                try {
                    // The tile is marked selected before deleteSelected is called with the current
                    // entry count.
                    pageItem.selected = true;
                    host.adapter.pages.deleteSelected(host.selectBox, host.normalBox, size);
                } catch (Exception ignored) {}
            }
        } else if (item.getItemId() == R.id.selectitem) {
            host.adapter.pages.menuMode = 2;
            int size = host.adapter.pages.pageEntries.size();
            if (size >= 6) {
                host.selectBox.setVisibility(View.VISIBLE);
                host.normalBox.setVisibility(View.GONE);
                // Flips this tile's selection, then redraws the whole grid so the change shows.
                if (pageItem.selected) {
                    pageItem.selected = false;
                } else {
                    pageItem.selected = true;
                }
                host.adapter.pages.gridAdapter.notifyDataSetChanged();
            }
        }

        return false;
    }
}
