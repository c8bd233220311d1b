package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData;

final class ResetDictListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    ResetDictListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dictionaries are copied back from the package before the menu dialog 0 reopens.
        CallaData.copyUserDictsFromApk();
        dictSetting.showDialog(0);
    }
}
