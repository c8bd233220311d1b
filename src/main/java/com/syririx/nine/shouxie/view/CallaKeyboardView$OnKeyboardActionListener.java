package com.syririx.nine.shouxie.view;

public interface CallaKeyboardView$OnKeyboardActionListener {

	void onStartTyping();

	void onPress(int primaryCode);

	void onTextCommit();

	/**
	 * Receives NOT_A_KEY right after onTextCommit when the released key has text.
	 */
	void onKey(int primaryCode);

	void onCancel();
}
