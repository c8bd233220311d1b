/*
 * Marks a view click in shared CallaData state and broadcasts message 33, which ImeMessageHandler
 * handles by finishing composition.
 */
package com.syririx.nine.shouxie;

import android.view.View;

import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaMsgHandler;

/********************************************************************************
 * <p>
 * ImeClickListener
 * <p>
 * 点击事件应用监听器
 * </p>
 ********************************************************************************
 */
final class ImeClickListener implements View.OnClickListener
{
	// CallaIME 引用
	private CallaIME ime;
	
	ImeClickListener(CallaIME ime)
	{
		this.ime = ime;
	}

	// 标记已点击并结束组字
	@Override
	public final void onClick(View view)
	{
		// The flag is set before the broadcast, so anything reacting to message 33 already sees
		// the click recorded.
		CallaData.viewClicked = true;
		CallaMsgHandler.broadcastEmptyMessage(33);
	}
}
