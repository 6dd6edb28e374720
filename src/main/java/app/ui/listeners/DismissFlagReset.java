package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.Pages;

/**
 * Listener for a dialog dismiss event.
 * Resets the flag indicating the dialog is shown.
 */
public class DismissFlagReset implements DialogInterface.OnDismissListener {
	
	private final Pages pages;
	
	public DismissFlagReset(Pages pages) {
		this.pages = pages;
	}
	
	/**
	 * Runs however the dialog goes away, whether cancelled or closed by a button.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		pages.dialogShown = false;
	}
}
