package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class ConfirmActionListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

    ConfirmActionListener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // first list item
        if (which == 0) {
            // Results are cleared and dictionaries reloaded before dialog 13 is shown.
            setting.clearScanResults();
            setting.reloadDictionaries();
            setting.showDialog(13);
        }
    }
};
