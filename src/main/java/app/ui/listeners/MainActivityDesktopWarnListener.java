/*
 * Confirm button of the desktop-mode warning popup. If the checkbox is ticked, it stores
 * dontshowdesktopwarn as true in the Settings preferences. It then closes the popup and toggles
 * desktop mode.
 */
package app.ui.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.multitasking.ifbrowser.MainActivity;

/** Confirms the desktop-mode warning, optionally remembering not to show it again. */
public class MainActivityDesktopWarnListener implements View.OnClickListener {
    private final MainActivity activity;
    private final CheckBox checkBox;
    private final PopupWindow popup;
    public MainActivityDesktopWarnListener(MainActivity activity, CheckBox checkBox, PopupWindow popup) {
        this.activity = activity; this.checkBox = checkBox; this.popup = popup;
    }
    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        // An unticked box writes nothing, so an earlier stored true stays in place.
        if (checkBox.isChecked()) {
            SharedPreferences s = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = s.edit();
            editor.putBoolean("dontshowdesktopwarn", true);
            // commit() writes synchronously, so the flag is stored before the toggle runs.
            editor.commit();
        }
        // The popup closes before the toggle in both cases.
        popup.dismiss();
        MainActivity.toggleDesktopMode(activity);
    }
}
