/*
 * Updates Recognition's text state from messages 35, 36 and 37, then runs prediction. Outside
 * English mode recentText keeps a short rolling context; in English mode the message text replaces
 * predictText.
 */
package com.syririx.nine.shouxie.data;

import android.os.Handler;
import android.os.Message;

/**
 * 识别处理
 */
final class RecognitionHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		int oldLength;
		if (!Recognition.englishMode)
			oldLength = Recognition.recentText.length();
		else
			oldLength = 0;
			
		switch (msg.what) {
			case 35:
				if (Recognition.englishMode) {
					// Nothing happens unless setting 25 has at least one bit of mask 0xfa0 set.
					if ((CallaData.settings.getAsInteger(CallaData.settingKeys[25])
							.intValue() & 0xfa0) == 0)
						return;
					Recognition.predictText = (String) msg.obj;
				}
				else {
					// If the last character is one byte in the default charset, the old context is
					// dropped before appending.
					if (oldLength > 0
							&& Recognition.recentText.substring(
									oldLength - 1, oldLength
									).getBytes().length == 1) {
						Recognition.recentText.setLength(0);
						oldLength = 0;
					}
					Recognition.recentText.append(msg.obj.toString());
					// Keeps the last three old characters; for example, oldLength 5 deletes
					// indices 0 and 1.
					if (oldLength >= 4)
						Recognition.recentText.delete(0, oldLength - 3);
				}
				Recognition.predict();
				break;
			case 36:
				if (Recognition.englishMode) {
					Recognition.predictText = (String) msg.obj;
				}
				else {
					// Replaces the last character instead of appending.
					if (oldLength > 0)
						Recognition.recentText.replace(
								oldLength - 1, oldLength, (String) msg.obj
								);
					else
						Recognition.recentText.append(msg.obj.toString());
				}
				Recognition.predict();
				break;
			// Clears all state and broadcasts 33 to registered handlers without predicting.
			case 37:
				Recognition.predictText = "";
				Recognition.recentText.setLength(0);
				Recognition.candidates.clear();
				CallaMsgHandler.broadcastEmptyMessage(33);
				break;
		}
	}

}
