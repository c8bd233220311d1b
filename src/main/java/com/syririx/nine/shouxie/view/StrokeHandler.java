/*
 * On message 1 it refreshes the stroke view's strokes, redraws it and then starts recognition, so
 * recognition runs after the view has been updated with the latest strokes.
 */
package com.syririx.nine.shouxie.view;

import android.os.Handler;
import android.os.Message;

import com.syririx.nine.shouxie.data.Recognition;

final class StrokeHandler extends Handler {
	private StrokeView strokeView;
	
	StrokeHandler(StrokeView strokeView) {
		this.strokeView = strokeView;
	}
	
	@Override
	public final void handleMessage(Message message) {

		switch (message.what) {
	
			case 1:
				StrokeView.refreshStrokes(strokeView);
				strokeView.redraw();
				Recognition.recognize();
				break;		
				
		 }
	}
}
