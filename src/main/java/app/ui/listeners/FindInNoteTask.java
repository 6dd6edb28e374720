/*
 * Performs one step of find-and-replace in a note, starting at the cursor and comparing against
 * lower-cased text. If the previous match is still selected where it was left, it is first
 * replaced with replaceText and replaceCount grows. Then the next occurrence after the cursor is
 * found and highlighted in a SpannableString. The state is kept on the mynote object (noteText,
 * restText, matchStart, matchEnd, searchPos), so the next run continues where this one stopped. A
 * posted UI step shows the highlight, moves the cursor and scroll position to the match, updates
 * the count label and hides the keyboard and the progress bar.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.multitasking.ifbrowser.R;
import com.multitasking.ifbrowser.mynote;

public class FindInNoteTask implements Runnable {
    public final mynote note;
    public final Handler handler;

    public FindInNoteTask(mynote note, Handler handler) {
        this.note = note;
        this.handler = handler;
    }

    @Override
    public void run() {
        note.replaced = false;
        try {
            note.noteText = note.editText.getText().toString();
            note.searchPos = note.editText.getSelectionEnd();
            // The previous match is still selected, so it gets replaced before searching on
            boolean endfound = note.matchStart == note.matchEnd - note.findText.length() & note.matchEnd == note.searchPos;
            // findText is compared with lower-cased text, so it only matches if it is itself lower
            // case.
            note.restText = note.noteText.substring(note.searchPos).toLowerCase();
            if (endfound) {
                String selected;
                try {
                    // The slice is read again from the current text to confirm the match is still
                    // there. If the indices no longer fit, the slice becomes empty and nothing is
                    // replaced.
                    selected = note.noteText.toLowerCase().substring(note.matchStart, note.matchEnd);
                } catch (Exception e) {
                    selected = "";
                }
                if (selected.equals(note.findText)) {
                    String before = note.noteText.substring(0, note.matchStart);
                    // The remainder keeps its original case while the text is rebuilt and is
                    // lower-cased only afterwards, for searching.
                    note.restText = note.noteText.substring(note.matchEnd);
                    note.noteText = before + note.replaceText + note.restText;
                    note.replaced = true;
                    note.restText = note.restText.toLowerCase();
                    // Searching resumes just after the inserted text, so a replaceText that
                    // contains findText is not matched again. For example, start 4 and replaceText
                    // "dogs" give searchPos 8.
                    note.searchPos = note.matchStart + note.replaceText.length();
                    note.replaceCount++;
                }
            }
            if (note.restText.contains(note.findText)) {
                // indexOf is relative to restText, so searchPos is added back to get an offset in
                // noteText. For example, a cursor at 10 and a hit at index 3 give matchStart 13
                // and, for "cat", matchEnd 16.
                note.matchStart = note.searchPos + note.restText.indexOf(note.findText);
                note.matchEnd = note.matchStart + note.findText.length();
                note.highlightedText = new SpannableString(note.noteText);
                BackgroundColorSpan span = new BackgroundColorSpan(Color.rgb(246, 238, 164));
                note.highlightedText.setSpan(span, note.matchStart, note.matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                note.searchPos = note.matchEnd;
            }
        } catch (Exception e) {
            // A failure only clears the searching flag. The posted step below still runs with
            // whatever state had been reached.
            note.searching = false;
        }
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                note.searching = false;
                try {
                    // The same contains test decides between showing the new highlight and, when
                    // nothing is left to find, showing the plain text if a last replacement was
                    // made.
                    if (note.restText.contains(note.findText)) {
                        note.findButton.setText(note.getString(R.string.findnext));
                        note.editText.setText(note.highlightedText);
                        // Putting the cursor at matchEnd leaves it where the next run's endfound
                        // check expects it.
                        note.editText.setSelection(note.matchEnd);
                        try {
                            int cursorOffset = note.editText.getSelectionStart();
                            int lineNumber = note.textLayout.getLineForOffset(cursorOffset);
                            // Line ascent is negative, so adding it to the baseline gives the top
                            // of the line holding the cursor, which is then scrolled to.
                            float lineTop = note.textLayout.getLineAscent(lineNumber) + note.textLayout.getLineBaseline(lineNumber);
                            note.scrollView.scrollTo(0, (int) lineTop);
                            note.resultText.setTextColor(Color.rgb(65, 105, 225));
                        } catch (Exception ignored) {
                        }
                    } else {
                        if (note.replaced) {
                            note.editText.setText(note.noteText);
                        }
                    }
                    note.resultText.setText(note.replaceCount + " " + note.getString(R.string.respl));
                    if (note.inputView != null) {
                        InputMethodManager imm = (InputMethodManager) note.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(note.inputView.getWindowToken(), 0);
                    }
                    if (note.progressBar != null) {
                        note.progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                note.searching = false;
            }
        });
    }
}
