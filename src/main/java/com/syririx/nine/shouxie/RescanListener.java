/*
 * On click, shows dialog 12 and then starts a new ScanTask thread, whose results come back through
 * the setting's handler.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class RescanListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

    RescanListener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.showDialog(12);
        new ScanTask(setting).start();
    }
};
