/*
 * Keyboard layout loaded from XML that tracks a three-state shift (off, on, locked) for its shift
 * key and can force every key to the shared key height. createKeyFromXml records the shift key
 * while the layout is parsed. updateShiftState picks the next state from the current state, the
 * length of CallaData.spannable and the view mode. applyShiftState then writes
 * Recognition.capsLock, the key's on flag and its icons. isShifted and setShifted read and write
 * this state when a shift key exists and defer to the base Keyboard otherwise.
 */
package com.syririx.nine.shouxie.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo;
import com.syririx.nine.shouxie.data.CallaData.ImeDataInfo.ViewMode;
import com.syririx.nine.shouxie.data.Recognition;

import java.util.List;

public class CallaKeyboard extends Keyboard {

    public enum ShiftState {
        SHIFT_OFF, SHIFT_ON, SHIFT_LOCKED
    }

    static class CallaKey extends Keyboard.Key {
        CallaKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }
    }

    private Context context;
    private Key shiftKey;
    private ShiftState shiftState = ShiftState.SHIFT_OFF;

    public CallaKeyboard(Context context, int layoutTemplateResId) {
        this(context, layoutTemplateResId, 0);
    }

    public CallaKeyboard(Context context, int layoutTemplateResId, int modeId) {
        super(context, layoutTemplateResId, modeId);
        this.context = context;
    }

    /**
     * This reaches the base constructor that builds keys from a character sequence; -1 columns
     * lets each row hold as many keys as fit, and the fourth argument lands in the base class's
     * horizontal padding parameter.
     */
    public CallaKeyboard(Context context, int defaultLayoutId, CharSequence modeName, int defaultKeyWidth) {
        super(context, defaultLayoutId, modeName, -1, defaultKeyWidth);
        this.context = context;
        List keys = getKeys();
        int keyCount = keys.size();
        // Both the keyboard's default key height and each parsed key's height are set to
        // CallaViewInfo.keyHeight, replacing whatever heights the layout gave.
        if (keyCount > 0) {
            int keyHeight = CallaViewInfo.keyHeight;
            setKeyHeight(keyHeight);
            int i = 0;
            do {
                if (i >= keyCount)
                    break;
                Key key = (Key) keys.get(i);

                key.height = keyHeight;
                i++;
            } while (true);
        }
    }

    /**
     * Does nothing without a shift key. From off with empty text it goes to on, or to locked in
     * the two English modes when shiftLocksInEnglish is set. From on with empty text it goes to
     * locked. On with text, or locked with empty text, goes to off. Off or locked while text
     * exists stays unchanged.
     */
    public final void updateShiftState() {
        if (shiftKey == null)
            return;
        if (shiftState == ShiftState.SHIFT_ON || CallaData.spannable.length() <= 0) {
            ShiftState state = ShiftState.SHIFT_OFF;
            if (shiftState == ShiftState.SHIFT_OFF) {
                ViewMode mode = ImeDataInfo.mode;
                if (mode == ViewMode.QWERTY_ENGLISH
                        || mode == ViewMode.NINE_ENGLISH) {
                    state = ImeDataInfo.shiftLocksInEnglish
                            ? ShiftState.SHIFT_LOCKED : ShiftState.SHIFT_ON;
                } else {
                    state = ShiftState.SHIFT_ON;
                }
            } else if (shiftState == ShiftState.SHIFT_ON && CallaData.spannable.length() == 0)
                state = ShiftState.SHIFT_LOCKED;
            applyShiftState(state);
        }
    }

    /**
     * Unlike updateShiftState this does not check for a shift key, so it needs a layout that
     * contained one.
     */
    public final void applyShiftState(ShiftState shiftState) {
        Recognition.capsLock = shiftState == ShiftState.SHIFT_LOCKED;
        this.shiftState = shiftState;
        if (this.shiftState == ShiftState.SHIFT_ON) {
            shiftKey.on = true;
            shiftKey.icon = context.getResources().getDrawable(R.drawable.ime_shift);
            shiftKey.iconPreview = context.getResources().getDrawable(R.drawable.ime_shift_preview);
        } else if (this.shiftState == ShiftState.SHIFT_LOCKED) {
            shiftKey.on = true;
            shiftKey.icon = context.getResources().getDrawable(R.drawable.ime_shift_locked);
            shiftKey.iconPreview = context.getResources().getDrawable(R.drawable.ime_shift_locked_preview);
        } else {
            shiftKey.on = false;
            shiftKey.icon = context.getResources().getDrawable(R.drawable.ime_shift);
            shiftKey.iconPreview = context.getResources().getDrawable(R.drawable.ime_shift_preview);
        }
        // The preview icon gets bounds at its intrinsic size so it draws at its natural size.
        shiftKey.iconPreview.setBounds(0, 0, shiftKey.iconPreview.getIntrinsicWidth(),
                shiftKey.iconPreview.getIntrinsicHeight());
        // This runs the overridden setShifted, which keeps the state just set: true leaves on or
        // locked alone, and false matches off.
        setShifted(shiftKey.on);
    }

    public final ShiftState getShiftState() {
        return shiftState;
    }

    @Override
    protected Key createKeyFromXml(Resources resources, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new CallaKey(resources, parent, x, y, parser);
        // The last shift key parsed becomes the shift key.
        if (key.codes[0] == KEYCODE_SHIFT)
            shiftKey = key;
        return key;
    }


    /**
     * Reported height is never less than one key height, even for an empty or short layout.
     */
    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height < CallaViewInfo.keyHeight)
            height = CallaViewInfo.keyHeight;
        return height;
    }

    @Override
    public boolean isShifted() {
        if (shiftKey != null)
            return shiftState != ShiftState.SHIFT_OFF;
        else
            return super.isShifted();
    }

    /**
     * True moves off to on but leaves locked as it is; false always clears to off. Returns true
     * whether or not anything changed.
     */
    @Override
    public boolean setShifted(boolean shifted) {
        if (shiftKey != null) {
            if (!shifted) {
                shiftState = ShiftState.SHIFT_OFF;
                shiftKey.on = false;
            } else {
                shiftKey.on = true;
                if (shiftState == ShiftState.SHIFT_OFF)
                    shiftState = ShiftState.SHIFT_ON;
            }
        } else {
            super.setShifted(shifted);
        }
        return true;
    }
}
