/*
 * When the gesture dialog closes, drops any pending draw step (message 1) and rewinds the shared
 * gestureIndex, so the next playback starts from the first point.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class GestureDismissListener implements DialogInterface.OnDismissListener {
    private GestureShower shower;
    
    GestureDismissListener(GestureShower showerIn) {
        shower = showerIn;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        shower.handler.removeMessages(1);
        GestureShower.gestureIndex = 0;
    }
}
