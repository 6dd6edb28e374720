/*
 * Moves the note editor's cursor to the next search match after the current selection end, and
 * wraps to the first match when none lies beyond it. The index is chosen on a new thread from the
 * note's list of match positions. A handler on the main looper then sets the selection and updates
 * the result label. The note's searchActive flag, matchPositions, matchIndex, matchPosition and
 * noteText are shared with the rest of the note screen.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.R;
import com.multitasking.ifbrowser.mynote;

public class FindNextClickListener implements View.OnClickListener {

    public final mynote note;

    public FindNextClickListener(mynote n) {
        this.note = n;
    }

    // Index of the first match after the cursor, or 0 when there is none
    public static int findNextIndex(FindNextClickListener listener) {
        int i = 0;
        try {
            // The selection end is stored on the note as a side effect, not only used here.
            listener.note.selectionEnd = listener.note.editText.getSelectionEnd();
            int size = listener.note.matchPositions.size();
            int i2 = 0;
            while (true) {
                if (i2 >= size) {
                    break;
                }
                // The comparison is strict, so a match starting exactly at the cursor is skipped.
                // With matches at 5, 20 and 40 and the cursor at 20, the result is 2. With the
                // cursor at 45 nothing qualifies and i stays 0, the wrap-around.
                if (listener.note.matchPositions.get(i2).intValue() > listener.note.selectionEnd) {
                    i = i2;
                    break;
                }
                i2++;
            }
            return i;
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        // With one match or none there is nothing to step to, so the click does nothing.
        if (note.searchActive && note.matchPositions.size() > 1) {
            try {
                Handler handler = new Handler(note.getMainLooper());
                Runnable runnable = new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        try {
                            note.noteText = note.editText.getText().toString();
                            note.matchIndex = findNextIndex(FindNextClickListener.this);
                            note.matchPosition = note.matchPositions.get(note.matchIndex).intValue();
                        } catch (Exception ignored) {
                        }
                        handler.post(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                try {
                                    // The offset is checked against the text length because
                                    // setSelection throws for an offset past the end.
                                    if (note.matchPosition >= 0 && note.matchPosition <= note.noteText.length()) {
                                        note.editText.requestFocus();
                                        note.editText.setSelection(note.matchPosition);
                                        // The index is shown counting from 1, so the first match
                                        // reads as 1 of matchCount.
                                        note.resultText.setText((note.matchIndex + 1) + "/" + note.matchCount + " " + note.getString(R.string.found));
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });

                    }
                };

                new Thread(runnable).start();
            } catch (Exception ignored) {
            }
        }
    }
}
