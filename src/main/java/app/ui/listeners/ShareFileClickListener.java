/*
 * Shares the file at pages.playingPath as audio through the system chooser, filling in the package
 * name first if it is unset. The content URI comes from a FileProvider whose authority is built
 * from the package name and .provider. The read-permission flag lets the receiving app open the
 * file.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import app.util.AdsPrefsHelper;

import com.multitasking.ifbrowser.Pages;

import java.io.File;

public class ShareFileClickListener implements View.OnClickListener {

    public final Pages pages;

    public ShareFileClickListener(Pages p) {
        this.pages = p;
    }

    @Override
    public void onClick(View view) {
        if (pages.appPackage == null || pages.appPackage.isEmpty()) {
            pages.appPackage = pages.getPackageName();
        }
        Uri uri = FileProvider.getUriForFile(pages, AdsPrefsHelper.appendAndBuild(new StringBuilder(),
                        pages.appPackage, ".provider"),
                new File(pages.playingPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        pages.startActivityForResult(Intent.createChooser(intent, "File Sharing"), 6788);
    }
}
