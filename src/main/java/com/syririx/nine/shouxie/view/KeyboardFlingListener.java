/*
 * Classifies keyboard flings by running the checks in order, where the first match marks the fling
 * handled. Fast horizontal moves, fast upward moves and very fast moves are all consumed. Only a
 * mostly vertical downward fling also cancels the current key.
 */
package com.syririx.nine.shouxie.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class KeyboardFlingListener extends GestureDetector.SimpleOnGestureListener {

	private final static float MIN_SPEED_THRESHOLD = 800;
	private final static float MAX_ABS_SPEED_THRESHOLD = 500;
	private final static float MAX_CANCEL_SPEED_THRESHOLD = 200;
	
	private CallaKeyboardView keyboardView;
	
	KeyboardFlingListener(CallaKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		float absX = Math.abs(velocityX);
	    float absY = Math.abs(velocityY);
	    
	    if (velocityX > MAX_ABS_SPEED_THRESHOLD && absY < absX) {
	    	handled = true;
	    } else if (velocityX < -MAX_ABS_SPEED_THRESHOLD && absY < absX) {
	    	handled = true;
	    } else if (velocityY < -MAX_ABS_SPEED_THRESHOLD && absX < absY) {
	    	handled = true;
	    } else if (velocityY > MAX_ABS_SPEED_THRESHOLD && absX < MAX_CANCEL_SPEED_THRESHOLD) {
	    	handled = true;
	    	keyboardView.cancelKey();
	    } else if (absX > MIN_SPEED_THRESHOLD || absY > MIN_SPEED_THRESHOLD) {
	    	handled = true;
	    }
        
        return handled;
	}

}
