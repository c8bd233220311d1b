/*
 * Handles touches on the second row's button. Down and move redraw the words view, up broadcasts
 * message 31 with 0, and every event is consumed by returning true.
 */
package com.syririx.nine.shouxie.view;

import android.view.MotionEvent;
import android.view.View;

import com.syririx.nine.shouxie.data.CallaMsgHandler;

final class WordsTouchListener implements View.OnTouchListener {
	
	private WordsView wordsView;
	
	WordsTouchListener(WordsView wordsView) {
		this.wordsView = wordsView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				wordsView.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				CallaMsgHandler.broadcastArgs(31, 0);
				break;
		}
		return true;
	}
   
}
