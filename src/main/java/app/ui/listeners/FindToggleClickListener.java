/*
 * Applies the find options chosen in a popup when its button is clicked. With the exact box
 * checked, it stores the query, sets the pages' contentAction to 19 and runs JavaScript that
 * passes the page body's innerText to the page's INTERFACE bridge. With the word box checked, it
 * searches the stored query directly through findText. With neither checked, it only tints both
 * boxes. Any exception is swallowed, leaving the popup as it was.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.multitasking.ifbrowser.FindOptionsTarget;

public class FindToggleClickListener implements View.OnClickListener {

    public final FindOptionsTarget findListener;
    public final CheckBox exactCheck;
    public final CheckBox wordCheck;

    public FindToggleClickListener(FindOptionsTarget findListener, CheckBox exactCheck, CheckBox wordCheck) {

        this.findListener = findListener;
        this.exactCheck = exactCheck;
        this.wordCheck = wordCheck;

    }

    @Override
    public void onClick(View v) {

        try {

            // With no input field there is no query to read, so the click does nothing.
            EditText findInput = findListener.input;

            if (findInput == null) {
                return;
            }

            // Exact is tested first, so it wins when both boxes are checked. This branch runs even
            // for an empty query.
            if (exactCheck.isChecked()) {

                findListener.parent.pages.findQuery = findListener.input.getText().toString();
                findListener.parent.pages.contentAction = 19;

                findListener.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");

                if (findListener.parent.pages.popupWindow != null && findListener.parent.pages.popupWindow.isShowing()) {
                    findListener.parent.pages.popupWindow.dismiss();
                }

            } else if (wordCheck.isChecked()) {

                findListener.parent.pages.findQuery = findListener.input.getText().toString();

                // An empty query is not searched, but the popup is still closed.
                if (findListener.parent.pages.findQuery.length() > 0) {
                    findListener.parent.pages.findText(findListener.parent.pages.findQuery);
                }

                if (findListener.parent.pages.popupWindow != null && findListener.parent.pages.popupWindow.isShowing()) {
                    findListener.parent.pages.popupWindow.dismiss();
                }

            } else {

                // Neither option is chosen: the popup stays open and both labels turn a reddish
                // colour.
                wordCheck.setTextColor(Color.parseColor("#E68080"));
                exactCheck.setTextColor(Color.parseColor("#E68080"));

            }

        } catch (Exception e) {
            // Find options could not be applied.
        }

    }

}
