/*
 * Turns a tap on the EditText's right-hand compound drawable into a clear action. When the finger
 * lifts inside that drawable's strip, the text is emptied and the companion view is hidden. The
 * field takes focus on both press and lift.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.multitasking.ifbrowser.Pages;

/** Clears the field and hides the companion view when the right-hand drawable is tapped. */
public class EditTextClearTouchListener implements View.OnTouchListener {
    private final EditText editText;
    private final TextView clearView;
    public EditTextClearTouchListener(Pages pages, EditText editText, TextView clearView) {
        this.editText = editText; this.clearView = clearView;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit strip is the right drawable's width, measured in from the field's right
                // edge. With a 600-px field and a 48-px drawable, an x of 552 or more clears the
                // field. Index 2 of getCompoundDrawables is the right drawable, which must be set.
                if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {
                    editText.setText(""); clearView.setVisibility(View.GONE);
                }
            }
            editText.requestFocus();
        }
        // Returning false leaves the event unconsumed, so the EditText still does its own touch
        // handling.
        return false;
    }
}
