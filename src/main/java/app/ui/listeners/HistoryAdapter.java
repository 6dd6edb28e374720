/*
 * Adapter for history and suggestion rows in a list. Each item's text is split at its first
 * newline into a main line and a subtitle. The activity fields showRecent, recentCount and
 * deletableCount decide which rows show the restore icon and a delete control. The arrow button
 * copies a row into the search box, and the delete button passes the row's text to
 * deleteHistoryEntry. Both need the context to be a MainActivity; the casts sit inside try blocks,
 * so with any other context those parts are skipped.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter
{
    /**
     * Holds one row's child views and is stored as the row's tag, so rebinding a row does not
     * repeat findViewById.
     */
    public static class ViewHolder {
        public TextView url, subtitle;
        public ImageView icon, suggestButton, deleteButton;
        public LinearLayout deleteLayout;
    }

    public final EditText searchBox;
    public final Context context;
    public ArrayList<HistoryEntry> items;
    /**
     * Built as a separate list holding the same entries items had at construction. Later changes
     * to items do not reach it.
     */
    public ArrayList<HistoryEntry> allItems;

    public HistoryAdapter(Context context, ArrayList<HistoryEntry> items, EditText searchBox) {
        super();
        this.searchBox = searchBox;
        this.context = context;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception ignored) {}

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and getViewTypeCount matches the count, so a
        // recycled convertView is only offered back to the same position. With 5 items there are 5
        // types; with none, the base count is used.
        return position;
    }

    @Override
    public int getViewTypeCount() {

        if (getCount() > 0) {
            return getCount();
        }

        return super.getViewTypeCount();

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.custom_history_row, null, true);

            holder.url = convertView.findViewById(R.id.tvUrl);
            holder.icon = convertView.findViewById(R.id.ivIcon);
            holder.suggestButton = convertView.findViewById(R.id.ivgetsuggest);
            holder.deleteButton = convertView.findViewById(R.id.btndeletehis);
            holder.deleteLayout = convertView.findViewById(R.id.laycoDel);
            holder.subtitle = convertView.findViewById(R.id.tvtmp);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a position outside items, the view is returned without being bound.
        if (position >= 0 && position < items.size()) {
            final String item = items.get(position).text;
            if (item != null) {
                try {
                    if (item.contains("\n")) {
                        holder.subtitle.setVisibility(View.VISIBLE);
                        final String url, sub;
                        int index = item.indexOf("\n");
                        url = item.substring(0, index);
                        holder.url.setText(url);
                        if (index + 1 <= item.length()) {
                            sub = item.substring(index + 1);
                        } else {
                            sub = "";
                        }
                        holder.subtitle.setText(sub);
                    } else {
                        holder.subtitle.setText("");
                        holder.subtitle.setVisibility(View.GONE);
                        holder.url.setText(item);
                    }
                    try {
                        // Worked example with recentCount 5 and deletableCount 3: rows 0 to 2 get
                        // the restore icon and the delete control, rows 3 and 4 get the restore
                        // icon only, and rows 5 and later get the search icon. When showRecent is
                        // off, every row gets the search icon.
                        if (((MainActivity) context).showRecent) {
                            if (position < ((MainActivity) context).recentCount) {
                                if (position < ((MainActivity) context).deletableCount) {
                                    holder.deleteLayout.setVisibility(View.VISIBLE);
                                } else {
                                    holder.deleteLayout.setVisibility(View.GONE);
                                }
                                holder.icon.setImageResource(R.drawable.ic_restore);
                            } else {
                                holder.deleteLayout.setVisibility(View.GONE);
                                holder.icon.setImageResource(R.drawable.ic_search);
                            }
                        } else {
                            holder.deleteLayout.setVisibility(View.GONE);
                            holder.icon.setImageResource(R.drawable.ic_search);
                        }
                    } catch (Exception ignored) {}

                    // The listeners are set again on every bind, so a recycled holder acts on the
                    // row it now shows.
                    holder.suggestButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (holder.url == null || holder.subtitle == null || searchBox == null) {
                                return;
                            }
                            String s = holder.url.getText().toString();
                            String ss = holder.subtitle.getText().toString();
                            if (ss.startsWith("http")) {
                                s = ss;
                            }
                            try {
                                searchBox.setText(s);
                                // Puts the cursor at the end of the inserted text.
                                searchBox.setSelection(s.length());
                                if (((MainActivity) context).suggestionPanel != null) {
                                    ((MainActivity) context).suggestionPanel.setVisibility(View.GONE);
                                }
                            } catch (Exception ignored) {}
                        }
                    });
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The whole stored text, subtitle included, is what gets passed to
                            // deleteHistoryEntry.
                            String s = items.get(position).text;
                            String toDel = searchBox.getText().toString();

                            if (s != null) {
                                ((MainActivity) context).deleteHistoryEntry(s);
                            }
                        }
                    });
                } catch (Exception ignored) {}
            }
        }

        return convertView;
    }
}
