/*
 * Starts a dictionary scan: shows dialog 12, dismisses the file dialog if there is one, then runs
 * a new ScanTask thread that reports through the setting's handler.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class StartScanListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

    StartScanListener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.showDialog(12);
        if (setting.fileDialog != null) {
            setting.fileDialog.dismiss();
        }
        new ScanTask(setting).start();
    }
};
