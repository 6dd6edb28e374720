/*
 * Handles the share button of the share popup by collecting the checked parts, one per line, in
 * this order: the given text, page title, current URL and page note. When content sharing is on,
 * the main box is checked and a WebView exists, the collected text is stored in pendingShareText
 * and the page is asked for its body text through its JavaScript interface; shareText is not
 * called on that path. Otherwise the text goes straight to shareText, and if nothing was
 * collected, every option is recolored and the popup stays open.
 */
package app.ui.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.multitasking.ifbrowser.MainActivity;

/**
 * OnClickListener implementation for the share button in the share options popup.
 * Builds the shared text from checked checkboxes.
 */
public class ShareOptionsClick implements View.OnClickListener {
    private final MainActivity activity;
    private final CheckBox mainBox;
    private final CheckBox textBox;
    private final String text;
    private final CheckBox pageTitleBox;
    private final CheckBox pageUrlBox;
    private final CheckBox pageNoteBox;

    public ShareOptionsClick(MainActivity activity, CheckBox mainBox, CheckBox textBox, String text,
                             CheckBox pageTitleBox, CheckBox pageUrlBox, CheckBox pageNoteBox) {
        this.activity = activity;
        this.mainBox = mainBox;
        this.textBox = textBox;
        this.text = text;
        this.pageTitleBox = pageTitleBox;
        this.pageUrlBox = pageUrlBox;
        this.pageNoteBox = pageNoteBox;
    }

    @Override
    public void onClick(View v) {
        try {
            StringBuilder builder = new StringBuilder();
            // Page content is wanted and a WebView is available
            if (activity.contentShareEnabled && mainBox.isChecked() && activity.webView != null) {
                if (textBox.isChecked()) {
                    builder.append(text + "\n");
                }
                // Title, URL and note are added only when they are non-null, non-empty and
                // checked.
                if (activity.pageTitle != null && !activity.pageTitle.isEmpty() && pageTitleBox.isChecked()) {
                    builder.append(activity.pageTitle + "\n");
                }
                if (activity.currentUrl != null && !activity.currentUrl.isEmpty() && pageUrlBox.isChecked()) {
                    builder.append(activity.currentUrl + "\n");
                }
                if (activity.pageNote != null && !activity.pageNote.isEmpty() && pageNoteBox.isChecked()) {
                    builder.append(activity.pageNote + "\n");
                }
                // Keep the text until the page content arrives
                activity.pendingShareText = builder.toString();
                // The popup closes here, before the page is asked for its text.
                if (activity.sharePopup != null) {
                    activity.sharePopup.dismiss();
                }
                // Ask the page for its body text through the JavaScript interface
                activity.jsRequestCode = 19;
                activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
            } else {
                // Build shared content from independent checkbox options
                if (textBox.isChecked()) {
                    builder.append(text + "\n");
                }
                if (activity.pageTitle != null && !activity.pageTitle.isEmpty() && pageTitleBox.isChecked()) {
                    builder.append(activity.pageTitle + "\n");
                }
                if (activity.currentUrl != null && !activity.currentUrl.isEmpty() && pageUrlBox.isChecked()) {
                    builder.append(activity.currentUrl + "\n");
                }
                if (activity.pageNote != null && !activity.pageNote.isEmpty() && pageNoteBox.isChecked()) {
                    // Unlike the other parts and the content branch, the note gets no trailing
                    // newline: text "hi" and note "n" give "hi\nn".
                    builder.append(activity.pageNote);
                }
                String shared = builder.toString();
                // An empty result shares nothing and leaves the popup open with all five options
                // recolored.
                if (shared.length() > 0) {
                    activity.shareText(shared);
                    if (activity.sharePopup != null) {
                        activity.sharePopup.dismiss();
                    }
                } else {
                    // Nothing selected: mark all options red
                    textBox.setTextColor(Color.parseColor("#E68080"));
                    pageTitleBox.setTextColor(Color.parseColor("#E68080"));
                    pageUrlBox.setTextColor(Color.parseColor("#E68080"));
                    pageNoteBox.setTextColor(Color.parseColor("#E68080"));
                    mainBox.setTextColor(Color.parseColor("#E68080"));
                }
            }
        } catch (Exception ignored) {
            // Swallow exceptions to avoid crashing
        }
    }
}
