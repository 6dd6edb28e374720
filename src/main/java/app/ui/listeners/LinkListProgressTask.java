/*
 * Finishes a link-list load in two steps. First the bar is filled to 100. Then, 100 ms later, the
 * bar is made determinate and set to 0, the circular spinner is hidden, loading is cleared, the
 * controls and menu are enabled again and swiping on viewPager is unlocked.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.multitasking.ifbrowser.LinkList;
import com.multitasking.ifbrowser.R;

public class LinkListProgressTask implements Runnable {
    public final LinkList.ListLoader owner;
    public final ProgressBar progressBar;
    public final Handler handler;

    public LinkListProgressTask(LinkList.ListLoader owner, ProgressBar progressBar, Handler handler) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        progressBar.setProgress(100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                try {
                    ProgressBar p = owner.linkList.findViewById(R.id.progressCircular);
                    p.setVisibility(View.GONE);
                    owner.linkList.loading = false;
                    try {
                        owner.linkList.setControlsEnabled(true);
                        owner.linkList.refreshMenu(true);
                    } catch (Exception ignored) {
                    }
                    owner.linkList.viewPager.setSwipeLocked(false);
                } catch (Exception ignored) {
                    // loading is cleared here too, so the flag does not stay set when hiding the
                    // spinner or unlocking the pager fails.
                    owner.linkList.loading = false;
                }
            }
        }, 100);
    }
}
