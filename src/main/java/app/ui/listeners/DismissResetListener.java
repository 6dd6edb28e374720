/*
 * Clears the pages' dialogShown flag whenever the attached dialog is dismissed, whatever caused
 * the dismissal.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.multitasking.ifbrowser.Pages;

public class DismissResetListener implements DialogInterface.OnDismissListener {

    public final Pages pages;

    public DismissResetListener(Pages p) {
        this.pages = p;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        pages.dialogShown = false;
    }
}
