/*
 * Manages three pinyin settings. The keyboard index under settingKeys[28] is chosen through a
 * single-choice dialog whose listener, KeyboardChoiceListener, receives this activity. The fuzzy
 * switch under settingKeys[32] is stored as "true" or "false". The fuzzy-detail checkboxes combine
 * into one integer, stored in decimal under settingKeys[29], where the box at position i owns bit
 * 1 shifted left by i. onResume reloads the settings and sets every box from the stored values,
 * each click updates the in-memory map, and onPause saves it.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

/**
 * This class manages to the preferences activity for pinyin setting.
 */
public class PinyinSetting extends PreferenceActivity
{
    /**
     * Stores the index of the selected key board.
     */
    int selectedIndex;

    /**
     * Bit flags of the fuzzy options, in the order of their preferences.
     */
    private static final int[] fuzzyBits = new int[]
    {
        0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 
        0x40, 0x80, 0x100, 0x200, 0x400, 0x800,
    };
    
    /**
     * {@inheritDoc}
     *
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pinyin_setting);

        try
        {
            // A missing value makes the unboxing throw, and the catch turns that into index 0.
            selectedIndex = CallaData.settings.getAsInteger(CallaData.settingKeys[28]);
        } catch (Exception e)
        {
            selectedIndex = 0;
        }
        // Indexes past the end of the keyboards array fall back to 0, so the summary lookup in
        // onResume stays within the array.
        if (selectedIndex >= getResources().getStringArray(R.array.keyboards).length)
            selectedIndex = 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        return new AlertDialog.Builder(this).setTitle(R.string.choose_keyboard).setIcon(R.drawable.logo2_32)
                .setSingleChoiceItems(R.array.keyboards, selectedIndex, new KeyboardChoiceListener(this))
                .setNegativeButton(R.string.cancel, null).create();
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
        String key = preference.getKey();

        if (key.equals("keyboard_select"))
            showDialog(0);
        else if (key.equals("enable_fuzzy"))
            CallaData.settings.put(CallaData.settingKeys[32], Boolean.toString(((CheckBoxPreference) preference).isChecked()));
        else if (key.equals("enable_all"))
        {
            PreferenceCategory category = (PreferenceCategory) findPreference("fuzzy_detail");
            int count = category.getPreferenceCount();
            int flags = 0;
            // Every box is checked and its bit ORed in. For example, three boxes give 1|2|4 = 7,
            // stored as "7".
            for (int i = count - 1; i >= 0; i--)
            {
                ((CheckBoxPreference) category.getPreference(i)).setChecked(true);
                flags |= fuzzyBits[i];
            }
            CallaData.settings.put(CallaData.settingKeys[29], Integer.toString(flags));
        } else if (key.equals("disable_all"))
        {
            PreferenceCategory category = (PreferenceCategory) findPreference("fuzzy_detail");
            int count = category.getPreferenceCount();
            for (int i = count - 1; i >= 0; i--)
                ((CheckBoxPreference) category.getPreference(i)).setChecked(false);
            // Clearing all boxes stores a mask of 0.
            CallaData.settings.put(CallaData.settingKeys[29], "0");
        } else
        {
            // A negative stored mask is treated as 0. The box's order selects its bit, so each
            // box's order must equal its position, which is the index onResume uses. Checking ORs
            // the bit in, and unchecking XORs it out: for example, 5 with the box at order 2
            // unchecked becomes 5^4 = 1.
            int fuzzy = CallaData.settings.getAsInteger(CallaData.settingKeys[29]);
            if (fuzzy < 0)
                fuzzy = 0;

            CheckBoxPreference cb = (CheckBoxPreference) preference;
            if (cb.isChecked())
                CallaData.settings.put(CallaData.settingKeys[29], Integer.toString(fuzzy | fuzzyBits[cb.getOrder()]));
            else
                CallaData.settings.put(CallaData.settingKeys[29], Integer.toString(fuzzy ^ fuzzyBits[cb.getOrder()]));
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

        // The summary shows the name of the keyboard at selectedIndex, which onCreate kept within
        // range.
        Preference preference = findPreference("keyboard_select");
        if (preference != null)
            preference.setSummary(getResources().getStringArray(R.array.keyboards)[selectedIndex]);

        boolean enable_fuzzy = CallaData.settings.getAsBoolean(CallaData.settingKeys[32]);
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("enable_fuzzy");
        checkBoxPreference.setChecked(enable_fuzzy);

        PreferenceCategory category = (PreferenceCategory) findPreference("fuzzy_detail");
        if (category != null)
        {
            int fuzzy = CallaData.settings.getAsInteger(CallaData.settingKeys[29]);
            if (fuzzy < 0)
                fuzzy = 0;

            int count = category.getPreferenceCount();
            // The loop stops at whichever is smaller, the number of boxes or the 12 known bits.
            // Each box is checked exactly when its bit is set in the mask.
            for (int i = 0; i < count && i < fuzzyBits.length; i++)
            {
                CheckBoxPreference cb = (CheckBoxPreference) category.getPreference(i);
                if ((fuzzyBits[i] & fuzzy) == 0)
                    cb.setChecked(false);
                else
                    cb.setChecked(true);
            }
            // Writing the mask back stores a negative value as 0, so later clicks start from a
            // valid mask.
            CallaData.settings.put(CallaData.settingKeys[29], Integer.toString(fuzzy));
        }

        super.onResume();
    }
}
