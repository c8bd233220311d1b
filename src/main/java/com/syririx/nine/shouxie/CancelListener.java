/*
 * On a dialog button click, sets parseStopped, which ScanTask clears on start and SettingHandler
 * checks before showing dialogs or updating the dictionary.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

    CancelListener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.parseStopped = true;
    }
};
