package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

/**
 * Closes the dialog and opens the pending url, if there is one.
 */
public class DialogOkListener implements View.OnClickListener {
    public final Pages pages;

    public DialogOkListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        // The dialog is always dismissed. openUrl runs only for a non-null, non-empty pendingUrl.
        pages.confirmDialog.dismiss();
        if (pages.pendingUrl != null && !pages.pendingUrl.isEmpty()) {
            pages.openUrl(pages.pendingUrl);
        }
    }
}
