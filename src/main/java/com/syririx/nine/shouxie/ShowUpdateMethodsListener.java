package com.syririx.nine.shouxie;

import android.content.DialogInterface;

/**
 * Opens dialog 10, the choice of dictionary update methods, whichever button was pressed.
 */
final class ShowUpdateMethodsListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

     ShowUpdateMethodsListener(CallaSetting settings) {
         setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.showDialog(10);
    }
};
