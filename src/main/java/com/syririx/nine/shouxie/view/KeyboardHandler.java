package com.syririx.nine.shouxie.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class KeyboardHandler extends Handler {
	
		private CallaKeyboardView keyboard;
	
		KeyboardHandler(CallaKeyboardView keyboard) {
			this.keyboard = keyboard;
		}

		@Override
		public final void handleMessage(Message message) {
			// Codes 1 to 5 show a preview, hide the label, repeat, long press and dismiss the
			// popup. Other codes are ignored.
			switch (message.what) {
			case 1:
				keyboard.showPreview(message.arg1);
				break;
			case 2:
				if (keyboard.previewLabel != null) {
					// INVISIBLE keeps the label's layout space.
					keyboard.previewLabel.setVisibility(View.INVISIBLE);
				}
				break;
			case 3:
				// Repeats every 50 ms while handleRepeat allows, counting in pressCounter.
				if (keyboard.handleRepeat(CallaKeyboardView.pressCounter)) {
					Message msg = Message.obtain(this, 3);
					CallaKeyboardView.pressCounter++; 
					sendMessageDelayed(msg, 50L);
				}
				break;
			case 4:
				keyboard.openPopupIfRequired();
				break;
			case 5:
				if (keyboard.previewPopup != null) {
					keyboard.previewPopup.dismiss();
				}
				break;
		}
	}
}
