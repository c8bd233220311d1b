/*
 * Lists one sample item per stroke color name and keeps one of them checked, storing its order
 * under settingKeys[7]. onResume builds the items only while the category is empty, so later
 * resumes keep the existing items and selection. On the first build it checks the stored position,
 * falling back to 0. strokePreviewActive is true between onResume and onPause, and onPause saves
 * settings.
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
import com.syririx.nine.shouxie.view.CallaViewInfo;
import com.syririx.nine.shouxie.view.ColorOrWidthSamplePreference;

import java.util.List;

public class StrokeColor extends PreferenceActivity
{
	/**
	 * Set when onResume builds the items. onPreferenceTreeClick moves the check from it to the
	 * clicked item.
	 */
	private ColorOrWidthSamplePreference selectedSamplePref;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		CallaViewInfo.updateMetrics(this);
		addPreferencesFromResource(R.xml.settings_list);
	}

	@Override
	protected void onPause()
	{
		CallaData.strokePreviewActive = false;
		CallaData.saveSettings();
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		// Clicking the checked item changes nothing. Any other item takes the check, and its order
		// is stored as decimal text.
		if (preference != selectedSamplePref)
		{
			selectedSamplePref.setChecked(false);
			selectedSamplePref = ((ColorOrWidthSamplePreference) preference);
			selectedSamplePref.setChecked(true);
			CallaData.settings.put(CallaData.settingKeys[7],
					Integer.toString(selectedSamplePref.getOrder()));
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		CallaData.strokePreviewActive = true;
		CallaData.loadSettings();
		String title = CallaData.getApplicationName();
		if (title != null)
			setTitle(title);
		PreferenceCategory pcg = (PreferenceCategory) findPreference("category");
		if (CallaData.getStrokeTagValues() != null)
		{
			pcg.setTitle(CallaData.strokeTagValues.getAsString(CallaData.settingKeys[7]));
		}
		if (pcg.getPreferenceCount() <= 0)
		{
			if (CallaData.getStrokeColorNames().size() > 0)
			{
				for (String pname : (List<String>) CallaData.strokeColorNames)
				{
					ColorOrWidthSamplePreference preference = new ColorOrWidthSamplePreference(
							this, 1);
					preference.setKey(pname);
					pcg.addPreference(preference);
				}
				String storedOrder = CallaData.getSetting(CallaData.settingKeys[7]);
				int order = 0;
				try
				{
					// The stored text is a decimal position, so "3" picks the fourth item. Missing
					// or malformed text gives 0, and 3 with only three items also falls back to 0.
					order = Integer.parseInt(storedOrder);
				}
				catch (Exception e)
				{
				}
				if (order >= pcg.getPreferenceCount())
					order = 0;
				selectedSamplePref = (ColorOrWidthSamplePreference) pcg.getPreference(order);
				selectedSamplePref.setChecked(true);
				// Writes the possibly corrected order back, so the setting matches the checked
				// item.
				CallaData.settings.put(CallaData.settingKeys[7],
						Integer.toString(selectedSamplePref.getOrder()));
			}
			else
			{
				Log.e("StrokeColor", "Not find any stroke color information.");
			}
		}
		super.onResume();
	}
}
