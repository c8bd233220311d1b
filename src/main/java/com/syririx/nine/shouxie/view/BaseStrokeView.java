/*
 * Keeps an off-screen ARGB bitmap, a canvas drawing into it and a matching int pixel array, all
 * sized to the view, along with a paint, a pen color and a four-int line buffer for stroke
 * drawing. setSize allocates these buffers and then forces a measure so that onMeasure reports the
 * chosen size. Until a size above 1 is set in both directions, onMeasure takes its size from the
 * measure spec instead.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseStrokeView extends View {

    public int width = 1;
    public int height = 1;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public int penColor;
    public int[] lineBuffer;
    public int[] pixels;

    public BaseStrokeView(Context context) {
        super(context);
        lineBuffer = new int[4];
        paint = new Paint(Paint.DITHER_FLAG);
    }

    public BaseStrokeView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        lineBuffer = new int[4];
        paint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * A negative width or height falls back to that screen dimension from CallaViewInfo; for
     * example setSize(-1, 200) on a 320-wide screen gives a 320 by 200 bitmap.
     */
    public void setSize(int width, int height) {
        if (width < 0)
            this.width = CallaViewInfo.screenWidth;
        else
            this.width = width;
        if (height < 0)
            this.height = CallaViewInfo.screenHeight;
        else
            this.height = height;
        // The previous bitmap is recycled before it is replaced so its pixel memory is freed; the
        // canvas and pixel array below are rebuilt to match the new one.
        if (this.bitmap != null)
            this.bitmap.recycle();
        this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        // One int per bitmap pixel, row after row, width times height in all.
        this.pixels = new int[this.width * this.height];
        // Measuring with UNSPECIFIED specs runs onMeasure, which sees both fields above 1 and
        // reports them unchanged.
        this.measure(MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both fields start at 1, so before setSize runs the spec sizes are used and stored back
        // into width and height.
        if (width > 1 && height > 1)
            setMeasuredDimension(width, height);
        else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
