/*
 * When the panel's popup is dismissed while the panel is still shown and not marked hidden,
 * message 0 is posted to the panel's handler.
 */
package com.syririx.nine.shouxie.view;

import android.widget.PopupWindow;

final class PanelDismissListener implements PopupWindow.OnDismissListener {
	
	private FullScreenPanel panel;
	
	PanelDismissListener(FullScreenPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onDismiss() {
		if (!panel.hidden && panel.isShown()) {
			panel.handler.sendMessage(panel.handler.obtainMessage(0));
		}
	}
}
