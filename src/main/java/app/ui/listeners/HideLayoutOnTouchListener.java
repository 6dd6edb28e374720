/*
 * Hides the note's menuLayout when a touch ends with ACTION_UP, if that layout exists. It always
 * returns false, so the touch is not consumed and the view still handles it.
 */
package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.multitasking.ifbrowser.mynote;

public class HideLayoutOnTouchListener implements View.OnTouchListener {
    public final mynote note;

    public HideLayoutOnTouchListener(mynote note) {
        this.note = note;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (note.menuLayout != null) {
                note.menuLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }
}
