/*
 * Maps each key release on the IME keyboard to broadcast messages for the rest of the input
 * method. The result depends on the key code, the shared ViewMode in ImeDataInfo, whether
 * composing text is pending in CallaData.spannable, and the candidate list and selected index in
 * Recognition, several of which onKey also clears. Key codes that the switch does not fully handle
 * break out to a common tail that sends the raw code as message 11. onPress sends messages 28 and
 * 29 for positive codes only, and the remaining callbacks do nothing.
 */
package com.syririx.nine.shouxie.view;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.CallaMsgHandler;
import com.syririx.nine.shouxie.data.Recognition;

final class KeyboardKeyListener implements CallaKeyboardView.OnKeyboardActionListener {
	
	private CallaKeyboardView keyboardView;
	
	KeyboardKeyListener(CallaKeyboardView keyboardView) {
		this.keyboardView = keyboardView;
	}

	@Override
	public final void onStartTyping() {
		// Do nothing
	}
	
	@Override
	public final void onPress(int keyCode) {
		if (keyCode > 0) {
			CallaMsgHandler.broadcastEmptyMessage(28);
			CallaMsgHandler.broadcastEmptyMessage(29);
		}
	}

	@Override
	public final void onTextCommit() {
		// Do nothing
	}

	@Override
	public final void onKey(int keyCode) {
		
		// When the view's released flag is set, the key is ignored.
		if (keyboardView.released) {
			return;
		}
		
		// An out-of-range current key or NOT_A_KEY only dismisses the preview popup and sends
		// nothing.
		if (keyboardView.lastPressedKey < 0 || keyboardView.lastPressedKey > keyboardView.keys.length || keyCode == CallaKeyboardView.NOT_A_KEY) {
			keyboardView.previewPopup.dismiss();
		} else {

			// A case that returns has fully handled the key. A break falls to the tail after the
			// switch, which clears recognition state and sends the code as message 11.
			switch (keyCode) {

				case Keyboard.KEYCODE_CANCEL:
					CallaMsgHandler.broadcastEmptyMessage(50);
					return;
				
				// The next four cases form a fall-through chain, and each acts only when its
				// condition holds. For example, 16711742 with empty composing text passes through
				// all four and breaks to the tail.
				case 16711742:
					if (ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0) {
						// A valid selected index commits that candidate through message 24;
						// otherwise message 23 is sent instead.
						if (Recognition.selectIndex >= 0 && Recognition.selectIndex < Recognition.candidates.size()) {
							CallaMsgHandler.broadcastMessage(24, Recognition.selectIndex, 0, Recognition.candidates.get(Recognition.selectIndex));
							return;
						}
						CallaMsgHandler.broadcastEmptyMessage(23);
						return;
					}
					// falls through when not handled
					
				case 16711747:
					// Outside alphabetic modes, pending text swallows the key without sending any
					// message.
					if (CallaData.spannable.length() > 0) {
						if (ImeDataInfo.isAlphabetic()) {
							CallaMsgHandler.broadcastArgs(22, 8);
						}
						return;
					}
					// falls through when not handled
					
				case 16711746:
					if (ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR && CallaData.spannable.length() > 0) {
						CallaMsgHandler.clearPendingMessages();
						CallaMsgHandler.broadcastEmptyMessage(301);
						return;
					}
					// falls through when not handled
					
				case 16711741:
					if (ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0) {
						CallaMsgHandler.broadcastEmptyMessage(23);
						return;
					}
					break;
					
				case 16773123:
					CallaMsgHandler.broadcastEmptyMessage(37);
					CallaMsgHandler.broadcastEmptyMessage(112);
					return;
					
				case 16773124:
					CallaMsgHandler.broadcastEmptyMessage(37);
					CallaMsgHandler.broadcastEmptyMessage(113);
					return;
					
				case 16776960:
					CallaMsgHandler.broadcastEmptyMessage(37);
					if (ImeDataInfo.isAlphabetic()) {
						CallaMsgHandler.broadcastEmptyMessage(23);
					}
					CallaMsgHandler.broadcastEmptyMessage(101);
					return;
					
				case 16776961:
					CallaMsgHandler.broadcastEmptyMessage(37);
					CallaMsgHandler.broadcastEmptyMessage(100);
					return;
					
				case 16776962:
					CallaMsgHandler.broadcastEmptyMessage(37);
					CallaMsgHandler.broadcastEmptyMessage(102);
					return;
					
				case 16776965:
					CallaMsgHandler.broadcastEmptyMessage(37);
					if (ImeDataInfo.isAlphabetic()) {
						CallaMsgHandler.broadcastEmptyMessage(23);
					}
					CallaMsgHandler.broadcastEmptyMessage(110);
					return;
					
				case 16776966:
					if (ImeDataInfo.isAlphabetic()) {
						CallaMsgHandler.broadcastEmptyMessage(23);
					}
					CallaMsgHandler.broadcastEmptyMessage(200);
					CallaMsgHandler.broadcastEmptyMessage(37);
					return;
					
				case 16776967:
					// With no composing text, a fixed character is committed and the candidates
					// are cleared. Otherwise the key goes to composing input as message 22 with
					// argument 39.
					if (CallaData.spannable.length() <= 0) {
						CallaMsgHandler.broadcastObject(21, "\uff0c");
						CallaMsgHandler.broadcastEmptyMessage(37);
						Recognition.candidates.clear();
						return;
					}
					CallaMsgHandler.broadcastArgs(22, 39);
					return;
					
				case 16776968:
					// Before the label is handled, alphabetic mode with pending text commits the
					// selected candidate, or the first one when the index is out of range, and
					// then clears the composing text.
					Recognition.recognizedText = null;
					CallaMsgHandler.broadcastEmptyMessage(20);
					CallaMsgHandler.broadcastEmptyMessage(37);
					if (ImeDataInfo.isAlphabetic() && CallaData.spannable.length() > 0) {
						if (Recognition.candidates.size() > 0) {
							if (Recognition.selectIndex >= 0 && Recognition.selectIndex < Recognition.candidates.size()) {
								CallaMsgHandler.broadcastObject(21, Recognition.candidates.get(Recognition.selectIndex));
							} else {
								CallaMsgHandler.broadcastObject(21, Recognition.candidates.get(0));
							}
							Recognition.candidates.clear();
						}
						CallaData.spannable.clear();
					}
					String keyLabel = keyboardView.keys[keyboardView.lastPressedKey].label.toString();
					if (keyLabel.length() == 1) {
						CallaMsgHandler.broadcastObject(21, keyLabel);
					} else { 
						// A quick second press replaces the first character with the last one
						keyboardView.lastReleaseTime = System.currentTimeMillis();
						long delta = keyboardView.lastReleaseTime - keyboardView.lastPressTime; 
						// With label "abc", a press at 1000 ms commits "a" and stores
						// lastPressTime. A press at 1300 ms gives a delta of 300, so a delete is
						// sent and "c" follows 200 ms later. lastPressTime is set only on the slow
						// path.
						if (delta < 500) {
							CallaMsgHandler.broadcastMessage(11, KeyEvent.KEYCODE_DEL, 1, null);
							CallaMsgHandler.broadcastDelayed(keyLabel.substring((keyLabel.length() - 1), keyLabel.length()), 200);
							keyboardView.lastReleaseTime = -1;
						} else {
							keyboardView.lastPressTime = System.currentTimeMillis();
							CallaMsgHandler.broadcastObject(21, keyLabel.substring(0, 1));
						}	
					}
					return;
					
				case 16776969:
					if (CallaData.spannable.length() > 0) {
						CallaMsgHandler.broadcastEmptyMessage(23);
					}
					// Composing text is flushed with message 23 before nineEnglish flips, and
					// message 104 follows.
					ImeDataInfo.nineEnglish = !ImeDataInfo.nineEnglish;
					CallaMsgHandler.broadcastEmptyMessage(104);
					return;		
					
				case 16776970:
					CallaMsgHandler.broadcastArgs(31, 0);
					return;
				
				case 16776971:
					CallaMsgHandler.broadcastEmptyMessage(111);
					return;
				
				// 16776976 goes straight to the tail.
				case 16776976:
					break;
					
				case 16777214:
					CallaMsgHandler.broadcastEmptyMessage(34);
					return;
				
				case 16777215:
					CallaMsgHandler.broadcastEmptyMessage(37);
					CallaMsgHandler.broadcastEmptyMessage(40);
					return;
					
				default: {
					String commitText;

					// Every code other than the shift key builds commitText first.
					if (keyCode != Keyboard.KEYCODE_SHIFT) {
						
						// Multi-character keys are not committed here outside multi-tap
						if (!keyboardView.multiTapActive && ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR
								&& keyboardView.keys[keyboardView.lastPressedKey].label != null && keyboardView.keys[keyboardView.lastPressedKey].label.length() > 1) {
							return; 
						}
						// A labelled key outside multi-tap commits its label. The exception is
						// digit codes in NINE_NUMBER mode, which use the code itself. Any other
						// key has its code encoded as one UTF-16 character.
						if (keyboardView.keys[keyboardView.lastPressedKey].label != null && !keyboardView.multiTapActive) {
							if (ImeDataInfo.mode == ViewMode.NINE_NUMBER && keyCode >= '0' && keyCode <= '9') {
								keyboardView.keyCodeBuffer[0] = 0;
								keyboardView.keyCodeBuffer[1] = (byte) keyCode;
								commitText = null;
								try {
									commitText = new String(keyboardView.keyCodeBuffer, "utf-16");
								} catch (Exception ignore) {
								}
							} else {
								commitText = keyboardView.keys[keyboardView.lastPressedKey].label.toString();
							}
						} else {
							keyboardView.keyCodeBuffer[0] = (byte) ((keyCode & 0xFF00) >> 8);
							keyboardView.keyCodeBuffer[1] = (byte) (keyCode & 0x00FF);
							commitText = null;
							try {
								commitText = new String(keyboardView.keyCodeBuffer, "utf-16");
							} catch (Exception ignore) {
							}
						}

						if (keyboardView.isShifted() && (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH 
														|| ImeDataInfo.mode == ViewMode.NINE_ENGLISH
														|| ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR)) {
							commitText = commitText.toUpperCase();
							// Only the one-shot SHIFT_ON state drops after a character, and never
							// in NINE_MULTI_CHAR; other shift states stay on.
							if (keyboardView.keyboard.getShiftState() == CallaKeyboard.ShiftState.SHIFT_ON
									&& ImeDataInfo.mode != ViewMode.NINE_MULTI_CHAR) {
								keyboardView.setShifted(false);
							}
							if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH) {
								// keyCode follows the case change, so 'a' (97) becomes 'A' (65)
								// and later messages that carry keyCode get the uppercase code.
								keyCode = keyCode - 32;
							}
						}
						
						// In multi-tap the text goes out as message 300, and none of the commit
						// logic below runs.
						if (keyboardView.multiTapActive) {
							CallaMsgHandler.broadcastObject(300, commitText);
							return;
						}
					} else {
						// Shift key
						if (ImeDataInfo.mode == ViewMode.QWERTY_ENGLISH
								|| ImeDataInfo.mode == ViewMode.NINE_ENGLISH
								|| ImeDataInfo.mode == ViewMode.NINE_MULTI_CHAR) {
							// updateShiftState decides the new state and the view's shifted flag
							// follows it. In other modes shift commits nothing.
							keyboardView.keyboard.updateShiftState();
							if (keyboardView.keyboard.getShiftState() == CallaKeyboard.ShiftState.SHIFT_OFF) {
								keyboardView.setShifted(false);
								return;
							}
							keyboardView.setShifted(true);
							return;
						}
						// Shift in other modes leaves nothing to commit, so the method returns
						// without sending a message.
						commitText = null;
					}
				
					if (commitText != null) {
						Recognition.recognizedText = null;
						CallaMsgHandler.broadcastEmptyMessage(20);
						if (ImeDataInfo.isAlphabetic()) {
							// Alphabetic modes other than NINE_PINYIN and NINE_ENGLISH send every
							// key as composing input with message 22.
							if (ImeDataInfo.mode != ViewMode.NINE_PINYIN && ImeDataInfo.mode != ViewMode.NINE_ENGLISH) {
								CallaMsgHandler.broadcastArgs(22, keyCode);
								return;
							}
							// Key '1' ends composing. NINE_PINYIN sends message 22 with 39,
							// NINE_ENGLISH commits the first candidate plus the key text, and with
							// nothing pending the key text is committed alone.
							if (keyCode == '1') {
								if (CallaData.spannable.length() > 0) {
									if (ImeDataInfo.mode == ViewMode.NINE_PINYIN) {
										CallaMsgHandler.broadcastArgs(22, 39);
										return;
									}
									CallaMsgHandler.broadcastObject(21,
																	Recognition.candidates.size() > 0 ? (String) Recognition.candidates.get(0) + commitText : commitText);
									CallaData.spannable.clear();
									Recognition.candidates.clear();
									CallaMsgHandler.broadcastEmptyMessage(37);
									return;
								}
								CallaMsgHandler.broadcastEmptyMessage(37);
								CallaMsgHandler.broadcastObject(21, commitText);
								Recognition.candidates.clear();
								return;
							}
							// Digits 2 to 9 add to the composing input.
							if (keyCode > '1' && keyCode <= '9') {
								CallaMsgHandler.broadcastArgs(22, keyCode);
								return;
							}
							// Any other key commits the selected candidate, if its index is valid,
							// and then its own text 10 ms later so that it is sent after the
							// candidate.
							if (CallaData.spannable.length() > 0) {
								CallaData.spannable.clear();
								if (Recognition.selectIndex >= 0 && Recognition.selectIndex < Recognition.candidates.size()) {	
									CallaMsgHandler.broadcastObject(21, Recognition.candidates.get(Recognition.selectIndex));
								}
							} 
							CallaMsgHandler.broadcastEmptyMessage(37);
							Recognition.candidates.clear();
							CallaMsgHandler.broadcastDelayed(commitText, 10);
							return;
						}
						// Non-alphabetic modes commit the text directly.
						CallaMsgHandler.broadcastObject(21, commitText);
					}
					return;
				}
			}
			 
			// Common tail for codes that break from the switch: recognition state and candidates
			// are cleared, and the raw code is sent as message 11 with argument 1.
			Recognition.recognizedText = null;
			CallaMsgHandler.broadcastEmptyMessage(20);
			Recognition.candidates.clear();
			CallaMsgHandler.broadcastMessage(11, keyCode, 1, null); 
			CallaMsgHandler.broadcastEmptyMessage(37);
		}
	}

	@Override
	public final void onCancel() {
		// Do nothing
	}
}
