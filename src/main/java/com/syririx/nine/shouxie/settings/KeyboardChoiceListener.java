/*
 * Applies a keyboard choice from a single-choice dialog. The clicked index becomes
 * PinyinSetting.selectedIndex, the keyboard_select preference summary shows the matching keyboards
 * entry, and the index is saved as a string under settings key 28 before the dialog closes.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;
import android.preference.Preference;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

final class KeyboardChoiceListener implements DialogInterface.OnClickListener {
    private PinyinSetting pinyinSetting;
    
    KeyboardChoiceListener(PinyinSetting setting) {
        pinyinSetting = setting;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Preference keyboards = pinyinSetting.findPreference("keyboard_select");
        pinyinSetting.selectedIndex = which;
        // which must be a valid index into the keyboards array.
        keyboards.setSummary(
                pinyinSetting.getResources().getStringArray(R.array.keyboards)
                [pinyinSetting.selectedIndex]);
        CallaData.settings.put(CallaData.settingKeys[28], Integer.toString(pinyinSetting.selectedIndex));
        CallaData.saveSettings();
        dialog.dismiss();
    }
}
