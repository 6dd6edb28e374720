package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.multitasking.ifbrowser.mynote;

/**
 * Listener for the clear text drawable touch in the note field.
 * Clears text when user taps drawable at the right end.
 */
public class NoteClearTouch implements View.OnTouchListener {
	
	private final mynote note;
	
	public NoteClearTouch(mynote note) {
		this.note = note;
	}
	
	@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release within the right drawable's width of the field's right edge clears the
				// text: a field 800 wide with a 40-wide icon clears from x 760 in the field.
				if (event.getX() >= (note.editText.getWidth() -
						note.editText.getCompoundDrawables()[2].getBounds().width())) {
					note.editText.setText("");
				}
			}
			// Focus is requested on every touch event, not only on release.
			note.editText.requestFocus();
		} catch (Exception e) {
			// ignore
		}
		// Returning false lets the field handle the touch as usual.
		return false;
	}
}
