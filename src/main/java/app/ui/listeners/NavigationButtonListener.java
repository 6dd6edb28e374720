/*
 * Gives one button two roles, depending on whether activePanel is set. With no panel, it stops any
 * page load and sets loadingStopped. It then either restores the queued pendingPages or resets the
 * home icon and starts a PostLoadTask on a new thread with a main-looper handler. With a panel
 * open, a visible hint is hidden first; otherwise the editor is toggled open or closed.
 */
package app.ui.listeners;

import android.os.Handler;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.R;

public class NavigationButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public NavigationButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.activePanel == null) {
            if (activity.webView != null) {
                activity.webView.stopLoading();
                activity.loadingStopped = true;
            }

            if (activity.pendingPages.size() > 0) {
                activity.restorePages();
            } else {
                activity.homeButton.setImageResource(R.drawable.ic_homemenu);
                try {
                    new Thread(new PostLoadTask(activity, new Handler(activity.getMainLooper()), true)).start();
                } catch (Exception ignored) {
                }
            }
        } else {
            if (activity.hintText != null && activity.hintText.getVisibility() == View.VISIBLE) {
                activity.hideHint(true);
            } else if (activity.editorOpen) {
                activity.closeEditor();
            } else {
                activity.openEditor();
            }
        }
    }
}
