package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData;

final class ShowDictDialogListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    ShowDictDialogListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dialog 0 opens only when the storage is writable and the dictionaries are copied to it.
        // Otherwise dialog 8 opens.
        if (CallaData.isStorageWritable() && CallaData.restoreUserDicts()) {
            dictSetting.showDialog(0);
        } else {
            dictSetting.showDialog(8);
        }
    }
}
