/*
 * Builds a single-choice list of input modes from the CallaData lists each time the screen
 * resumes, checks the stored mode or else the first one, and writes each new choice into
 * CallaData.settings under settingKeys[4]. Settings are reloaded in onResume and written out in
 * onPause, so a click only changes the in-memory map until the screen pauses. Choosing
 * "magic_grid" while the language index is 4 does not switch at once. The clicked item waits in
 * pendingPreference, and the confirmation dialog's OK listener, InputModeConfirmListener, receives
 * this activity so it can act on it.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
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
 * This class manages to the preferences activity for input mode selection.
 */
public class InputMode extends PreferenceActivity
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
        // because onResume looks it up and casts it without a null check.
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
        // The same confirmation dialog is built for every id, and onPreferenceTreeClick only ever
        // shows id 0.
        return new AlertDialog.Builder(this).setCancelable(true).setIcon(R.drawable.logo2_32)
                .setTitle(getString(R.string.com_syririx_app)).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new InputModeConfirmListener(this))
                .setMessage(R.string.confirm_magic_grid).create();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        // Saving before super.onPause makes the choices from this visit persistent, because
        // onPreferenceTreeClick only updates the in-memory map.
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
        // A click on the item that is already checked changes nothing, so a repeated click neither
        // unchecks it nor asks for confirmation again.
        if (preference != selectedPreference)
        {
            String key = preference.getKey();
            // Confirmation is needed only when both conditions hold: the key is "magic_grid" and
            // the language index is 4. Any other key, or any other language, switches immediately
            // in the else branch.
            if (key != null && key.equals("magic_grid")
                    && CallaData.ImeDataInfo.getLanguageIndex() == 4)
            {
                pendingPreference = (CheckablePreference) preference;
                showDialog(0);
            } else
            {
                // The old item is unchecked before the new one is checked, which keeps exactly one
                // item checked in the list.
                selectedPreference.setChecked(false);
                selectedPreference = (CheckablePreference) preference;
                selectedPreference.setChecked(true);

                // Only the in-memory config value changes here. It is written out by saveSettings in
                // onPause.
                CallaData.settings.put(CallaData.settingKeys[4], key);
            }
        }
        // Returning false leaves further handling of the click to the framework.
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
        // Reloading first means the list and the checked item reflect the stored settings,
        // including changes made by other screens.
        CallaData.loadSettings();

        String title = CallaData.getApplicationName();
        if (title != null)
            setTitle(title);

        PreferenceCategory category = (PreferenceCategory) findPreference("category");
        // The list is rebuilt from scratch on every resume, so clearing it first keeps items from
        // an earlier resume from appearing twice.
        category.removeAll();

        if (CallaData.getEntryValues() != null
                && CallaData.entryValues.containsKey(CallaData.settingKeys[4]))
            category.setTitle(CallaData.entryValues.getAsString(CallaData.settingKeys[4]));

        // The list is read through its getter here and then through the field in the loop. When
        // the list is empty, no items are built and nothing is checked.
        if (CallaData.getInputModeList().size() > 0)
        {
            if (CallaData.getInputModeValues() == null)
                Log.e("InputMode", "Not find any input mode title information.");

            for (String key : (List<String>) CallaData.inputModeList)
            {
                CheckablePreference preference = new CheckablePreference(this, R.layout.checkbox_item);
                preference.setKey(key);
                // If no title is known for a key, the raw key is shown instead, so a missing
                // titles map still produces a usable list.
                if (CallaData.inputModeValues != null && CallaData.inputModeValues.containsKey(key))
                    preference.setTitle(CallaData.inputModeValues.getAsString(key));
                else
                    preference.setTitle(key);
                category.addPreference(preference);
            }

            // The stored key is looked up among the new items. If there is no stored key, or the
            // key names no item, the first item becomes the selection.
            String key = CallaData.getSetting(CallaData.settingKeys[4]);
            if (key != null)
                selectedPreference = (CheckablePreference) category.findPreference(key);

            if (selectedPreference == null)
                selectedPreference = (CheckablePreference) category.getPreference(0);

            selectedPreference.setChecked(true);
            // Writing the chosen key back means the setting names an item that is actually listed.
            // For example, a stored key that no longer exists is replaced by the key of item 0.
            CallaData.settings.put(CallaData.settingKeys[4], selectedPreference.getKey());
        } else
            Log.e("InputMode", "Not find any input mode information.");

        super.onResume();
    }
}
