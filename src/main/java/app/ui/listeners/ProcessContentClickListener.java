/*
 * Closes the content menu and runs a script in the web view that passes the visible text of the
 * page body to the INTERFACE bridge.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class ProcessContentClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ProcessContentClickListener(MainActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.contentMenu.dismiss();
        // The request code is set before the script is loaded, so it is already in place when the
        // bridge is called.
        activity.jsRequestCode = 2;
        activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
