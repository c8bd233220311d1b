package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syririx.nine.shouxie.data.Recognition;

import java.util.Stack;

/**
 * The paged list of all candidates: in full mode the cover view's page of Recognition.candidates
 * (or of the pinyin candidates for a negative selection), in compact mode the landscape nine-key
 * words column. A fling pages on or back; a tap is left to FullScreenPredictionView.
 */
public class WordsContainer extends FullScreenPredictionView {
	private final GestureDetector detector;
	private final Stack<Integer> pageStarts = new Stack<Integer>();
	private int selectedIndex;
	private boolean compact;
	private int start;
	private int drawn;

	public WordsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// compact pages up and down only; full mode takes the stronger axis
				float velocity = compact || Math.abs(velocityY) >= Math.abs(velocityX) ? velocityY : velocityX;
				if (velocity < 0)
					nextPage();
				else
					previousPage();
				return true;
			}
		});
	}

	public final void show(int selectedIndex, boolean compact) {
		refresh(selectedIndex, compact);
		setVisibility(VISIBLE);
	}

	public final void refresh(int selectedIndex, boolean compact) {
		this.selectedIndex = selectedIndex;
		this.compact = compact;
		// sizes given here: the cover is shown before it is attached and measured
		if (compact)
			setGestureDetector(detector, CallaViewInfo.screenWidth / 5, CallaViewInfo.keyHeight * 4);
		else
			setGestureDetector(detector, CallaViewInfo.screenWidth,
					CallaViewInfo.screenHeight - CallaViewInfo.keyHeight / 5 * 6);
		pageStarts.clear();
		start = 0;
		drawn = showCandidates(start, selectedIndex, compact);
	}

	private void nextPage() {
		int count = (selectedIndex < 0 || compact ? Recognition.pinyinCandidates : Recognition.candidates).size();
		if (drawn > 0 && start + drawn < count) {
			pageStarts.push(start);
			start += drawn;
			drawn = showCandidates(start, selectedIndex, compact);
		}
	}

	private void previousPage() {
		if (!pageStarts.isEmpty()) {
			start = pageStarts.pop();
			drawn = showCandidates(start, selectedIndex, compact);
		}
	}
}
