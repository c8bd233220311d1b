/*
 * Switches input mode from a dialog choice: it dismisses the dialog and closes panels. It then
 * either enters FULL_SCREEN with the current language index, or dismisses the dictionary dialog
 * and calls setMode(1). Both paths reload the keyboard, update hints and reload the recognizer.
 * The path is fixed by the constructor flag; the clicked index is ignored.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.Recognition;

/********************************************************************************
 * <p>
 * ModeSwitchClickListener
 * <p>
 * 按键输入模式切换监听器
 * </p>
 ********************************************************************************
 */
final class ModeSwitchClickListener implements DialogInterface.OnClickListener
{
	// CallaIME 引用
	private CallaIME ime;
	
	// 全屏触摸键盘
	private final boolean fullScreenMode;

	ModeSwitchClickListener(CallaIME ime, boolean full)
	{
		this.ime = ime;
		this.fullScreenMode = full;
	}

	// 模式切换
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{			
		dialog.dismiss();
		CallaIME.closePanels(ime);
		if (fullScreenMode)
    	{ 		
			ime.imeLanguage = ImeDataInfo.getLanguageIndex();
    		ImeDataInfo.mode = ViewMode.FULL_SCREEN;
    		ImeDataInfo.setFullScreen();
    	}
    	else
    	{
    		// Requires ime.dictionaryDialog to be non-null on this path, or the call throws.
    		ime.dictionaryDialog.dismiss();
    		ImeDataInfo.setMode(1);
		}
		
		ime.reloadKeyboard();		
		ime.updateHints();		
		Recognition.loadRecognizer();
	}
}
