/*
 * Handles the open-file choice. It closes the popup and turns on file access in both the activity
 * flag and the WebView settings. It then launches a chooser for ACTION_OPEN_DOCUMENT accepting any
 * MIME type and persists the flag.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

/** Enables file access, opens a document picker and stores the setting. */
public class MainActivityOpenFileListener implements View.OnClickListener {
    private final MainActivity activity;
    private final PopupWindow popup;
    public MainActivityOpenFileListener(MainActivity activity, PopupWindow popup) {
        this.activity = activity; this.popup = popup;
    }
    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        popup.dismiss();
        // File access is switched on before the try, so it stays on even if the chooser fails to
        // launch.
        activity.allowFileAccess = true;
        activity.webSettings.setAllowFileAccess(true);
        try {
            Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            fileIntent.setType("*/*");
            // Request code 2020 tags the result that comes back to the activity from this picker.
            activity.startActivityForResult(Intent.createChooser(fileIntent, "Open Page"), 2020);
            // The AllowFileAccess preference is written only if starting the chooser did not
            // throw.
            SharedPreferences s = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = s.edit();
            editor.putBoolean("AllowFileAccess", activity.allowFileAccess);
            editor.commit();
        } catch (Exception ignored) { }
    }
}
