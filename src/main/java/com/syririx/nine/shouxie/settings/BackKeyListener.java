/*
 * Lets the Back key climb one folder in the dictionary file browser instead of closing the dialog,
 * but only while the browser is below its top level (depth above zero).
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    private DictSetting dictSetting;
    
    BackKeyListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        // Only the key-down event acts, so one press climbs one level. Returning false lets the
        // dialog handle Back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && dictSetting.depth > 0 && 
                event.getAction() == KeyEvent.ACTION_DOWN) {
            dictSetting.browseParentDirectory();
            return true;
        }
        return false;
    }
}
