/*
 * Applies the select-all checkbox of a LinkList to one section, where section 0 is speed dials, 1
 * is lists and 2 is histories. run() flips each item's flag to match the box and adjusts that
 * section's selected counter. It then posts a step to the handler that shows the selection
 * summary, resets the load progress bar and notifies the section's adapter. Item flags and
 * counters change in run() itself; only view work goes through the handler. A section with a count
 * of zero, or any section other than the one passed, is left unchanged.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.multitasking.ifbrowser.LinkList;
import com.multitasking.ifbrowser.R;

import app.util.AdsPrefsHelper;

/**
 * Background task that updates the selection state of items (speed-dial, lists,
 * histories) and refreshes the corresponding UI elements.
 */
public class SelectionUpdater implements Runnable {

    private final LinkList list;
    /**
     * Each count bounds the loop over its section's items, so a count larger than its item list
     * makes get(i) throw.
     */
    private final int speedDialCount;
    private final int section;
    private final int listCount;
    private final int historyCount;
    private final Handler handler;

    public SelectionUpdater(LinkList list, int speedDialCount, int section,
                             int listCount, int historyCount, Handler handler) {
        this.list = list;
        this.speedDialCount = speedDialCount;
        this.section = section;
        this.listCount = listCount;
        this.historyCount = historyCount;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Compute checked status for speed-dial section
        if (speedDialCount > 0 && section == 0) {
            // Only items whose flag actually changes move the counter, so items already in the
            // target state are not counted twice. Example: 5 items with 2 selected and the box
            // checked flip 3 items and raise the counter from 2 to 5.
            if (!list.selectAllBox.isChecked()) {
                // Uncheck all selected items
                for (int i = 0; i < speedDialCount; i++) {
                    if (list.speedDialItems.get(i).selected) {
                        list.speedDialItems.get(i).selected = false;
                        list.selectedSpeedDials--;
                    }
                }
                // Clamped so that a counter that started out of step cannot go below zero.
                if (list.selectedSpeedDials < 0) {
                    list.selectedSpeedDials = 0;
                }
            } else {
                // Check all items
                for (int i = 0; i < speedDialCount; i++) {
                    if (!list.speedDialItems.get(i).selected) {
                        list.speedDialItems.get(i).selected = true;
                        list.selectedSpeedDials++;
                    }
                }
                // Capped at the number of speed dials for the same reason.
                if (list.selectedSpeedDials > list.speedDials.size()) {
                    list.selectedSpeedDials = list.speedDials.size();
                }
            }
        }

        // Compute checked status for list section
        if (listCount > 0 && section == 1) {
            // The list section follows the same rule using the checked flag, capped at
            // listEntries.size().
            if (!list.selectAllBox.isChecked()) {
                for (int i = 0; i < listCount; i++) {
                    if (list.listItems.get(i).checked) {
                        list.listItems.get(i).checked = false;
                        list.selectedListItems--;
                    }
                }
                if (list.selectedListItems < 0) {
                    list.selectedListItems = 0;
                }
            } else {
                for (int i = 0; i < listCount; i++) {
                    if (!list.listItems.get(i).checked) {
                        list.listItems.get(i).checked = true;
                        list.selectedListItems++;
                    }
                }
                if (list.selectedListItems > list.listEntries.size()) {
                    list.selectedListItems = list.listEntries.size();
                }
            }
        }

        // Compute checked status for history section
        if (historyCount > 0 && section == 2) {
            // Histories follow the same rule, capped at historyEntries.size().
            if (!list.selectAllBox.isChecked()) {
                for (int i = 0; i < historyCount; i++) {
                    if (list.historyItems.get(i).checked) {
                        list.historyItems.get(i).checked = false;
                        list.selectedHistoryItems--;
                    }
                }
                if (list.selectedHistoryItems < 0) {
                    list.selectedHistoryItems = 0;
                }
            } else {
                for (int i = 0; i < historyCount; i++) {
                    if (!list.historyItems.get(i).checked) {
                        list.historyItems.get(i).checked = true;
                        list.selectedHistoryItems++;
                    }
                }
                if (list.selectedHistoryItems > list.historyEntries.size()) {
                    list.selectedHistoryItems = list.historyEntries.size();
                }
            }
        }

        // Post UI update
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // The summary line is made visible if it was hidden.
                if (list.selectionInfo.getVisibility() == View.GONE) {
                    list.selectionInfo.setVisibility(View.VISIBLE);
                }
                try {
                    // The progress bar is switched to determinate at zero. A missing bar is
                    // skipped by the catch.
                    ProgressBar pb = list.findViewById(R.id.progressBarLoad);
                    pb.setIndeterminate(false);
                    pb.setProgress(0);
                } catch (Exception ignored) {
                }

                // Update selection text
                if (list.speedDialSelection || list.listSelection || list.historySelection) {
                    // The summary is rebuilt only while any of the three selection modes is on.
                    // Each part is a label from string resources, an opening bracket and the
                    // selected count. For speed dials and lists the total is added through
                    // AdsPrefsHelper.appendSize with "] + " as the text after it; for histories
                    // the size and "] " are appended directly.
                    StringBuilder builder = new StringBuilder();
                    builder.append(list.getString(R.string.speeddial)).append(" [").append(list.selectedSpeedDials).append("/");
                    AdsPrefsHelper.appendSize(list.speedDials, builder, "] + ");
                    builder.append(list.getString(R.string.listt)).append(" [").append(list.selectedListItems).append("/");
                    AdsPrefsHelper.appendSize(list.listEntries, builder, "] + ");
                    builder.append(list.getString(R.string.histories)).append(" [").append(list.selectedHistoryItems).append("/")
                           .append(list.historyEntries.size()).append("] ");
                    String countStr = builder.toString();
                    list.selectionInfo.setText(countStr);
                }

                // Update adapters
                try {
                    // Only the adapter of the section just changed is notified, and only when that
                    // adapter exists and has items.
                    if (section == 0 && list.speedDialAdapter != null && list.speedDialItems.size() > 0) {
                        list.speedDialAdapter.notifyDataSetChanged();
                    }
                    if (section == 1 && list.listAdapter != null && list.listItems.size() > 0) {
                        list.listAdapter.notifyDataSetChanged();
                    }
                    if (section == 2 && list.historyAdapter != null && list.historyItems.size() > 0) {
                        list.historyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
