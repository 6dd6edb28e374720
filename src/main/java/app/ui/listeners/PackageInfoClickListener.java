package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.Pages;
import com.multitasking.ifbrowser.Pages.OptionsMenu.FindOptionsTarget;

public class PackageInfoClickListener implements View.OnClickListener {
    private final FindOptionsTarget menuOwner;

    public PackageInfoClickListener(FindOptionsTarget menuOwner) {
        this.menuOwner = menuOwner;
    }

    @Override
    public void onClick(View view) {
        // Dismisses the open menu before opening the app page.
        if (menuOwner.owner.pages.menuPopup != null && menuOwner.owner.pages.menuPopup.isShowing()) {
            menuOwner.owner.pages.menuPopup.dismiss();
        }
        // The package name and version are looked up once and cached on pages. A failed lookup
        // leaves them unset, so the next click tries again.
        if (menuOwner.owner.pages.appPackageName == null || menuOwner.owner.pages.appPackageName.isEmpty()) {
            try {
                menuOwner.owner.pages.appPackageName = menuOwner.owner.pages.getPackageName();
                menuOwner.owner.pages.appVersionName = menuOwner.owner.pages.getPackageManager()
                        .getPackageInfo(menuOwner.owner.pages.appPackageName, 0).versionName;
            } catch (Exception ignored) {
            }
        }
        menuOwner.owner.pages.pendingMessage = "";
        Pages.openAppPage(menuOwner.owner.pages, menuOwner.owner.pages, menuOwner.owner.pages.appPackageName);
    }
}
