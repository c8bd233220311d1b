/*
 * Starts an import: opens dialog 12, closes the option dialog if one exists, then starts a new
 * DictImportThread, whose constructor also resets the cancelled flag.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class StartImportDismissListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    StartImportDismissListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dictSetting.showDialog(12);
        if (dictSetting.optionDialog != null) {
            dictSetting.optionDialog.dismiss();
        }
        (new DictImportThread(dictSetting)).start();
    }
}
