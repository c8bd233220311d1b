/*
 * Places the panel's popup window relative to the panel's visible area, polling until that area
 * has height. If the popup is missing or the panel is not shown, queued polls are dropped instead.
 */
package com.syririx.nine.shouxie.view;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

final class PanelPositionHandler extends Handler {
	
	private FullScreenPanel panel;
	
	PanelPositionHandler(FullScreenPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handleMessage(Message message) {
		
       panel.getGlobalVisibleRect(panel.visibleRect);
       
       if (panel.popupWindow != null && panel.isShown()) {
			if (panel.visibleRect.height() <= 0) {
	    	   // An empty visible rect is retried every 10 ms until it gains height.
	    	   sendMessageDelayed(panel.handler.obtainMessage(0), 10);
	        } else {
	    	   // The y offset is visibleRect.bottom minus the screen height, so a bottom of 1700
	    	   // on a 1920 screen gives -220.
	    	   panel.popupWindow.showAtLocation(panel, Gravity.NO_GRAVITY, 0, panel.visibleRect.bottom - CallaViewInfo.screenHeight);
	        }
       } else {
 		   removeMessages(0);
       }
	}
}
