/*
 * Lists the stroke style names, titled from strokeStyleValues and rebuilt on each resume, and
 * keeps one checked, storing its position under settingKeys[5]. Each item's order is set to its
 * index, so the stored order and the list position agree. Clicks move the check, and onPause saves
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
import com.syririx.nine.shouxie.view.CheckablePreference;

import java.util.List;

public class StrokeStyle extends PreferenceActivity
{
  private CheckablePreference selectedStylePref;

  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    addPreferencesFromResource(R.xml.settings_list);
  }

  @Override
  protected void onPause()
  {
    CallaData.saveSettings();
    super.onPause();
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    if (preference != this.selectedStylePref) {
      this.selectedStylePref.setChecked(false);
      this.selectedStylePref = ((CheckablePreference)preference);
      this.selectedStylePref.setChecked(true);
      // Stores the clicked item's order, which equals its position.
      CallaData.settings.put(CallaData.settingKeys[5], Integer.toString(this.selectedStylePref.getOrder()));
    }
    return false;
  }

  @Override
  protected void onResume()
  {
    CallaData.loadSettings();
    String title = CallaData.getApplicationName();
    if (title != null) {
      setTitle(title);
    }
    PreferenceCategory pcg = (PreferenceCategory)findPreference("category");
    // Cleared first because every resume adds all the items again.
    pcg.removeAll();
    if (CallaData.getStrokeTagValues() != null) {
      pcg.setTitle(CallaData.strokeTagValues.getAsString(CallaData.settingKeys[5]));
    }
    if (CallaData.getStrokeStyleNames().size() > 0) {
      String style = "0";
      if (CallaData.getStrokeStyleValues() == null) {
        Log.e("StrokeStyle", "Not find any stroke style title information.");
      }
      for (String pname : (List<String>) CallaData.strokeStyleNames) {
        CheckablePreference cp = new CheckablePreference(this, R.layout.checkbox_item);

        cp.setKey(pname);
        // A name with no title in strokeStyleValues shows the name itself.
        if ((CallaData.strokeStyleValues != null) && (CallaData.strokeStyleValues.containsKey(pname)))
          cp.setTitle(CallaData.strokeStyleValues.getAsString(pname));
        else {
          cp.setTitle(pname);
        }
        // The order equals the position: the first item gets 0 and the second 1, so getOrder() can
        // be stored and read back with getPreference.
        cp.setOrder(pcg.getPreferenceCount());
        pcg.addPreference(cp);
      }
      int order = 0;
      try {
        // Missing or malformed text leaves order at 0, and a value at or past the item count also
        // falls back to 0.
        style = CallaData.settings.getAsString(CallaData.settingKeys[5]);
        order = Integer.parseInt(style);
      }
      catch (Exception e)
      {
      }
      if (order >= pcg.getPreferenceCount())
        order = 0;
      this.selectedStylePref = ((CheckablePreference)pcg.getPreference(order));
      if (this.selectedStylePref == null) {
        this.selectedStylePref = ((CheckablePreference)pcg.getPreference(0));
      }

      this.selectedStylePref.setChecked(true);
      // Writes the possibly corrected order back.
      CallaData.settings.put(CallaData.settingKeys[5], Integer.toString(this.selectedStylePref.getOrder()));
    }
    else
    {
      Log.e("StrokeStyle", "Not find any stroke style information.");
    }
    super.onResume();
  }
}
