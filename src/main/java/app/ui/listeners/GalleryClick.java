package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.GallaryA;

/**
 * On-click listener for the gallery button. Triggers {@link GallaryA#refreshGallery(GallaryA)}.
 */
public class GalleryClick implements View.OnClickListener {
	
	private final GallaryA gallery;
	
	public GalleryClick(GallaryA gallery) {
		this.gallery = gallery;
	}
	
	@Override
	public void onClick(View v) {
		// The flag is set before refreshGallery runs and stays set if it throws.
		try {
			gallery.reloadRequested = true;
			GallaryA.refreshGallery(gallery);
		} catch (Exception e) {
			// ignore
		}
	}
}
