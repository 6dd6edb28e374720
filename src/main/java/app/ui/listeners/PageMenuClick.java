package app.ui.listeners;

import android.view.View;

import com.multitasking.ifbrowser.FindOptionsTarget;

/**
 * On‑click listener for the menu items inside the options popup window.
 * Dismisses the popup and forwards the action to {@link FindOptionsTarget#onMenuItem}.
 */
public class PageMenuClick implements View.OnClickListener {
	
	private final FindOptionsTarget owner;
	private final int index;
	
	public PageMenuClick(FindOptionsTarget owner, int index) {
		this.owner = owner;
		this.index = index;
	}
	
	/**
	 * The action runs even when there is no popup to close; index is passed on unchanged.
	 */
	@Override
	public void onClick(View v) {
		if (owner.parent.pages.optionsPopup != null) {
			if (owner.parent.pages.optionsPopup.isShowing()) {
				owner.parent.pages.optionsPopup.dismiss();
			}
		}
		owner.onMenuItem(index, v);
	}
}
