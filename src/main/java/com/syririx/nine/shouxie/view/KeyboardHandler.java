/*
 * Runs the keyboard view's delayed work on this handler's thread. Key preview, repeat and
 * long-press timing are driven by posting message codes here rather than by direct calls.
 */
package com.syririx.nine.shouxie.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class KeyboardHandler extends Handler {
	
		private CallaKeyboardView keyboardView;
	
		KeyboardHandler(CallaKeyboardView keyboardView) {
			this.keyboardView = keyboardView;
		}

		@Override
		public final void handleMessage(Message message) {
			// The codes show a preview, hide the label, repeat, long press and dismiss the popup.
			// Other codes are ignored.
			switch (message.what) {
			case CallaKeyboardView.MSG_SHOW_PREVIEW:
				keyboardView.showPreview(message.arg1);
				break;
			case CallaKeyboardView.MSG_REMOVE_PREVIEW:
				if (keyboardView.previewLabel != null) {
					keyboardView.previewLabel.setVisibility(View.INVISIBLE);
				}
				break;
			case CallaKeyboardView.MSG_REPEAT:
				// Repeat continues while handleRepeat returns true. Each round re-posts itself
				// after 50 ms and bumps the shared static pressCounter, so each later call sees a
				// count one higher.
				if (keyboardView.handleRepeat(CallaKeyboardView.pressCounter)) {
					Message msg = Message.obtain(this, CallaKeyboardView.MSG_REPEAT);
					CallaKeyboardView.pressCounter++; 
					sendMessageDelayed(msg, 50L);
				}
				break;
			case CallaKeyboardView.MSG_LONGPRESS:
				keyboardView.openPopupIfRequired();
				break;
			case CallaKeyboardView.MSG_DISMISS_PREVIEW:
				if (keyboardView.previewPopup != null) {
					keyboardView.previewPopup.dismiss();
				}
				break;
		}
	}
}
