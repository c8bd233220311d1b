/*
 * Drives the text row's stepped scroll. Message -1 moves the children by 30 and message 1 by -30,
 * and each re-posts itself every 15 ms while its stop condition fails. Once the loop ends,
 * correctScrollOffset settles the final offset.
 */
package com.syririx.nine.shouxie.view;

import android.os.Handler;
import android.os.Message;

final class HorizontalScrollHandler extends Handler {

	private HorizontalText text;
	
	HorizontalScrollHandler(HorizontalText text) {
		this.text = text;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case -1:
				HorizontalText.settleScroll(text);
				// A negative scrollEndPosition ends the forward loop at once.
				if (text.scrollEndPosition >= 0 && text.firstPosition > 0 && text.lastPosition > text.scrollEndPosition) {
					text.scrollChildren(30);
					// Keep scrolling until the end position is reached
					sendEmptyMessageDelayed(-1, 15L);
				} else {
					text.correctScrollOffset();
				}
				break;
			case 1:
				if (text.firstPosition < text.scrollStartPosition
						&& text.scrollStartPosition < text.itemCount
						&& text.firstPosition < text.itemCount) {
					text.scrollChildren(-30);
					// Keep scrolling until the start position is reached
					sendEmptyMessageDelayed(1, 15L);
				} else {
					text.correctScrollOffset();
				}
				break;
		}
	}
}
