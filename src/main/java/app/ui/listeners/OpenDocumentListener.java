/*
 * Opens a page from storage after closing the menu popup if it is showing. Without storage
 * permission nothing happens. With it, either the system document picker is launched for any MIME
 * type with request code 2020, after filePickerOpened and pageOpenPending are set, or the app's
 * own file browser is opened.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;

public class OpenDocumentListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenDocumentListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.menuPopup != null) {
            if (activity.menuPopup.isShowing()) {
                activity.menuPopup.dismiss();
            }
        }
        if (activity.hasStoragePermission()) {
            try {
                if (activity.useSystemPicker) {
                    activity.filePickerOpened = true;
                    activity.pageOpenPending = true;
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setType("*/*");
                    activity.startActivityForResult(Intent.createChooser(intent, "Open Page"), 2020);
                } else {
                    MainActivity.openFileBrowser(activity);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
