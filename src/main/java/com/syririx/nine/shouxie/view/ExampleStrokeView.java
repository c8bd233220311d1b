package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalmetor.colorpen.HWColorPen;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.StrokeData;
import com.syririx.nine.shouxie.data.StrokeData.StrokeType;

/**
 * the drawing view that shows an example stroke.
 */

public class ExampleStrokeView extends BaseStrokeView {
	private RectF bounds;
	private int cornerRadius;
	private Paint backgroundPaint;

	public ExampleStrokeView(Context context) {
		super(context);		
		penColor = Color.WHITE;

		setSize(160, 160);
		bounds = new RectF(0, 0, 160, 160);
		// The radius is one sixteenth of the 160-pixel side, with a floor of 5: 160 >> 4 gives 10.
		cornerRadius = Math.max(Math.max(160, 160) >> 4, 5);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(penColor);
	}

	// test the draw of stroke
	public final void drawStrokeExample() {
		if (canvas != null) {
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
			// The pixel buffer is copied after the rounded background is painted, so pen lines
			// land on top of it.
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			invalidate();
		}
		short[] strokes = StrokeData.pointsFor(StrokeType.DRATON);
		if (strokes != null) {
			int[] offset = CallaData.computeOffset(strokes, width, height);
			for (int p = 0; p < strokes.length; p += 2) {
				// A -1,-1 pair ends the example and writes the pixels back. If no such pair
				// appears, the bitmap never receives the drawn lines.
				if (strokes[p] == -1 && strokes[p + 1] == -1) {
					// the stroke has finished
					bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
					invalidate();
					return;
				}
				// A lone -1 x forwards -1,-1 to the pen. Every other point is shifted by the
				// offsets from computeOffset.
				if (strokes[p] == -1) {
					HWColorPen.drawLine(-1, -1, lineBuffer, pixels);
				} else {
					HWColorPen.drawLine(strokes[p] + offset[0], strokes[p + 1]
							+ offset[1], lineBuffer, pixels);
				}
			}
		}

	}

	/**
	 * Called on view's redraw
	 * 
	 * @param canvas
	 *            the view's canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

}
