/*
 * Dialog button listener that does nothing on click; the activity passed to its constructor is not
 * kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.MainActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(MainActivity mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
