/*
 * Sets the shared cancelled flag that DictResultHandler checks before showing dialogs or uploading
 * words; each new DictImportThread resets it.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class CancelImportListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    CancelImportListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dictSetting.cancelled = true;
    }
}
