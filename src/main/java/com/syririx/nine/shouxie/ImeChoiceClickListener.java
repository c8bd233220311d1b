/*
 * Handles a tap in the input-method choice dialog. Tapping the current item only dismisses it, and
 * any other choice switches the mode and reloads the keyboard.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;

final class ImeChoiceClickListener implements android.content.DialogInterface.OnClickListener {
	private CallaIME ime;
	private final int selectedItem;
	
	ImeChoiceClickListener(CallaIME ime, int selectedItem) {
		this.ime = ime;
		this.selectedItem = selectedItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which != selectedItem) {
			// Item 1 with imeLanguage 4 shows a prompt instead and leaves this dialog open.
			// Otherwise the mode is set before changeIme and reloadKeyboard run.
			if (which == 1 && ime.imeLanguage == 4) {
				ime.showPromptDialog(false);
			} else {
				dialog.dismiss();
				ImeDataInfo.setMode(which);
				ime.changeIme();
				ime.reloadKeyboard();
			}
		} else {
			dialog.dismiss();
		}
	}
}
