/*
 * A dialog click listener that does nothing: the constructor ignores the activity, and onClick has
 * an empty body.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.MainActivity;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener  {
    public EmptyDialogClickListener(MainActivity activity) {

    }
    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
