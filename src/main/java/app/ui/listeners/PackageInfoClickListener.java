/*
 * Handles a click by closing any open menu popup on the Pages screen and filling in the app's
 * package name and version if not yet known. It then clears the result message and passes the
 * package to Pages.openPackage.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.FindOptionsTarget;

public class PackageInfoClickListener implements View.OnClickListener {
    private final FindOptionsTarget menuOwner;

    public PackageInfoClickListener(FindOptionsTarget menuOwner) {
        this.menuOwner = menuOwner;
    }

    @Override
    public void onClick(View view) {
        if (menuOwner.parent.pages.menuPopup != null && menuOwner.parent.pages.menuPopup.isShowing()) {
            menuOwner.parent.pages.menuPopup.dismiss();
        }
        // The package name and version are looked up only while the name is null or empty. A
        // failed lookup is ignored and openPackage still runs.
        if (menuOwner.parent.pages.appPackage == null || menuOwner.parent.pages.appPackage.isEmpty()) {
            try {
                menuOwner.parent.pages.appPackage = menuOwner.parent.pages.getPackageName();
                menuOwner.parent.pages.appVersion = menuOwner.parent.pages.getPackageManager()
                        .getPackageInfo(menuOwner.parent.pages.appPackage, 0).versionName;
            } catch (Exception ignored) {
            }
        }
        menuOwner.parent.pages.resultMessage = "";
        Pages.openPackage(menuOwner.parent.pages, menuOwner.parent.pages, menuOwner.parent.pages.appPackage);
    }
}
