/*
 * Sends the current page's visible body text to window.INTERFACE.processContent, after recording
 * the chosen result URL and action code 3 on the shared Pages object.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;

public class ResultClickListener implements View.OnClickListener {
    public final FindOptionsTarget holder;
    public final String targetUrl;

    public ResultClickListener(FindOptionsTarget holder, String targetUrl) {
        this.holder = holder;
        this.targetUrl = targetUrl;
    }

    @Override
    public void onClick(View v) {
        if (holder.parent.pages.optionsPopup != null && holder.parent.pages.optionsPopup.isShowing()) {
            holder.parent.pages.optionsPopup.dismiss();
        }

        // Both fields are set before the script is requested, so they are already in place when
        // the page text is handed over.
        holder.parent.pages.contentTarget = targetUrl;
        holder.parent.pages.contentAction = 3;
        holder.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
