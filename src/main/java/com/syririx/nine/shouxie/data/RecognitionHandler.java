package com.syririx.nine.shouxie.data;

import android.os.Handler;
import android.os.Message;

/**
 * 识别处理
 */
final class RecognitionHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		// Outside English mode this is the buffer length before the new text is added; in English
		// mode it is always 0.
		int last_letter_index;
		if (!Recognition.el)
			last_letter_index = Recognition.englishBuffer.length();
		else
			last_letter_index = 0;
			
		switch (msg.what) {
			case 35:
				if (Recognition.el) {
					// Prediction is skipped unless at least one of the bits in mask 0xfa0 of
					// setting 25 is set.
					if ((CallaData.settings.getAsInteger(CallaData.settingKeys[25])
							.intValue() & 0xfa0) == 0)
						return;
					Recognition.predictText = (String) msg.obj;
				}
				else {
					// If the previous last character is one byte long in the default charset, the
					// buffer is cleared before appending.
					if (last_letter_index > 0
							&& Recognition.englishBuffer.substring(
									last_letter_index - 1, last_letter_index
									).getBytes().length == 1) {
						Recognition.englishBuffer.setLength(0);
						last_letter_index = 0;
					}
					Recognition.englishBuffer.append(msg.obj.toString());
					// This trims the buffer to the last three old characters plus the new text.
					// For example, "abcde" with "f" appended becomes "cdef".
					if (last_letter_index >= 4)
						Recognition.englishBuffer.delete(0, last_letter_index - 3);
				}
				Recognition.predict();
				break;
			case 36:
				if (Recognition.el) {
					Recognition.predictText = (String) msg.obj;
				}
				else {
					// Replaces the last character with the new text; an empty buffer just gets it
					// appended.
					if (last_letter_index > 0)
						Recognition.englishBuffer.replace(
								last_letter_index - 1, last_letter_index, (String) msg.obj
								);
					else
						Recognition.englishBuffer.append(msg.obj.toString());
				}
				Recognition.predict();
				break;
			case 37:
				// Message 37 clears the prediction state and candidates, then tells every
				// registered handler with message 33.
				Recognition.predictText = "";
				Recognition.englishBuffer.setLength(0);
				Recognition.candidates.clear();
				CallaMsgHandler.broadcastEmptyMessage(33);
				break;
		}
	}

}
