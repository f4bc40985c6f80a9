/*
 * A BitmapSaveTask whose refreshPane step hands imageSlot to the host activity's
 * checkImageChanged.
 */
package com.solberel.stone.jean.poweredit;

class SaveAndCloseTask extends BitmapSaveTask {


	SaveAndCloseTask(PaneView pane) {
		super(pane);
	}


	/**
	 * The context must be a HostActivity, otherwise the cast throws.
	 */
	@Override
	void refreshPane() {
		((HostActivity) pane.getContext()).checkImageChanged(imageSlot);
	}


}
