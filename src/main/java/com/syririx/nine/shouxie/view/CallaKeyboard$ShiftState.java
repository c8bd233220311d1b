package com.syririx.nine.shouxie.view;

/**
 * ON and LOCKED both count as shifted. Only LOCKED sets Recognition.capsLock.
 */
public enum CallaKeyboard$ShiftState {
	SHIFT_OFF, SHIFT_ON, SHIFT_LOCKED
}
