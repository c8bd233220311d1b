package com.syririx.nine.shouxie.view;

import android.view.MotionEvent;
import android.view.View;

import com.syririx.nine.shouxie.data.CallaMsgHandler;

final class PanelTouchListener implements View.OnTouchListener {
	
	private FullScreenPanel panel;
	
	PanelTouchListener(FullScreenPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// Non-stroke touches are shifted up by panelTop. The broadcast copy is placed
		// wordsRowHeight lower than the dispatched event.
		if (!panel.strokeView.isStrokeEvent(event)) {
			float x = event.getX();
			float y = event.getY() - panel.strokeView.panelTop;
			
			panel.touchEvent = MotionEvent.obtain(event);	
			panel.touchEvent.setLocation(x, y + panel.strokeView.wordsRowHeight);
			// The copy is left to the message 410 handler, which dispatches it later.
			CallaMsgHandler.broadcastMessage(410, (int) x, ((int) y) + panel.strokeView.wordsRowHeight, panel.touchEvent);
			
			event.setLocation(x, y);
			panel.candidateView.dispatchTouchEvent(event);
			panel.keyboardView.dispatchTouchEvent(event);
		}
		return true;
		
	}
	
}
