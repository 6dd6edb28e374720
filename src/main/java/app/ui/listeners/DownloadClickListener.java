/*
 * Handles the confirm button of the page options popup. It closes the popup, then, if a non-empty
 * link is selected and storage permission is granted, it picks a save folder, builds a file name
 * and hands the link to Pages.startDownload. Being offline, or any exception, is reported through
 * an error alert.
 */
package app.ui.listeners;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.multitasking.ifbrowser.MainActivity;
import com.multitasking.ifbrowser.Pages;

import java.io.File;

/**
 * Listener for download confirmation in the page options popup.
 * Starts downloading the selected link into the download folder.
 */
public class DownloadClickListener implements View.OnClickListener {
	
	private final Pages pages;
	
	public DownloadClickListener(Pages pages) {
		this.pages = pages;
	}
	
	@Override
	public void onClick(View v) {
		// The popup is dismissed first, so it closes even when no link is selected or nothing is
		// downloaded.
		pages.optionsPopup.dismiss();
		if (pages.selectedLinkUrl != null && !pages.selectedLinkUrl.isEmpty()) {
			final String fileUrl = pages.selectedLinkUrl;
			if (pages.hasStoragePermission()) {
				try {
					// An empty folder setting falls back to an Ifbrowser folder under external
					// storage, which is created if missing.
					if (pages.downloadDir.isEmpty()) {
						pages.downloadDir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
						File newdir = new File(pages.downloadDir);
						if (!newdir.exists()) {
							newdir.mkdir();
						}
					}
					File newFileorDir = new File(pages.downloadDir);
					// If the folder still does not exist, the click ends without any message.
					if (newFileorDir.exists()) {
						String newfileName = MainActivity.fileNameFromUrl(fileUrl, pages);
						String fileSaveUrl = "file://" + pages.downloadDir + newfileName;
						if (pages.isOnline()) {
							Uri fileUri = Uri.parse(fileUrl);
							DownloadManager.Request request = new DownloadManager.Request(fileUri);
							request.allowScanningByMediaScanner();
							request.setDestinationUri(Uri.parse(fileSaveUrl));
							// Progress state is reset before startDownload, so the download starts
							// at zero and not marked as stopped.
							pages.lastDownloadDir = pages.downloadDir;
							pages.downloadStopped = false;
							pages.downloadProgress = 0;
							pages.startDownload(fileUrl, newfileName, pages.lastDownloadDir);
						} else {
							MainActivity.showErrorAlert(pages, 2, 4, "ERR_INTERNET_DISCONNECTED", pages.errorTitle);
						}
					}
				} catch (Exception e) {
					MainActivity.showErrorAlert(pages, 2, 4, String.valueOf(e), pages.errorTitle);
				}
			}
		}
	}
}
