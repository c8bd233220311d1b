/*
 * Presents output-conversion options as checkboxes and stores their combined state as one hex
 * bitmask in CallaData.settings. The key of that setting is the current value of settingKeys[3]
 * followed by "_convert", so each recognition choice keeps its own mask. onResume reloads the
 * settings, computes the key and rebuilds the list. Each click then updates the mask, and onPause
 * saves it. The options whose value is 1 or 2 exclude each other, and both populatePreferences and
 * the click handler clear one when the other is set.
 */
package com.syririx.nine.shouxie.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

/**
 * This class manages the output convert options.
 */
public class OutputConvert extends PreferenceActivity
{
    /**
     * The preference key of the current output convert setting.
     */
    private static String preferenceKey;
    /**
     * For logging and debugging.
     */
    private static String logTag = "OutputConvert";
    /**
     * Provides the suffix after the preference keys.
     */
    private static String keySuffix = "_convert";

    /**
     * Stores the check box of the option with value 1.
     */
    private CheckBoxPreference firstCheckBox;
    /**
     * Stores the check box of the option with value 2.
     */
    private CheckBoxPreference secondCheckBox;

    /**
     * Populates the output convert options.
     */
    private void populatePreferences()
    {
        String title = CallaData.getApplicationName();
        if (title != null)
            setTitle(title);

        PreferenceCategory category = (PreferenceCategory) findPreference("category");
        category.removeAll();

        if (CallaData.getEntryValues() != null && CallaData.entryValues.containsKey(CallaData.xmlTags[10]))
            category.setTitle(CallaData.entryValues.getAsString(CallaData.xmlTags[10]));

        // A missing or malformed stored mask parses as nothing and leaves the value at 0, so no
        // box starts checked.
        int settings = 0;

        try
        {
            settings = Integer.parseInt(CallaData.getSetting(preferenceKey), 16);
        } catch (Exception e)
        {
        }

        // The last entry of outputConvertList is not shown as an option. For example, a list of 4
        // keys yields 3 checkboxes, and a list of 1 key yields none and logs an error.
        int size = CallaData.getOutputConvertList().size() - 1;
        if (size > 0)
        {
            if (CallaData.getOutputConvertValues() == null)
                Log.e(logTag, "Not find any output convert title information.");

            if (CallaData.getOutputConvertAltValues() == null)
                Log.e(logTag, "Not find any output convert data information.");

            int newSettings = 0;

            for (int i = 0; i < size; i++)
            {
                CheckBoxPreference preference = new CheckBoxPreference(this);
                // Not persistent, so the checkbox state is not written to the framework's shared
                // preferences. The bitmask in CallaData.settings is the only stored state.
                preference.setPersistent(false);
                String key = (String) CallaData.outputConvertList.get(i);
                preference.setKey(key);
                if (CallaData.outputConvertValues != null && CallaData.outputConvertValues.containsKey(key))
                    preference.setTitle(CallaData.outputConvertValues.getAsString(key));
                else
                    preference.setTitle(key);

                // Only options with a known bit value take part in the mask. Others are listed but
                // keep the default checked state.
                if (CallaData.outputConvertAltValues != null && CallaData.outputConvertAltValues.containsKey(key))
                {
                    int curSettings = 0;
                    try
                    {
                        // A bit value that cannot be parsed as hex becomes 0, and an option with
                        // value 0 can never be checked by the test below.
                        curSettings = Integer.parseInt(CallaData.outputConvertAltValues.getAsString(key), 16);
                    } catch (Exception e)
                    {
                    }

                    if (curSettings == 1)
                        firstCheckBox = preference;
                    else if (curSettings == 2)
                        secondCheckBox = preference;

                    // Example: a stored mask of 0x5 checks the options with values 0x1 and 0x4 and
                    // leaves the one with 0x2 unchecked.
                    if ((settings & curSettings) > 0)
                    {
                        preference.setChecked(true);
                        // The new mask is built only from the bits of listed options, so bits that
                        // no listed option owns are dropped when the mask is written back.
                        newSettings |= curSettings;
                    } else
                        preference.setChecked(false);
                }
                category.addPreference(preference);
            }
            // Options 1 and 2 exclude each other
            if (firstCheckBox != null && secondCheckBox != null && firstCheckBox.isChecked() && secondCheckBox.isChecked())
            {
                // Both options were checked, so bit 2 is known to be set and XOR removes it. For
                // example, 3 becomes 1, which keeps option 1.
                secondCheckBox.setChecked(false);
                newSettings ^= 2;
            }
            // The cleaned mask is written back as hex, for example 1 is written as "1" and 10 as
            // "a".
            CallaData.settings.put(preferenceKey, Integer.toHexString(newSettings));
        } else
            Log.e(logTag, "Not find any output convert information.");
    }

    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_list);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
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
        // The click has already toggled the checkbox, so isChecked below gives its new state.
        if (preference instanceof CheckBoxPreference)
        {
            String key = preference.getKey();

            int settings = 0;
            try
            {
                // The mask is read again from the settings map rather than rebuilt from the boxes,
                // so it reflects every earlier click during this visit.
                settings = Integer.parseInt(CallaData.getSetting(preferenceKey), 16);
            } catch (Exception e)
            {
            }

            if (CallaData.outputConvertAltValues != null && CallaData.outputConvertAltValues.containsKey(key))
            {
                int checkedSettings = 0;
                try
                {
                    checkedSettings = Integer.parseInt(CallaData.outputConvertAltValues.getAsString(key), 16);
                } catch (Exception e)
                {
                }

                // Checking ORs the option's bit in, and unchecking XORs it out, which assumes the
                // bit was set. Example: with mask 2, checking the option with value 1 gives 3, and
                // the exclusivity rule then XORs out 2, leaving 1.
                if (((CheckBoxPreference) preference).isChecked())
                {
                    settings |= checkedSettings;

                    if (checkedSettings == 1)
                    {
                        if (secondCheckBox != null && secondCheckBox.isChecked())
                        {
                            secondCheckBox.setChecked(false);
                            settings ^= 2;
                        }
                    } else if (checkedSettings == 2)
                    {
                        if (firstCheckBox != null && firstCheckBox.isChecked())
                        {
                            firstCheckBox.setChecked(false);
                            settings ^= 1;
                        }
                    }
                } else
                    settings ^= checkedSettings;
            }

            // Only the in-memory map changes here, and onPause writes it out.
            CallaData.settings.put(preferenceKey, Integer.toHexString(settings));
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

        // String.valueOf turns a missing setting into the text "null", so the key becomes
        // "null_convert" rather than throwing. Example: a setting "abc" gives the key
        // "abc_convert".
        preferenceKey = new StringBuilder(String.valueOf(CallaData.getSetting(CallaData.settingKeys[3])))
                .append(keySuffix).toString();

        // This must follow the key computation, because populatePreferences reads and writes the
        // mask under preferenceKey.
        populatePreferences();

        super.onResume();
    }
}
