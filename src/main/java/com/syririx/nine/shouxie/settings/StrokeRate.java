/*
 * Offers fifteen numeric choices, 10 to 80 in steps of 5, rebuilt on every resume, and keeps one
 * checked, storing its key text under settingKeys[8]. onResume checks the item whose key equals
 * the stored text, else the first item, and writes that key back. Clicks move the check, and
 * onPause saves settings.
 */
package com.syririx.nine.shouxie.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.view.CheckablePreference;

public class StrokeRate extends PreferenceActivity
{
  private CheckablePreference selectedRatePref;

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
    if (preference != this.selectedRatePref) {
      this.selectedRatePref.setChecked(false);
      this.selectedRatePref = ((CheckablePreference)preference);
      this.selectedRatePref.setChecked(true);
      // The key itself, such as "25", is stored, not a position.
      CallaData.settings.put(CallaData.settingKeys[8], this.selectedRatePref.getKey());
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
    // Cleared first because every resume adds all fifteen items again.
    pcg.removeAll();
    if (CallaData.getStrokeTagValues() != null) {
      pcg.setTitle(CallaData.strokeTagValues.getAsString(CallaData.settingKeys[8]));
    }
    // i runs 10, 15, …, 80, giving 15 items whose key and title are the same decimal text.
    for (int i = 10; i <= 80; i += 5) {
      String pname = Integer.toString(i);
      CheckablePreference cp = new CheckablePreference(this, R.layout.checkbox_item);
      // On the first resume, the first item created serves as the selection until the stored key
      // is looked up.
      if (this.selectedRatePref == null) {
        this.selectedRatePref = cp;
      }
      cp.setKey(pname);
      cp.setTitle(pname);
      pcg.addPreference(cp);
    }
    String pname = CallaData.getSetting(CallaData.settingKeys[8]);
    if (pname != null) {
      // findPreference returns null for text that is not a key, such as "12", and that case falls
      // back to the first item, "10".
      this.selectedRatePref = ((CheckablePreference)findPreference(pname));
    }
    if (this.selectedRatePref == null) {
      this.selectedRatePref = ((CheckablePreference)pcg.getPreference(0));
    }

    this.selectedRatePref.setChecked(true);
    CallaData.settings.put(CallaData.settingKeys[8], this.selectedRatePref.getKey());
    super.onResume();
  }
}
