/*
 * Dismisses the dialog and posts empty message 40 to the IME's handler, so that handler does the
 * reset work after the click returns.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class ResetClickListener implements android.content.DialogInterface.OnClickListener {
	private CallaIME ime;
	
	ResetClickListener(CallaIME ime) {
		this.ime = ime;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ime.handler.sendEmptyMessage(40);
	}
}
