/*
 * Passes a click to Pages.handleClick only when Pages reports ready and not busy; otherwise the
 * click is ignored.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

public class PagesClickListener implements View.OnClickListener {
    private final Pages pages;

    public PagesClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        if (pages.isReady() && !pages.busy) {
            Pages.handleClick(pages);
        }
    }
}
