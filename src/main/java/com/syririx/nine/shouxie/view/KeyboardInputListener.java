/*
 * Keyboard action listener that closes the popup when typing starts, on commit and on cancel, and
 * turns each key into a one-character string broadcast as message 21.
 */
package com.syririx.nine.shouxie.view;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaMsgHandler;

final class KeyboardInputListener implements CallaKeyboardView.OnKeyboardActionListener {

	private CallaKeyboardView keyboardView;
	
	KeyboardInputListener(CallaKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	@Override
	public final void onStartTyping() {
		keyboardView.dismissPopup();
	}

	@Override
	public final void onPress(int keyCode) {
		// Do nothing
	}

	@Override
	public final void onTextCommit() {
		keyboardView.dismissPopup();
	}

	@Override
	public final void onKey(int keyCode) {
		if (CallaData.spannable.length() > 0) {
			CallaMsgHandler.broadcastEmptyMessage(23);
		}
		
		// The key code is split into big-endian bytes, which Java's "utf-16" charset reads as one
		// character when there is no byte-order mark, so 0x0061 gives "a". Bits above 16 are
		// dropped, and an encoding failure sends nothing.
		keyboardView.keyCodeBuffer[0] = (byte) ((keyCode & 0xFF00) >> 8);
		keyboardView.keyCodeBuffer[1] = (byte) (keyCode & 0x00FF);
		try {
			CallaMsgHandler.broadcastObject(21, new String(keyboardView.keyCodeBuffer, "utf-16"));
		} catch (Exception ignore) {
		}
	}

	@Override
	public final void onCancel() {
		keyboardView.dismissPopup();
	}
}
