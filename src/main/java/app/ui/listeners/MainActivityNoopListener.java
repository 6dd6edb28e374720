/*
 * Dialog button listener whose click does nothing beyond the dialog's own dismissal on a button
 * press.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.MainActivity;

/** Dialog button that only closes the dialog. */
public class MainActivityNoopListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is not stored.
     */
    public MainActivityNoopListener(MainActivity activity) { }
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
