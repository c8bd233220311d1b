/*
 * Handles the Back key for the file browser. Below the root (depth above zero), a key-down Back
 * moves to the parent directory and consumes the event.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private CallaSetting setting;

     BackKeyListener(CallaSetting settings) {
         setting = settings;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is acted on, so the matching key-up cannot climb a second level; at
        // depth 0 false lets the dialog handle Back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && setting.depth > 0 &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            CallaSetting.goToParentDirectory(setting);
            return true;
        }
        return false;
    }
};
