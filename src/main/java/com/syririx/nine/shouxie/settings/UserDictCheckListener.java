package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData;

final class UserDictCheckListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    UserDictCheckListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // When the dictionaries cannot be copied back from the storage, dialog 5 opens instead of
        // dialog 0.
        if (!CallaData.copyDictsToStorage()) {
            dictSetting.showDialog(5);
        } else {
            dictSetting.showDialog(0);
        }
    }
}
