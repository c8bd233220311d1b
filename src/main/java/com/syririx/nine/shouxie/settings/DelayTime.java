/*
 * Offers ten delay values from 0.1 to 1.0 seconds as a single-choice list. onResume rebuilds the
 * list as CheckablePreference items keyed "1" to "10", checks the stored one and writes its key to
 * CallaData.settings under settingKeys[11]; clicks move the check mark and update that setting,
 * and onPause saves the settings.
 */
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
    /**
     * The one checked item; it is set in onResume, so clicks rely on onResume having run.
     */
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
        // A click on the item that is already checked does nothing, so the list cannot be left
        // with nothing checked.
        if (preference != selectedPreference) {
            selectedPreference.setChecked(false);
            selectedPreference = (CheckablePreference)preference;
            selectedPreference.setChecked(true);
            CallaData.settings.put(CallaData.settingKeys[11], selectedPreference.getKey());
        }
        return false;
    }

    @Override
    protected void onResume() {
        CallaData.loadSettings();
        String tempTitle = CallaData.getApplicationName();
        if (tempTitle != null)
            setTitle(tempTitle);

        PreferenceCategory category = (PreferenceCategory)findPreference("category");
        // Clearing first keeps repeated resumes from stacking copies of the ten items.
        category.removeAll();

        if (CallaData.getEntryValues() != null
                && CallaData.entryValues.containsKey(CallaData.settingKeys[11]))
            category.setTitle(CallaData.entryValues.getAsString(CallaData.settingKeys[11]));

        if (CallaData.getDelayTimeValues() == null)
            Log.e("DelayTime", "Not find time postfix.");

        String key;

        String title, timeSuffix = " s";
        if (CallaData.delayTimeValues != null
                && CallaData.delayTimeValues.containsKey(CallaData.xmlTags[12]))
            timeSuffix = CallaData.delayTimeValues.getAsString(CallaData.xmlTags[12]);

        for (int i = 1; i <= 10; ++i) {
            CheckablePreference preference = new CheckablePreference(this, R.layout.checkbox_item);
            preference.setKey(Integer.toString(i));
            // Example: i = 3 gives "0.3" plus the suffix, "0.3 s" by default; i = 10 gives "1.0
            // s".
            title = Double.toString(i / 10.0);
            title += timeSuffix;
            preference.setTitle(title);
            category.addPreference(preference);
        }

        key = CallaData.getSetting(CallaData.settingKeys[11]);
        if (key != null)
            selectedPreference = (CheckablePreference)category.findPreference(key);
        // A stored key that matches no item makes findPreference return null, and the first item,
        // 0.1 s, is used instead.
        if (selectedPreference == null)
            selectedPreference = (CheckablePreference)category.getPreference(0);

        selectedPreference.setChecked(true);
        CallaData.settings.put(CallaData.settingKeys[11], selectedPreference.getKey());

        super.onResume();
    }

}
