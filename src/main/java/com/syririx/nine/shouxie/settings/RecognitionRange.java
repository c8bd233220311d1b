/*
 * Lets the user choose one recognition class and a set of recognition ranges, reading lists,
 * labels and hex values from CallaData and writing the choices back into CallaData.settings.
 * onResume loads settings, builds the two setting keys from the current settingKeys[3] value, and
 * only then calls refreshPreferences, which needs those keys. refreshPreferences rebuilds the
 * class items, checks the range items whose values overlap the stored mask, and trims unused range
 * items. onPreferenceTreeClick keeps a single class checked and updates the range mask bit by bit.
 * The static isSpecialMode, set in onCreate, picks the layout, skips the class list and handles an
 * append-space checkbox.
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
import com.syririx.nine.shouxie.view.CheckablePreference;

public class RecognitionRange extends PreferenceActivity
{

	/**
	 * Assigned only in special mode and null otherwise, so the equality test in
	 * onPreferenceTreeClick never matches in normal mode.
	 */
	private CheckBoxPreference appendSpacePref;

	/**
	 * The single checked class item: refreshPreferences sets it to the stored class or the first
	 * item, and clicks move it.
	 */
	private CheckablePreference selectedClassPref;

	/**
	 * Rebuilt on every resume from the settingKeys[3] value, so a value v gives "v_class".
	 */
	private static String classPrefKey;

	/**
	 * Built the same way, so the same value v gives "v_range".
	 */
	private static String rangePrefKey;

	/**
	 * Static; set in onCreate and true when the language index is 4.
	 */
	private static boolean isSpecialMode;

	/**
	 * Update setting values.
	 */
	private void refreshPreferences()
	{
		String title = CallaData.getApplicationName();
		if (title != null)
		{
			setTitle(title);
		}
		CallaData.getTagValues(rangePrefKey);
		if (!isSpecialMode)
		{
			int clsIndex = 0;
			try
			{
				// Stored class values are hex text, so "1a" gives 26. A missing or malformed value
				// leaves 0.
				clsIndex = Integer.parseInt(CallaData.getSetting(classPrefKey), 16);
			}
			catch (Exception e)
			{
			}
			// Emptied and refilled on every resume, so the items always match the current class
			// list.
			PreferenceCategory pcg = (PreferenceCategory)findPreference("class_list");
			pcg.removeAll();
			// The items of an earlier resume are gone, so none of them stays selected.
			selectedClassPref = null;
			// The last element of the class list gets no item, so a list of 5 yields 4 items. An
			// empty list gives -1, and the loop adds nothing.
			int classCount = CallaData.getClassList().size() - 1;
			if (classCount <= 0)
				Log.e("RecognitionRange", "Not find any recognition class.");
			if (CallaData.getClassListValues() == null)
				Log.e("RecognitionRange", "Not find any recognition class Information.");
			if ((CallaData.tagValues != null) && (CallaData.tagValues.containsKey("class_list")))
			{
				pcg.setTitle(CallaData.tagValues.getAsString("class_list"));
			}
			else
			{
				Log.e("RecognitionRange", "Not find any recognition range Title.");
			}
			boolean isSelected = false;
			for (int j = 0; j < classCount; j++)
			{
				CheckablePreference cp = new CheckablePreference(this, R.layout.checkbox_item);
				// Not persistent, so Android keeps no check state of its own for the item. The
				// choice lives only in CallaData.settings.
				cp.setPersistent(false);
				String prefName = (String) CallaData.classList.get(j);
				cp.setKey(prefName);
				if ((CallaData.tagValues != null) && (CallaData.tagValues.containsKey(prefName)))
				{
					cp.setTitle(CallaData.tagValues.getAsString(prefName));
				}
				else
				{
					cp.setTitle(prefName);
				}
				// Only the first item whose hex value equals clsIndex is selected. Later matches
				// and values that fail to parse are skipped.
				if ((!isSelected) && (CallaData.classListValues != null))
				{
					try
					{
						if (clsIndex == Integer.parseInt(CallaData.classListValues.getAsString(prefName), 16))
						{
							selectedClassPref = cp;
							isSelected = true;
						}
					}
					catch (Exception e)
					{
					}
				}
				pcg.addPreference(cp);
			}
			// Falls back to the first item when no value matched and there is one.
			if (selectedClassPref == null && pcg.getPreferenceCount() > 0)
				selectedClassPref = ((CheckablePreference) pcg.getPreference(0));
		}
		// Range choices are a bit mask stored as hex text, so "5" gives 0b101. A malformed value
		// leaves 0.
		int rangeMask = 0;
		try
		{
			rangeMask = Integer.parseInt(CallaData.getSetting(rangePrefKey), 16);
		}
		catch (Exception e)
		{
		}
		// Unlike class_list, a missing range_list category ends the refresh early, before the
		// class choice is written back.
		PreferenceCategory pcg = (PreferenceCategory)findPreference("range_list");
		if (pcg == null)
		{
			Log.e("RecognitionRange", "Not find range preference.");
			return;
		}
		if ((CallaData.tagValues != null) && (CallaData.tagValues.containsKey("range_list")))
		{
			pcg.setTitle(CallaData.tagValues.getAsString("range_list"));
		}
		// As with classes, the last range element gets no item.
		int rangeCount = CallaData.getRangeList().size() - 1;
		if (rangeCount <= 0)
			Log.e("RecognitionRange", "Not find any recognition range.");
		if (CallaData.getRangeListValues() == null)
			Log.e("RecognitionRange", "Not find any recognition range Information.");
		if (isSpecialMode)
		{
			// Its checked state comes from the boolean setting settingKeys[27].
			// englishSpaceEnabled is true only when the box is both enabled and checked.
			appendSpacePref = ((CheckBoxPreference) findPreference("append_space"));
			if (appendSpacePref != null)
			{
				appendSpacePref.setTitle(CallaData.tagValues.getAsString("append_space"));

				if (CallaData.settings.getAsBoolean(CallaData.settingKeys[27]))
				{
					appendSpacePref.setChecked(true);
				}
				else
					appendSpacePref.setChecked(false);

				if ((appendSpacePref.isEnabled()) && (appendSpacePref.isChecked()))
					CallaData.englishSpaceEnabled = true;
				else
					CallaData.englishSpaceEnabled = false;
			}
		}
		int preferenceCount = pcg.getPreferenceCount();
		int shownRangeMask = 0;
		Preference preference = null;

		String prefName;
		// Walks at most min(rangeCount, preferenceCount) items. Normal mode renames the layout items
		// from CallaData.rangeList by position; special mode keeps the layout keys.
		for (int j = 0; (j < rangeCount) && (j < preferenceCount); j++)
		{
			preference = pcg.getPreference(j);
			if (!isSpecialMode)
			{
				prefName = (String) CallaData.rangeList.get(j);
				preference.setKey(prefName);
			}
			else
			{
				prefName = preference.getKey();
			}
			if ((CallaData.tagValues != null) && (CallaData.tagValues.containsKey(prefName)))
			{
				preference.setTitle(CallaData.tagValues.getAsString(prefName));
			}
			else
			{
				preference.setTitle(prefName);
			}
			if (CallaData.rangeListValues != null)
			{
				try
				{
					// An item is checked when its value shares any bit with the stored mask: with
					// mask 0x5, value 0x4 is checked and 0x2 is unchecked. shownRangeMask collects
					// the values of checked items that are shown.
					int rangeValue = Integer.parseInt(CallaData.rangeListValues.getAsString(prefName), 16);
					if ((rangeMask & rangeValue) > 0)
					{
						if ((preference instanceof CheckBoxPreference))
							((CheckBoxPreference) preference).setChecked(true);
						shownRangeMask |= rangeValue;
					}
					else if ((preference instanceof CheckBoxPreference))
					{
						((CheckBoxPreference) preference).setChecked(false);
					}
				}
				catch (Exception e)
				{
				}
			}

		}
		// Writing back only the shown values drops bits that no item stands for: a stored 0x15
		// with shown values 0x1 and 0x4 becomes 0x5. A zero result leaves the stored value
		// untouched.
		if (shownRangeMask > 0)
			CallaData.settings.put(rangePrefKey, Integer.toHexString(shownRangeMask));
		// Removes surplus layout items from the end: 6 items with rangeCount = 4 removes positions 5
		// and 4.
		if (preferenceCount > rangeCount)
		{
			int index = preferenceCount - 1;
			while (rangeCount < preferenceCount)
			{
				pcg.removePreference(pcg.getPreference(index));
				rangeCount++;
				index--;
			}
		}
		// Writes the chosen class's hex value back, so the setting matches the checked item,
		// including the first-item fallback.
		if ((!isSpecialMode) && (selectedClassPref != null))
		{
			CallaData.settings.put(classPrefKey, CallaData.classListValues.getAsString(selectedClassPref.getKey()));
			selectedClassPref.setChecked(true);
		}
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Index 4 loads R.xml.recognition_range_english, and refreshPreferences then skips the
		// class list.
		isSpecialMode = CallaData.ImeDataInfo.getLanguageIndex() == 4;
		if (!isSpecialMode)
			addPreferencesFromResource(R.xml.recognition_range);
		else
			addPreferencesFromResource(R.xml.recognition_range_english);
	}

	@Override
	protected void onPause()
	{
		// Saves whatever refreshPreferences and the click handler put into CallaData.settings.
		CallaData.saveSettings();
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		String pname = preference.getKey();
		if ((preference instanceof CheckBoxPreference))
		{
			// Android has already toggled the checkbox before this runs, so isChecked() gives the
			// new state.
			if (preference == appendSpacePref)
			{
				if (appendSpacePref.isChecked())
				{
					CallaData.settings.put(CallaData.settingKeys[27], "true");
				}
				else {
					CallaData.settings.put(CallaData.settingKeys[27], "false");
				}

			}
			// Each click rereads the mask from settings instead of keeping a copy.
			if ((CallaData.rangeListValues != null) && (CallaData.rangeListValues.containsKey(pname)))
			{
				int rangeMask = 0;
				try
				{
					rangeMask = Integer.parseInt(CallaData.getSetting(rangePrefKey), 16);
				}
				catch (Exception e)
				{
				}
				int rangeValue = 0;
				try
				{
					rangeValue = Integer.parseInt(CallaData.rangeListValues.getAsString(pname), 16);
				}
				catch (Exception e)
				{
				}
				// Checking ORs the item's bits in. Unchecking XORs them, which clears bits that
				// were set: mask 0x7 with value 0x2 becomes 0x5. A value that fails to parse stays
				// 0 and leaves the mask unchanged.
				if (((CheckBoxPreference) preference).isChecked())
					rangeMask |= rangeValue;
				else
					rangeMask ^= rangeValue;
				CallaData.settings.put(rangePrefKey, Integer.toHexString(rangeMask));
				if (isSpecialMode)
				{
					if ((appendSpacePref != null) && (appendSpacePref.isEnabled())
							&& (appendSpacePref.isChecked()))
						CallaData.englishSpaceEnabled = true;
					else
						CallaData.englishSpaceEnabled = false;
				}
			}
		}
		else if ((CallaData.classListValues != null) && (CallaData.classListValues.containsKey(pname))
				&& (selectedClassPref != preference))
		{
			// A class item acts as one of a single choice: the old item is unchecked, the clicked
			// one is checked, and its hex value is stored. Clicking the current item does nothing.
			selectedClassPref.setChecked(false);
			selectedClassPref = ((CheckablePreference) preference);
			selectedClassPref.setChecked(true);
			CallaData.settings.put(classPrefKey, CallaData.classListValues.getAsString(pname));
		}
		// Returning false lets Android carry on with its default click handling.
		return false;
	}

	@Override
	protected void onResume()
	{
		// Settings must be loaded before the keys are built, and the keys must exist before
		// refreshPreferences reads them.
		CallaData.loadSettings();
		classPrefKey = new StringBuilder().append(CallaData.getSetting(CallaData.settingKeys[3])).append("_class").toString();
		rangePrefKey = new StringBuilder().append(CallaData.getSetting(CallaData.settingKeys[3])).append("_range").toString();
		refreshPreferences();
		super.onResume();
	}
}
