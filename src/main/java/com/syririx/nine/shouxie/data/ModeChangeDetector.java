/*
 * Remembers the language, keyboardMode, fuzzy and inputMode last read from Recognition.pinyinAttr.
 * hasChanged returns true and stores the new values when any of them differs, so calling it again
 * right away returns false. reset puts -1 in all four.
 */
package com.syririx.nine.shouxie.data;

/**
 * 检测拼音属性是否改变
 */
final class ModeChangeDetector {

	public ModeChangeDetector() {
		reset();
	}

	public final void reset() {
		language = -1;
		keyboardMode = -1;
		fuzzy = -1;
		inputMode = -1;
	}

	public final boolean hasChanged() {
		if (Recognition.pinyinAttr != null
				&& Recognition.pinyinAttr.language == language
				&& Recognition.pinyinAttr.keyboardMode == keyboardMode
				&& Recognition.pinyinAttr.fuzzy == fuzzy
				&& Recognition.pinyinAttr.inputMode == inputMode)
			return false;

		language = Recognition.pinyinAttr.language;
		keyboardMode = Recognition.pinyinAttr.keyboardMode;
		fuzzy = Recognition.pinyinAttr.fuzzy;
		inputMode = Recognition.pinyinAttr.inputMode;

		return true;
	}

	private short inputMode;
	private short language;
	private short fuzzy;
	private short keyboardMode;

}
