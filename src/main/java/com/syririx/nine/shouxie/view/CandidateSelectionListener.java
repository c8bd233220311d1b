/*
 * Reacts to the candidate row of the words view. It toggles the row's scroll button as
 * scrollability changes and records the scrolled-to index in Recognition.selectIndex, which the
 * key listener later reads. A tap becomes broadcast messages that commit the chosen candidate.
 */
package com.syririx.nine.shouxie.view;

import android.view.KeyEvent;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;

/**
 * Handles selections in the second (candidate) row of the words view.
 */
final class CandidateSelectionListener implements HorizontalText.OnSelectedListener {
	
	private WordsView wordsView;
	
	CandidateSelectionListener(WordsView wordsView) {
		this.wordsView = wordsView;
	}
	
	@Override
	public final void onCanScrollChanged(boolean canScroll) {
		if (!canScroll) {
			wordsView.secondRowButton.setEnabled(false);
		} else {
			wordsView.secondRowButton.setEnabled(true);
		}
	}

	@Override
	public final void onScrolled(int position) {
		Recognition.selectIndex = position;
	}
	
	@Override
	public final void onSelected(int position) {
		// Positions at or past the end of Recognition.candidates are ignored. Full-screen and
		// magic-grid modes commit the candidate here, and other modes hand the position and text
		// to message 24.
		if (position < Recognition.candidates.size()) {
			if (ImeDataInfo.mode == ViewMode.FULL_SCREEN || ImeDataInfo.mode == ViewMode.MAGIC_GRID) {
				String candidate = (String) Recognition.candidates.get(position);
				String text = candidate;
				int delay = 0;
				// With English mode and the space option both on, a delete key goes out first and
				// the candidate plus a space follows 200 ms later, so "hi" is committed as "hi ".
				if (Recognition.englishMode && CallaData.englishSpaceEnabled) {
					CallaMsgHandler.broadcastMessage(11, KeyEvent.KEYCODE_DEL, 1, null);
					text = candidate + " ";
					delay = 200;
				}
				CallaMsgHandler.broadcastDelayed(text, delay);
				Recognition.recognizedText = null;
				CallaMsgHandler.broadcastEmptyMessage(20);
				CallaMsgHandler.broadcastObject(35, 
						(Recognition.englishMode ? Recognition.predictInput + candidate : candidate));
			} else {
				CallaMsgHandler.broadcastMessage(24, position, 0, Recognition.candidates.get(position));
			}
		}
	}
}
