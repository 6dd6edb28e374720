/*
 * Clears the note's searchField when a finger lifts over its right-hand drawable. Every touch
 * event also gives the field focus.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.multitasking.ifbrowser.mynote;

/** Clears the note search field when its right-hand drawable is tapped. */
public class NoteClearTouchListener implements View.OnTouchListener {
    private final mynote note;
    public NoteClearTouchListener(mynote note) { this.note = note; }
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit strip is the right drawable's width, measured in from the field's right
                // edge.
                if (event.getX() >= (note.searchField.getWidth() - note.searchField.getCompoundDrawables()[2].getBounds().width())) { note.searchField.setText(""); }
            }
            note.searchField.requestFocus();
        } catch (Exception ignored) { }
        // Returning false lets the field still run its normal touch handling.
        return false;
    }
}
