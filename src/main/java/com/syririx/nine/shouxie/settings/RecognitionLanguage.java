/*
 * Builds a single-choice list of recognition languages from CallaData.recognitionDirs on each
 * resume, checks the stored one or else the first, and writes each choice under settingKeys[3].
 * The same setting forms the key of OutputConvert's mask, so changing the language there selects a
 * different set of conversion flags. Choosing "english" while the magic grid input mode is active
 * is deferred. The clicked item waits in pendingPreference, and the confirmation dialog's OK
 * listener, LanguageConfirmListener, receives this activity so it can act on it. Settings are
 * reloaded in onResume and saved in onPause.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.view.CheckablePreference;

import java.util.List;

/**
 * This class manages the recognition language.
 */
public class RecognitionLanguage extends PreferenceActivity
{
    /**
     * Stores the pending preferences.
     */
    CheckablePreference pendingPreference;
    /**
     * Stores the selected preferences.
     */
    CheckablePreference selectedPreference;

    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The settings_list resource must contain a PreferenceCategory with the key "category",
        // which onResume fills.
        addPreferencesFromResource(R.xml.settings_list);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // One confirmation dialog serves every id, and only id 0 is ever shown.
        return new AlertDialog.Builder(this).setCancelable(true).setIcon(R.drawable.logo2_32)
                .setTitle(getString(R.string.com_syririx_app)).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new LanguageConfirmListener(this))
                .setMessage(R.string.confirm_english).create();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        // Saving before the pause makes choices persistent, because clicks only change the
        // in-memory map.
        CallaData.saveSettings();
        super.onPause();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference.PreferenceScreen,
     *      android.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Clicking the item that is already checked changes nothing.
        if (preference != selectedPreference)
        {
            String key = preference.getKey();
            // Switching to "english" asks for confirmation while the input mode is the magic grid.
            // The click waits in pendingPreference, and the current choice stays checked.
            if (key != null && key.equals("english")
                    && CallaData.ImeDataInfo.isMagicGrid())
            {
                pendingPreference = (CheckablePreference) preference;
                showDialog(0);
            } else
            {
                // The old item is unchecked before the new one is checked, so exactly one item
                // stays checked.
                selectedPreference.setChecked(false);
                selectedPreference = (CheckablePreference) preference;
                selectedPreference.setChecked(true);
                CallaData.settings.put(CallaData.settingKeys[3], preference.getKey());
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        CallaData.loadSettings();

        String title = CallaData.getApplicationName();
        if (title != null)
            setTitle(title);

        // The category is cleared and rebuilt only when at least one language exists. With none,
        // the existing items stay and an error is logged.
        if (CallaData.getRecognitionDirs().size() > 0)
        {
            PreferenceCategory category = (PreferenceCategory) findPreference("category");
            category.removeAll();

            if (CallaData.getEntryValues() != null)
                category.setTitle(CallaData.entryValues.getAsString(CallaData.settingKeys[3]));

            ContentValues title_data = CallaData.getRecognitionLanguageValues();

            // One checkable item is built per language key. The title comes from the language
            // titles map, or else the key itself.
            for (String key : (List<String>) CallaData.recognitionDirs)
            {
                CheckablePreference preference = new CheckablePreference(this, R.layout.checkbox_item);
                preference.setKey(key);
                if (title_data != null && title_data.containsKey(key))
                    preference.setTitle(title_data.getAsString(key));
                else
                    preference.setTitle(key);
                category.addPreference(preference);
            }

            // If there is no stored key, or the stored key names no item, the first item is
            // chosen.
            String key = CallaData.getSetting(CallaData.settingKeys[3]);
            if (key != null)
                selectedPreference = (CheckablePreference) category.findPreference(key);

            if (selectedPreference == null)
                selectedPreference = (CheckablePreference) category.getPreference(0);

            // The chosen key is written back so that the setting, and the conversion key
            // OutputConvert derives from it, names a language that is actually listed.
            CallaData.settings.put(CallaData.settingKeys[3], selectedPreference.getKey());

            selectedPreference.setChecked(true);
        } else
            Log.e("RecognitionLanguage", "Not find any recognition language information.");

        super.onResume();
    }
}
