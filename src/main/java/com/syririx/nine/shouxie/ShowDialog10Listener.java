package com.syririx.nine.shouxie;

import android.content.DialogInterface;

/**
 * Opens dialog 10 on the settings screen, whichever button was pressed.
 */
final class ShowDialog10Listener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

    ShowDialog10Listener(CallaSetting settings) {
        setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.showDialog(10);
    }
};
