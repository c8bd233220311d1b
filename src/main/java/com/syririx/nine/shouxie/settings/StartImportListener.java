/*
 * Opens dialog 12 and starts a new DictImportThread, whose constructor resets the cancelled flag.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class StartImportListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    StartImportListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is requested first, before any result from the thread can reach the handler.
        dictSetting.showDialog(12);
        (new DictImportThread(dictSetting)).start();
    }
}
