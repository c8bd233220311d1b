/*
 * Process-wide static screen and key metrics, plus a builder for pen preview icons. The static
 * block sets defaults for a 320 by 480 screen. updateMetrics re-reads the default display when
 * none is cached or its rotation has changed, and derives orientation, key sizes, keyboard height
 * and a size unit from it. Other views read these fields directly, so the values match the screen
 * only after some caller has run updateMetrics.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.jalmetor.colorpen.HWColorPen;

public class CallaViewInfo {
    public static int screenWidth;
    public static int screenHeight;
    private static int shortSide = 320;
    private static Display display;
    public static int keyWidth;
    public static int keyHeight;
    public static int keyboardHeight;
    public static int halfKeyHeight;
    // 0 = portrait, 1 = landscape, -1 = not measured yet
    public static int orientation;
    private static int lastOrientation;
    public static int sizeUnit;

    static {
        screenWidth = 320;
        screenHeight = 480;
        shortSide = 320;
        keyWidth = 40;
        keyHeight = 40;
        halfKeyHeight = 48;
        orientation = -1;
        lastOrientation = -1;
        sizeUnit = 10;
    }

    /**
     * Builds an icon half the screen wide and 40 pixels high: a white rounded rectangle with one
     * HWColorPen stroke drawn across it at y 20, from x 12 to width minus 12. With mode above 0
     * the value goes in as the third pen argument, and values above 14 are raised by 85 (15
     * becomes 100); otherwise value plus 1 goes in as the fourth. Synchronization on the class
     * makes concurrent calls run the initialize, setPen and draw sequence one at a time.
     */
    public static synchronized Drawable createPenIcon(Context context, int mode, int value) {
        updateMetrics(context);
        int width = screenWidth >> 1;
        int height = 40;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, (float) width, (float) height), 5f, 5f, paint);

        int[] initPoint = new int[4];
        int[] pixels = new int[width * height];

        // The pixels are read after the rectangle is drawn, so the pen draws into a buffer that
        // already holds it; setPixels then copies the result back.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        HWColorPen.initializeEx(width, height, pixels);
        if (mode > 0) {
            HWColorPen.setPen(1, 1, value > 14 ? value + 85 : value, 5, 30);
        } else {
            HWColorPen.setPen(1, 1, 6, value + 1, 30);
        }
        HWColorPen.drawLine(12, 20, initPoint, pixels);
        HWColorPen.drawLine(width - 12, 20, initPoint, pixels);
        HWColorPen.drawLine(-1, -1, initPoint, pixels);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return new BitmapDrawable(bitmap);
    }

    public static void updateMetrics(Context context) {
        // The display is fetched on the first call and again whenever the rotation index differs
        // from the last one seen; otherwise the cached values stay.
        if (display == null || lastOrientation != display.getOrientation()) {
            display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            // A square screen counts as portrait, since height equal to width gives 0.
            orientation = screenHeight >= screenWidth ? 0 : 1;
            lastOrientation = display.getOrientation();
            shortSide = Math.min(screenWidth, screenHeight);
            // Portrait 320 by 480 gives keyWidth 40, keyHeight 43, keyboardHeight 43,
            // halfKeyHeight 21 and sizeUnit 12; landscape 480 by 320 gives keyWidth 40 and
            // keyHeight 40.
            if (orientation == 0) {
                keyWidth = screenWidth / 8;
                keyHeight = screenHeight / 11;
                keyboardHeight = screenHeight / 11;
            } else {
                keyWidth = screenWidth / 12;
                keyHeight = screenHeight / 8;
                keyboardHeight = keyHeight;
            }
            halfKeyHeight = keyHeight >> 1;
            sizeUnit = Math.max(screenWidth, screenHeight) / 40;
        }
    }
}
