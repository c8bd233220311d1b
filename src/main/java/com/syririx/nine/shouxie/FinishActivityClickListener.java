/*
 * Closes the whole CallaSetting activity when its dialog button is clicked, whichever button that
 * is.
 */
package com.syririx.nine.shouxie;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    private CallaSetting setting;

     FinishActivityClickListener(CallaSetting settings) {
         setting = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        setting.finish();
    }
};
