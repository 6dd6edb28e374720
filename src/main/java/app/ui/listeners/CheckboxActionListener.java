/*
 * Handles the confirm button of a search popup that has two check boxes. If the page box is
 * ticked, it sends the page's body text to the JavaScript bridge under request code 19 and ignores
 * the URL box. Otherwise, a ticked URL box runs a normal search with the typed text. If neither
 * box is ticked, both boxes turn red and the popup stays open.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.multitasking.ifbrowser.MainActivity;

public class CheckboxActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox pageBox, urlBox;
    
    @Override
    public void onClick(View v) {
        // Nothing happens until the page is ready and a WebView exists.
        if (!activity.pageReady || activity.webView == null) {
            return;
        }
        
        if (pageBox.isChecked()) {
            activity.searchQuery = activity.searchInput.getText().toString();
            // The code is set before the script runs, so it is already 19 when the bridge receives
            // the text.
            activity.jsRequestCode = 19;
            activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
            
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            return;
        }
        
        if (!urlBox.isChecked()) {
            urlBox.setTextColor(Color.parseColor("#E68080"));
            pageBox.setTextColor(Color.parseColor("#E68080"));
            return;
        }
        
        activity.searchQuery = activity.searchInput.getText().toString();
        // An empty query skips the search, but the popup is still dismissed below.
        if (activity.searchQuery.length() > 0) {
            activity.search(activity.searchQuery);
        }
        
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }
    }
    
    public CheckboxActionListener(MainActivity activity, CheckBox pageBox, CheckBox urlBox) {
        this.activity = activity;
        this.pageBox = pageBox;
        this.urlBox = urlBox;
    }
}
