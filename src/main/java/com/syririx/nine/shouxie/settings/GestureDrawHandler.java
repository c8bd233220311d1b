/*
 * Plays back a gesture stroke in the shower dialog, one point per message. Message 1 at
 * gestureIndex 0 builds a bitmap the size of the view, paints the view background into it and sets
 * up the pen library from settings 6 to 8. Each message 1 then draws to the current point, copies
 * only the dirty rectangle into the bitmap, invalidates that area and schedules the next step 3 ms
 * later. When the current pair's y is -1 it schedules message 2 after 200 ms instead, which
 * rewinds gestureIndex and closes the dialog. strokePoints, gestureIndex and the offsets are
 * static fields shared with StrokeKeyListener and GestureDismissListener.
 */
package com.syririx.nine.shouxie.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalmetor.colorpen.HWColorPen;
import com.syririx.nine.shouxie.data.CallaData;

final class GestureDrawHandler extends Handler {
    private GestureShower shower;
    
    GestureDrawHandler(GestureShower showerIn) {
        shower = showerIn;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // A null point array leaves nothing to play, so the dialog closes.
            if (GestureShower.strokePoints == null) {
                shower.dialog.dismiss();
                return;
            }
            if (GestureShower.gestureIndex == 0) {
                // Clears any queued step, so a restarted playback does not run two chains at once.
                shower.handler.removeMessages(1);
                int width = shower.gestureView.getWidth();
                int height = shower.gestureView.getHeight();
                // A view that has not been laid out has zero size, so the dialog closes instead of
                // creating an empty bitmap.
                if (width <= 0 || height <= 0) {
                    shower.dialog.dismiss();
                    return;
                }
                // The two returned values are added to every point's x and y below.
                final int[] offset = 
                    CallaData.computeOffset(GestureShower.strokePoints, width, height);
                GestureShower.offsetX = offset[0];
                GestureShower.offsetY = offset[1];
                // The bitmap and pixel buffer are reallocated only when the view size changed. The
                // old bitmap is recycled first to release its memory.
                if (shower.gestureBitmap == null ||
                    shower.gestureBitmap.getWidth() != width ||
                    shower.gestureBitmap.getHeight() != height) {
                    if (shower.gestureBitmap != null) {
                        shower.gestureBitmap.recycle();
                    }
                    shower.gestureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    shower.gesturePixels = new int[width*height];
                }
                Drawable background = shower.gestureView.getBackground();
                background.setBounds(0, 0, width, height);
                Canvas tempCanvas = new Canvas(shower.gestureBitmap);
                background.draw(tempCanvas);
                // The pen library draws into gesturePixels, so they start as a copy of the background.
                shower.gestureBitmap.getPixels(shower.gesturePixels, 0, width, 0, 0, width, height);
                shower.lastWidth = width;
                shower.lastHeight = height;
                // Each pen setting falls back to 0 when reading it throws. The width is passed one
                // higher, so a stored width of 0 draws at width 1.
                int penWidth = 0, penSat = 0, penColor = 0;
                try {
                    penWidth = CallaData.settings.getAsInteger(CallaData.settingKeys[6]);
                } catch (Exception ex) {}
                try {
                    penColor = CallaData.settings.getAsInteger(CallaData.settingKeys[7]);
                } catch (Exception ex) {}
                try {
                    penSat = CallaData.settings.getAsInteger(CallaData.settingKeys[8]);
                } catch (Exception ex) {}
                HWColorPen.initializeEx(shower.lastWidth, shower.lastHeight, shower.gesturePixels);
                // colour values above 14 are shifted by 85 for the pen library
                HWColorPen.setPen(1, 1, penColor>14?penColor+85:penColor, ++penWidth, penSat);
            }
            int x0, y0;
            // strokePoints holds x,y pairs. An x of -1 is passed as (-1, -1) with no offset added.
            if (GestureShower.strokePoints[GestureShower.gestureIndex] != -1) {
                x0 = GestureShower.strokePoints[GestureShower.gestureIndex] + GestureShower.offsetX;
                y0 = GestureShower.strokePoints[GestureShower.gestureIndex + 1] + GestureShower.offsetY;
            } else {
                x0 = y0 = -1;
            }
            // drawLine writes into gesturePixels and fills dirtyRect with the left, top, right and
            // bottom of the changed area.
            HWColorPen.drawLine(x0, y0, shower.dirtyRect, shower.gesturePixels);
            // The offset dirtyRect[1]*lastWidth + dirtyRect[0] starts the copy at the rectangle's
            // top-left pixel; e.g. width 100 and corner (10, 20) give 2010.
            shower.gestureBitmap.setPixels(shower.gesturePixels, 
                    shower.dirtyRect[1]*shower.lastWidth + shower.dirtyRect[0], 
                    shower.lastWidth, shower.dirtyRect[0], shower.dirtyRect[1], 
                    shower.dirtyRect[2]-shower.dirtyRect[0], shower.dirtyRect[3]-shower.dirtyRect[1]);
            shower.gestureView.invalidate(shower.dirtyRect[0], shower.dirtyRect[1], shower.dirtyRect[2], shower.dirtyRect[3]);
            if (GestureShower.strokePoints[GestureShower.gestureIndex + 1] == -1) {
                // The 200 ms pause leaves the finished stroke on screen before message 2 closes
                // the dialog.
                shower.handler.sendMessageDelayed(shower.handler.obtainMessage(2), 200);
            } else {
                // Advances by one x,y pair.
                ++GestureShower.gestureIndex;
                ++GestureShower.gestureIndex;
                shower.handler.sendMessageDelayed(shower.handler.obtainMessage(1), 3);
            }
            break;
        case 2:
            GestureShower.gestureIndex = 0;
            shower.dialog.dismiss();
            break;
        default:
            break;
        }
    }
}
