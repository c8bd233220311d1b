/*
 * Keeps the first row's button enabled only while its text can scroll, and broadcasts each
 * selected position as message 39. Scroll moves are ignored.
 */
package com.syririx.nine.shouxie.view;

import com.syririx.nine.shouxie.data.CallaMsgHandler;

/**
 * Handles selections in the first row of the words view.
 */
final class WordsSelectionListener implements HorizontalText.OnSelectedListener {
	
	private WordsView wordsView;
	
	WordsSelectionListener(WordsView wordsView) {
		this.wordsView = wordsView;
	}

	@Override
	public void onCanScrollChanged(boolean canScroll) {
		if (!canScroll) {
			wordsView.firstRowButton.setEnabled(false);
		} else {
			wordsView.firstRowButton.setEnabled(true);
		}
	}

	@Override
	public final void onSelected(int position) {
		CallaMsgHandler.broadcastArgs(39, position);
	}

	@Override
	public void onScrolled(int position) {
	}
}
