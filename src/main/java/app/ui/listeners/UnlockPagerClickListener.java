/*
 * Leaves lock mode on Pages: it clears lockMode, lets the pager swipe again and hides the lock
 * overlay. All three change together, so the flag matches what the user sees.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;

public class UnlockPagerClickListener implements View.OnClickListener {
    public final Pages pages;
    
    @Override
    public void onClick(View v) {
        pages.lockMode = false;
        pages.viewPager.setSwipeLocked(false);
        pages.lockOverlay.setVisibility(View.GONE);
    }
    
    public UnlockPagerClickListener(Pages pages) {
        this.pages = pages;
    }
}
