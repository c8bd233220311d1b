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
            // The browser is reset and local-file mode set before dialog 13 is shown.
            CallaSetting.resetFileBrowser(setting);
            CallaSetting.setLocalFileMode(setting);
            setting.showDialog(13);
        } else {
            setting.localFileMode = false;
            setting.showDialog(11);
        }
    }
};
