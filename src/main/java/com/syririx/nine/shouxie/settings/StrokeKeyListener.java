/*
 * Starts playback of a sample gesture when one of nine stroke buttons is clicked. The button id
 * picks a StrokeType. The dialog takes its title from gestureShowerValues and opens, and the
 * shared gestureIndex and strokePoints are reset to that type's points. Message 1 is then sent to
 * GestureDrawHandler, which draws the stroke step by step.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.data.StrokeData;
import com.syririx.nine.shouxie.data.StrokeData.StrokeType;

final class StrokeKeyListener implements View.OnClickListener {
    private GestureShower shower;
    
    StrokeKeyListener(GestureShower showerIn) {
        shower = showerIn;
    }
    
    @Override
    public final void onClick(View v) {
        StrokeType strokeType;
        switch (v.getId()) {
        case R.id.gesture_shower_stroke_enter:
            strokeType = StrokeType.ENTER;
            break;
        case R.id.gesture_shower_stroke_tab:
            strokeType = StrokeType.TAB;
            break;
        case R.id.gesture_shower_stroke_space:
            strokeType = StrokeType.SPACE;
            break;
        case R.id.gesture_shower_stroke_backspace:
            strokeType = StrokeType.BACKSPACE;
            break;
        case R.id.gesture_shower_stroke_copy:
            strokeType = StrokeType.COPY;
            break;
        case R.id.gesture_shower_stroke_cut:
            strokeType = StrokeType.CUT;
            break;
        case R.id.gesture_shower_stroke_paste:
            strokeType = StrokeType.PASTE;
            break;
        case R.id.gesture_shower_stroke_select_all:
            strokeType = StrokeType.SELECTALL;
            break;
        case R.id.gesture_shower_stroke_undo:
            strokeType = StrokeType.UNDO;
            break;
        default:
            // Clicks from any other view are ignored.
            return;
        }
        // Titles are read from gestureKeys at the enum ordinal plus 2, so reordering StrokeType
        // changes which title each key shows.
        shower.dialog.setTitle(CallaData.gestureShowerValues.getAsString(GestureShower.gestureKeys[2 + strokeType.ordinal()]));
        shower.dialog.show();
        // Index and points are set before message 1 is sent, because the handler reads them from
        // index 0 when it handles that message.
        GestureShower.gestureIndex = 0;
        GestureShower.strokePoints = StrokeData.pointsFor(strokeType);
        shower.handler.sendMessage(shower.handler.obtainMessage(1));
    }
}
