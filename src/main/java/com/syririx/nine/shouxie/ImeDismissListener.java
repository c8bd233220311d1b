/*
 * When a dialog is dismissed while the shared view mode is FULL_SCREEN, schedules the IME's
 * full-screen panel to be shown again; in every other mode dismissal does nothing.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

/********************************************************************************
 * <p>
 * ImeDismissListener
 * <p>
 * 消退事件应用监听器
 * </p>
 ********************************************************************************
 */
final class ImeDismissListener implements DialogInterface.OnDismissListener 
{
	// CallaIME 引用
	private CallaIME ime;
	
	ImeDismissListener(CallaIME ime)
	{
		this.ime = ime;
	}
	
	// 退出横屏全功能键盘
	@Override
	public final void onDismiss(DialogInterface dialog) 
	{
		// The mode is read when the dialog is dismissed, not when the listener is built, so a mode
		// change made while the dialog was open decides the outcome.
		if (ImeDataInfo.mode == ViewMode.FULL_SCREEN)
		{
			ime.fullScreenPanel.scheduleShow();
    	}	
	}
}
