/*
 * Shows a short text in a PopupWindow above the input view, sized to the text and clamped to the
 * screen, and hides it 2 seconds later through PopupHandler message 0. show shifts y for the
 * nine-key pinyin mode, while showAt passes y through unchanged; both then call showPopup.
 * showPopup skips a repeat of the same label at the same point, places the window by orientation
 * and view mode, and either moves a window that is already showing or opens a new one. dismiss
 * cancels the pending hide. release drops the view, context and state, so the popup must not be
 * shown or dismissed after it.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;

public class CallaPopup {

    private static final int[] LONG_PRESSABLE_STATE = {
            android.R.attr.state_long_pressable
    };

    private static final int[] EMPTY_STATE = new int[0];

    /**
     * Two key widths and two key heights, computed once when the class loads from CallaViewInfo's
     * values at that moment (80 by 80 with the defaults), so later metric updates do not change
     * them.
     */
    private static final int MIN_WIDTH = CallaViewInfo.keyWidth << 1;
    private static final int MIN_HEIGHT = CallaViewInfo.keyHeight << 1;

    private PopupWindow popupWindow;
    private TextView textView;
    private Context context;
    /**
     * Label and anchor of the last show, compared in showPopup to skip an identical request.
     */
    private PopupItem state;
    private Paint paint;
    private int edgeMargin;
    private Handler handler = new PopupHandler(this);

    /**
     * The last popup shown.
     */
    static final class PopupItem {
        Drawable icon;
        String label;
        int x;
        int y;

        PopupItem(CallaPopup popup) {
        }
    }

    /**
     * Message 0 hides the popup 2 s after its last show.
     */
    static final class PopupHandler extends Handler {
        private final CallaPopup popup;

        PopupHandler(CallaPopup popup) {
            this.popup = popup;
        }

        @Override
        public void handleMessage(Message msg) {
            // The null check keeps a hide message that arrives after release from dismissing with
            // a null state.
            if (msg.what == 0 && popup.state != null)
                popup.dismiss();
        }
    }


    public CallaPopup(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(0xff000000);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        paint = new Paint();
        popupWindow.setContentView(textView);
        popupWindow.setBackgroundDrawable(null);
        state = new PopupItem(this);
        // One sixteenth of the longer screen side; a 320 by 480 screen gives 30 pixels.
        edgeMargin = Math.max(CallaViewInfo.screenHeight,
                CallaViewInfo.screenWidth) >> 4;
    }

    /**
     * A null context or text returns at once, so every text that reaches the layout code below is
     * non-null.
     */
    private void showPopup(String s, int x, int y, boolean flagBackground) {
        if (context == null || s == null )
            return;
        CallaViewInfo.updateMetrics(context);
        // The same label at the same x and y as the last show returns without restarting the 2
        // second timer, so the earlier hide still fires on time.
        if ((state.icon == null || state.icon.equals(null))
                && state.x == x
                && state.y == y
                && (state.label == null ? s == null : state.label.equals(s)))
            return;
        state.icon = null;
        state.label = s;
        state.x = x;
        state.y = y;
        View view = ImeDataInfo.view;
        if (view == null || !view.isShown())
            return;
        // The pending hide is cancelled here so that the 2 second timer counts from this show.
        handler.removeMessages(0);
        if (!flagBackground)
            textView.setBackgroundResource(R.drawable.ime_popup_background);
        else
            textView.setBackgroundResource(R.drawable.ime_popup_background_flag);
        // Alpha 240 of 255 leaves the background slightly see-through.
        textView.getBackground().setAlpha(240);
        int padding = CallaViewInfo.sizeUnit;
        textView.setCompoundDrawables(null, null, null, null);
        int popupWidth;
        int popupHeight;

        if (s != null) {
            // setTextSize takes scaled units, so getTextSize is read back to get the pixel size
            // the measuring paint needs.
            float textSize = (float) CallaViewInfo.halfKeyHeight * 1.5F;
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(textSize);
            textSize = textView.getTextSize();
            paint.setTextSize(textSize);
            textView.setText(s);
            // popupHeight holds the text width until the height is computed from it below.
            popupHeight = (int) paint.measureText(s);
            // Width is the text width plus one key height, capped at screen width. For example,
            // with key height 40, screen width 320 and 500 px of text, the width 540 is capped to
            // 320, and the height is (500 / 280 + 1) = 2 lines times the text size, plus 40.
            popupWidth = CallaViewInfo.keyHeight + popupHeight;
            if (popupWidth > CallaViewInfo.screenWidth)
                popupWidth = CallaViewInfo.screenWidth;
            // one text line per screen width, plus a key height of margin
            popupHeight = (int) ((float) (popupHeight / (CallaViewInfo.screenWidth - CallaViewInfo.keyHeight) + 1) * textSize);
            popupHeight += CallaViewInfo.keyHeight;
        } else {
            textView.setText(null);
            popupHeight = popupWidth = -1;
        }
        textView.getBackground().setState(EMPTY_STATE);
        popupWidth = Math.max(popupWidth, MIN_WIDTH);
        popupHeight = Math.max(MIN_HEIGHT, popupHeight);
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight(popupHeight);
        // The popup is centred on x, then clamped into [0, screenWidth - popupWidth]; for example,
        // x 300 with width 80 on a 320 screen gives 260, which is clamped to 240.
        x -= popupWidth >> 1;
        if (x < 0)
            x = 0;
        if (x > CallaViewInfo.screenWidth - popupWidth)
            x = CallaViewInfo.screenWidth - popupWidth;
        // In landscape grid or nine-key pinyin mode the popup sits two key heights above y.
        // Otherwise y is offset by the screen height minus the view height, then raised one key
        // height. In landscape it is raised by edgeMargin more, or set to three key heights above
        // the original y in full-screen mode.
        if (CallaViewInfo.orientation != 0
                && (ImeDataInfo.mode == ViewMode.MAGIC_GRID
                || ImeDataInfo.mode == ViewMode.NINE_PINYIN))
            y -= CallaViewInfo.keyHeight << 1;
        else {
            int anchorY = y;
            y = (y - CallaViewInfo.screenHeight + view.getHeight()) - CallaViewInfo.keyHeight;
            if (CallaViewInfo.orientation != 0) {
                if (ImeDataInfo.mode != ViewMode.FULL_SCREEN)
                    y -= edgeMargin;
                else
                    y = anchorY - CallaViewInfo.keyHeight * 3;
            }
        }
        // A popup that is already showing is moved and resized in place instead of being opened
        // again.
        if (popupWindow.isShowing())
            popupWindow.update(x, y, popupWidth, popupHeight, true);
        else
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        handler.sendMessageDelayed(handler.obtainMessage(0), 2000L);


    }


    public final void release() {
        popupWindow.setContentView(null);
        textView = null;
        if (state.icon != null) {
            state.icon.setCallback(null);
            state.icon = null;
        }
        state.label = null;
        state = null;
        context = null;
    }

    /**
     * Only nine-key pinyin mode changes y: portrait adds half the keyboard height, and landscape
     * subtracts the full keyboard height.
     */
    public final void show(String s, int x, int y) {
        y = ImeDataInfo.mode == ViewMode.NINE_PINYIN ?
                (CallaViewInfo.orientation == 0 ? (CallaViewInfo.keyboardHeight >> 1) + y : y - CallaViewInfo.keyboardHeight) : y;
        showPopup(s, x, y, false);
    }

    public final void showAt(String s, int x, int y, boolean flagBackground) {
        showPopup(s, x, y, flagBackground);
    }

    /**
     * Clearing the label here lets the next show of the same text at the same point display again
     * instead of being skipped.
     */
    public final void dismiss() {
        handler.removeMessages(0);
        state.icon = null;
        state.label = null;
        if (popupWindow != null)
            popupWindow.dismiss();
    }

}
