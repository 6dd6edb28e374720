/*
 * Runs a case-insensitive search of a note's text off the UI thread, then posts the display of the
 * result to the handler. The worker part builds note.highlightedText with a yellow background span
 * on every match, and records matchCount and matchPositions on the note. The posted part reads
 * those fields to fill the editor, put the cursor at the first match's end and show the count. The
 * posted part also clears note.searching and re-enables the editor, so the note is in a searching
 * state until it runs.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import com.multitasking.ifbrowser.R;
import com.multitasking.ifbrowser.mynote;

import java.util.Locale;

public class HighlightTask implements Runnable {

    public final mynote note;

    public final String text;
    public final String query;

    public final Handler handler;

    public HighlightTask(mynote note, String text, String query, Handler handler) {

        this.note = note;
        this.text = text;
        this.query = query;
        this.handler = handler;

    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {

        try {

            note.highlightedText = new SpannableString(this.text);

            String lowerText = this.text.toLowerCase(Locale.getDefault());
            // Both sides are lowercased with the default locale, so "Cat" matches "cAT".
            String lowerQuery = this.query.toLowerCase(Locale.getDefault());

            BackgroundColorSpan[] oldHighlights = note.highlightedText.getSpans(0, note.highlightedText.length(), BackgroundColorSpan.class);

            for (BackgroundColorSpan span : oldHighlights) {
                note.highlightedText.removeSpan(span);
            }

            // Each next search starts at the end of the previous match, so matches never overlap:
            // "aa" in "aaaa" gives two matches, at 0 and 2.
            int matchStart = lowerText.indexOf(lowerQuery);

            int queryLength = lowerQuery.length();

            // Reset before the loop so a rerun replaces the previous result instead of adding to
            // it.
            note.matchCount = 0;
            note.matchPositions.clear();

            while (matchStart >= 0) {

                note.matchCount++;
                // Records the offset just past each match, which is where the cursor is placed. A
                // match of "cat" at 4 records 7.
                note.matchPositions.add(matchStart + queryLength);
                note.highlightedText.setSpan(new BackgroundColorSpan(Color.rgb(246, 238, 164)), matchStart, matchStart + lowerQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                matchStart = lowerText.indexOf(lowerQuery, matchStart + lowerQuery.length());

            }

        } catch (Exception e) {
            // Highlighting failed; the match count shown may be incomplete.
        }

        // Posted outside the try, so the display step and the re-enabling of the editor run even
        // when the search threw.
        handler.post(new Runnable() {

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                try {

                    if (note.matchCount > 0) {

                        note.editText.setText(note.highlightedText);

                        int firstMatch = note.matchPositions.get(0);

                        // Keeps setSelection within the text's length.
                        if (firstMatch >= 0 && firstMatch <= text.length()) {
                            note.editText.setSelection(firstMatch);
                        }

                        note.editText.requestFocus();

                        try {
                            note.matchNavigation.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // Match controls could not be shown.
                        }

                        // Called after the navigation row has been made visible.
                        note.updateMatchControls();

                    } else {

                        try {
                            note.matchNavigation.setVisibility(View.GONE);
                        } catch (Exception e) {
                            // Match controls could not be hidden.
                        }

                    }

                    try {
                        note.searchingIndicator.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // Search indicator could not be hidden.
                    }

                    note.searching = false;

                } catch (Exception e) {
                    // Result display failed.
                }

                // Editing is unlocked once the result has been applied on the UI thread.
                note.editText.setEnabled(true);
                // Shown whether or not anything matched, so "0" plus the found string appears on
                // no match.
                note.resultText.setVisibility(View.VISIBLE);

                note.resultText.setText(note.matchCount + " " + note.getString(R.string.found));

            }

        });

    }

}
