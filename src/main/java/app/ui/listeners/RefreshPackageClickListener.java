/*
 * Dismisses any open popup and fills in the app's package name and version if they are not yet
 * known. It then clears the result message and passes the package name to Pages.openPackage.
 */
package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;
import com.multitasking.ifbrowser.Pages;

public class RefreshPackageClickListener implements View.OnClickListener {

    public final FindOptionsTarget holder;

    public RefreshPackageClickListener(FindOptionsTarget h) {
        this.holder = h;
    }

    @Override
    public void onClick(View v) {
        if (holder.parent.pages.popupWindow != null && holder.parent.pages.popupWindow.isShowing()) {
            holder.parent.pages.popupWindow.dismiss();
        }
        if (holder.parent.pages.appPackage == null || holder.parent.pages.appPackage.isEmpty()) {
            // If getPackageInfo throws, appPackage may already be set while appVersion stays
            // unchanged. Both failures are ignored.
            try {
                holder.parent.pages.appPackage = holder.parent.pages.getPackageName();
                holder.parent.pages.appVersion = holder.parent.pages.getPackageManager().getPackageInfo(holder.parent.pages.appPackage, 0).versionName;
            } catch (Exception ignored) {
            }
        }
        holder.parent.pages.resultMessage = "";
        Pages.openPackage(holder.parent.pages, holder.parent.pages, holder.parent.pages.appPackage);
    }
}
