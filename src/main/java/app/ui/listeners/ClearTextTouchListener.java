package app.ui.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.multitasking.ifbrowser.Pages;

public class ClearTextTouchListener implements View.OnTouchListener{
    public final EditText editText;
    public ClearTextTouchListener(Pages pages, EditText urlEditText) {
        this.editText = urlEditText;
    }
    
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Clears the text when the touch ends on the right-hand drawable
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Needs a right-hand compound drawable (index 2). The touch's X in the field is
            // compared with the field's width minus that drawable's width.
            if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {
                editText.setText("");
                editText.requestFocus();
            }
        }
        // Returning false lets the EditText handle the touch as well.
        return false;
    }
}
