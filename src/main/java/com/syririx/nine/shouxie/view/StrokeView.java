package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;

import com.jalmetor.colorpen.HWColorPen;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.Recognition;

/**
 * Handwriting ink and stroke capture. Mode 1 is FullScreenPanel's popup over the whole screen: only
 * the part above the panel (less the candidate strip while strokeOffset reserves it) takes
 * strokes. Any other mode is a writing box that takes every touch as a stroke. Each point goes to
 * Recognition and to the pen library's ink; the pause of the delay_time setting after a stroke
 * recognises the strokes so far (message 1, StrokeHandler).
 */
public class StrokeView extends BaseStrokeView {
	private final Handler handler = new StrokeHandler(this);
	private final int mode;
	private boolean stroking;
	// height of the candidate strip kept free above the panel, 0 while no candidates show
	int strokeOffset;
	// y of the panel's top in this view
	int panelTop;
	// height of a words row, to move panel coordinates into the words view's candidate row
	int wordsRowHeight;

	public StrokeView(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		panelTop = mode == 1 ? this.height - (CallaViewInfo.keyHeight << 1) : this.height;
		wordsRowHeight = CallaViewInfo.keyboardHeight;
		refreshStrokes(this);
	}

	/**
	 * Takes the event as part of a stroke when it starts one in the writing area or continues
	 * one; anything else is left to the panel.
	 */
	final boolean isStrokeEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (y < 0 || y >= panelTop - strokeOffset)
				return false;
			// the next stroke of the same character: recognition waits for it
			handler.removeMessages(1);
			stroking = true;
			addPoint(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (stroking)
				addPoint(x, y);
			return stroking;
		case MotionEvent.ACTION_UP:
			if (!stroking)
				return false;
			addPoint(x, y);
			stroking = false;
			drawPoint(-1, -1);
			Recognition.addStrokePoint(-1, 0);
			handler.sendEmptyMessageDelayed(1, delayTime());
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isStrokeEvent(event);
	}

	private void addPoint(int x, int y) {
		Recognition.addStrokePoint(x, y);
		drawPoint(x, y);
	}

	private void drawPoint(int x, int y) {
		if (pixels == null)
			return;
		HWColorPen.drawLine(x, y, lineBuffer, pixels);
		int w = lineBuffer[2] - lineBuffer[0];
		int h = lineBuffer[3] - lineBuffer[1];
		if (w > 0 && h > 0) {
			bitmap.setPixels(pixels, lineBuffer[1] * width + lineBuffer[0], width, lineBuffer[0], lineBuffer[1], w, h);
			invalidate(lineBuffer[0], lineBuffer[1], lineBuffer[2], lineBuffer[3]);
		}
	}

	// delay_time holds tenths of a second, 1 to 10
	private static long delayTime() {
		try {
			return Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[11])) * 100L;
		} catch (Exception e) {
			return 500L;
		}
	}

	private static int penSetting(int index, int fallback) {
		try {
			return Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[index]));
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Erases the ink and sets the pen up again from the stroke settings.
	 */
	static void refreshStrokes(StrokeView view) {
		if (view.bitmap == null)
			return;
		view.bitmap.eraseColor(Color.TRANSPARENT);
		view.bitmap.getPixels(view.pixels, 0, view.width, 0, 0, view.width, view.height);
		HWColorPen.initializeEx(view.width, view.height, view.pixels);
		int color = penSetting(7, 0);
		// colour values above 14 are shifted by 85 for the pen library
		HWColorPen.setPen(1, penSetting(5, 0), color > 14 ? color + 85 : color, penSetting(6, 2) + 1, penSetting(8, 30));
	}

	final void redraw() {
		invalidate();
	}

	/**
	 * Drops the ink and the pending recognition; the points already given to Recognition stay
	 * until it recognises or resets.
	 */
	public final void clearStrokes() {
		handler.removeMessages(1);
		if (stroking) {
			stroking = false;
			drawPoint(-1, -1);
			Recognition.addStrokePoint(-1, 0);
		}
		refreshStrokes(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, paint);
	}
}
