/*
 * Dismisses the options popup reached through nestedPages.parent.pages when it exists and is
 * showing. Any exception on the way there is swallowed.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;

/** Closes the options popup of the owning page if it is showing. */
public class PagesNestedDismissListener implements View.OnClickListener {
    private final FindOptionsTarget nestedPages;
    public PagesNestedDismissListener(FindOptionsTarget pages) { this.nestedPages = pages; }
    @Override
    public void onClick(View v) {
        try {
            // A null popup is skipped without error.
            if (nestedPages.parent.pages.optionsPopup != null) {
                if (nestedPages.parent.pages.optionsPopup.isShowing()) { nestedPages.parent.pages.optionsPopup.dismiss(); }
            }
        } catch (Exception ignored) { }
    }
}
