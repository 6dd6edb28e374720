/*
 * An immutable holder for the text of one history row.
 */
package app.ui.listeners;

/**
 * One row of the history/suggestion list: "url\nsubtitle".
 */
public class HistoryEntry {
    public final String text;

    public HistoryEntry(String text) {
        this.text = text;
    }
}
