package com.syririx.nine.shouxie.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.view.CheckablePreference;

public class DelayTime extends PreferenceActivity {
    private CheckablePreference selectedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.delay_time);
    }

    @Override
    protected void onPause() {
        CallaData.saveSettings();
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference != selectedPreference) {
            selectedPreference.setChecked(false);
            selectedPreference = (CheckablePreference)preference;
            selectedPreference.setChecked(true);
            CallaData.settingValues.put(CallaData.settingKeys[11], selectedPreference.getKey());
        }
        return false;
    }

    @Override
    protected void onResume() {
        CallaData.loadResources();
        String tempTitle = CallaData.getSettingsTitle();
        if (tempTitle != null)
            setTitle(tempTitle);

        PreferenceCategory category = (PreferenceCategory)findPreference("category");
        category.removeAll();

        if (CallaData.getTitleValues() != null
                && CallaData.titleValues.containsKey(CallaData.settingKeys[11]))
            category.setTitle(CallaData.titleValues.getAsString(CallaData.settingKeys[11]));

        if (CallaData.getTimePostfixValues() == null)
            Log.e("DelayTime", "Not find time postfix.");

        String key;

        String title, times = " s";
        if (CallaData.timePostfixValues != null
                && CallaData.timePostfixValues.containsKey(CallaData.textKeys[12]))
            times = CallaData.timePostfixValues.getAsString(CallaData.textKeys[12]);

        for (int i = 1; i <= 10; ++i) {
            CheckablePreference preference = new CheckablePreference(this, R.layout.checkbox_item);
            preference.setKey(Integer.toString(i));
            title = String.valueOf(Double.toString(i / 10.0));
            title += times;
            preference.setTitle(title);
            category.addPreference(preference);
        }

        key = CallaData.getSetting(CallaData.settingKeys[11]);
        if (key != null)
            selectedPreference = (CheckablePreference)category.findPreference(key);
        if (selectedPreference == null)
            selectedPreference = (CheckablePreference)category.getPreference(0);

        selectedPreference.setChecked(true);
        CallaData.settingValues.put(CallaData.settingKeys[11], selectedPreference.getKey());

        super.onResume();
    }

}
