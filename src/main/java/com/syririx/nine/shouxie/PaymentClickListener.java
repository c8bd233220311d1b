/*
 * Handles a dialog's recharge button by dismissing the dialog and hiding the IME. It then starts
 * the Payment activity in a new task, as required when starting an activity from a context that is
 * not an activity.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;
import android.content.Intent;

import com.syririx.nine.shouxie.settings.Payment;

/********************************************************************************
 * <p>
 * PaymentClickListener
 * <p>
 * 充值按钮监听器
 * </p>
 ********************************************************************************
 */
final class PaymentClickListener implements DialogInterface.OnClickListener
{
	// CallaIME 引用
	private CallaIME ime;
	
	PaymentClickListener(CallaIME ime)
	{
		this.ime = ime;
	}

	// 充值
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		paramDialogInterface.dismiss();			
		ime.requestHideSelf(0);
		Intent localIntent = new Intent(ime, Payment.class);
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ime.startActivity(localIntent);
	}
}
