/*
 * Resets the note search on each text change. It stores the lowercased query and rewinds position,
 * offset, match index and the editor selection. Search mode is turned on only for a non-empty
 * query.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.multitasking.ifbrowser.mynote;

/** Restarts the note search whenever the query changes. */
public class NoteSearchTextWatcher implements TextWatcher {
    private final mynote note;
    public NoteSearchTextWatcher(mynote note) { this.note = note; }
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            note.searchQuery = s.toString().toLowerCase();
            note.searchPosition = 0; note.searchOffset = 0;
            note.editText.setSelection(0);
            // An empty query, as after the field is cleared, turns search mode off.
            note.setSearchActive(note.searchQuery.length() > 0);
            note.matchIndex = 0;
        }
    }
}
