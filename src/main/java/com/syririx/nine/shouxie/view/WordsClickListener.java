/*
 * Tapping the first row's button broadcasts message 31 with -1; the stored words view is not used.
 */
package com.syririx.nine.shouxie.view;

import android.view.View;

import com.syririx.nine.shouxie.data.CallaMsgHandler;

final class WordsClickListener implements View.OnClickListener {
	
	private WordsView wordsView;
	
	WordsClickListener(WordsView wordsView) {
		this.wordsView = wordsView;
	}

	 @Override
	 public final void onClick(View v) {
		CallaMsgHandler.broadcastArgs(31, -1);
	 }
   
}
