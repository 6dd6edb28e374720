package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.multitasking.ifbrowser.LinkList;

/**
 * {@link View.OnTouchListener} that clears the text of an {@link EditText}
 * when the user taps its right-hand drawable (clear button).
 */
public class ClearTextTouchListener2 implements View.OnTouchListener {

    public final EditText editText;

    public ClearTextTouchListener2(LinkList linkList, EditText editText) {
        this.editText = editText;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right-hand drawable, and one must be set or getBounds() fails. A tap
            // counts when its X in the field lies within that drawable's width of the right edge.
            if (event.getX() >= editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width()) {
                // Clear text when user clicks the drawable
                editText.setText("");
            }
        }
        // Keep focus on the field; returning false lets the view handle the touch too
        editText.requestFocus();
        return false;
    }
}
