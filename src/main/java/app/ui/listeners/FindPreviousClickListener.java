/*
 * Moves the note editor's cursor to the previous search match before the current selection end,
 * and wraps to the last match when none lies before it. As in the forward search, the index is
 * chosen on a new thread. A handler on the main looper then sets the selection and updates the
 * result label, using the same shared match fields of the note.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.R;
import com.multitasking.ifbrowser.mynote;

public class FindPreviousClickListener implements View.OnClickListener {

    public final mynote note;

    public FindPreviousClickListener(mynote n) {
        this.note = n;
    }

    // Index of the last match before the cursor, or the last match when there is none
    public static int findPreviousIndex(FindPreviousClickListener listener) {
        int i = listener.note.matchPositions.size() - 1;
        try {
            listener.note.selectionEnd = listener.note.editText.getSelectionEnd();
            for (int u = listener.note.matchPositions.size() - 1; u >= 0; u--) {
                // The comparison is strict again. With matches at 5, 20 and 40 and the cursor at
                // 20, the result is 0. With the cursor at 3 none qualifies, so the starting value,
                // index 2, is kept.
                if (listener.note.matchPositions.get(u).intValue() < listener.note.selectionEnd) {
                    i = u;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        // If the scan throws, the last index is still returned rather than 0.
        return i;
    }

    @Override
    public void onClick(View view) {
        if (note.searchActive && note.matchPositions.size() > 1) {
            try {
                Handler handler = new Handler(note.getMainLooper());
                Runnable runnable = new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        try {
                            note.noteText = note.editText.getText().toString();
                            note.matchIndex = findPreviousIndex(FindPreviousClickListener.this);
                            // If anything above throws, matchIndex and matchPosition keep their
                            // earlier values and the posted step applies those again.
                            note.matchPosition = note.matchPositions.get(note.matchIndex).intValue();
                        } catch (Exception ignored) {
                        }

                        handler.post(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                try {
                                    // setSelection throws for an offset past the text, hence the
                                    // range check.
                                    if (note.matchPosition >= 0 && note.matchPosition <= note.noteText.length()) {
                                        note.editText.requestFocus();
                                        note.editText.setSelection(note.matchPosition);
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
