/*
 * Routes the choice from a two-item dialog: item 0 picks single-file import, resets the file
 * browser and opens dialog 13, and any other item opens dialog 11.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

final class DictChoiceListener implements DialogInterface.OnClickListener {
    private DictSetting dictSetting;
    
    DictChoiceListener(DictSetting dictSettingIn) {
        dictSetting = dictSettingIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // singleFile is read later by DictImportThread and DictResultHandler to choose the
            // single-file path.
            dictSetting.singleFile = true;
            dictSetting.resetFileBrowser();
            dictSetting.showDialog(13);
        } else {
            dictSetting.singleFile = false;
            dictSetting.showDialog(11);
        }
    }
}
