/*
 * On confirmation, moves the check mark from the selected preference to the pending one and
 * records that one as selected. It then stores english and full_screen under settings keys 3 and
 * 4.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData;

final class LanguageConfirmListener implements DialogInterface.OnClickListener {
    private RecognitionLanguage recognitionLanguage;
    
    LanguageConfirmListener(RecognitionLanguage languageIn) {
        recognitionLanguage = languageIn;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With no pending preference the click only closes the dialog.
        if (recognitionLanguage.pendingPreference != null) {
            recognitionLanguage.selectedPreference.setChecked(false);
            (recognitionLanguage.selectedPreference = recognitionLanguage.pendingPreference).setChecked(true);
            CallaData.settings.put(CallaData.settingKeys[3], "english");
            CallaData.settings.put(CallaData.settingKeys[4], "full_screen");
        }
    }
}
