/*
 * Opens dialog 10 on the dictionary setting screen whenever a button it is attached to is clicked.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class ShowImportOptionListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    ShowImportOptionListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dictSetting.showDialog(10);
    }
}
