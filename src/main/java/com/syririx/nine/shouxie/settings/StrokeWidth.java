/*
 * Lists one sample item per stroke width name and keeps one checked, storing its order under
 * settingKeys[6]. Items are built only while the category is empty, so later resumes keep them and
 * their selection. On the first build the stored position is checked, with 0 as the fallback.
 * strokePreviewActive is true between onResume and onPause, and onPause saves settings.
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

public class StrokeWidth extends PreferenceActivity
{
  /**
   * Moved by clicks. On the first build, onResume replaces it with the item at the stored
   * position.
   */
  private ColorOrWidthSamplePreference selectedWidthPref;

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
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
  {
    if (preference != this.selectedWidthPref) {
      this.selectedWidthPref.setChecked(false);
      this.selectedWidthPref = ((ColorOrWidthSamplePreference)preference);
      this.selectedWidthPref.setChecked(true);
      // Stored as the decimal text of the item's order.
      CallaData.settings.put(CallaData.settingKeys[6], Integer.toString(this.selectedWidthPref.getOrder()));
    }
    return false;
  }

  @Override
  protected void onResume()
  {
    CallaData.strokePreviewActive = true;
    CallaData.loadSettings();
    String title = CallaData.getApplicationName();
    if (title != null) {
      setTitle(title);
    }
    PreferenceCategory pcg = (PreferenceCategory)findPreference("category");
    if (CallaData.getStrokeTagValues() != null) {
      pcg.setTitle(CallaData.strokeTagValues.getAsString(CallaData.settingKeys[6]));
    }
    // Built once per activity; while items exist, onResume neither rebuilds nor reselects.
    if (pcg.getPreferenceCount() <= 0) {
      if (CallaData.getStrokeWidthNames().size() > 0) {
        for (String pname : (List<String>) CallaData.strokeWidthNames) {
          ColorOrWidthSamplePreference cp = new ColorOrWidthSamplePreference(this, -1);
          // The first item created is a provisional selection, replaced once the stored order is
          // read.
          if (this.selectedWidthPref == null) {
            this.selectedWidthPref = cp;
          }
          cp.setKey(pname);
          pcg.addPreference(cp);
        }
        String storedOrder = CallaData.getSetting(CallaData.settingKeys[6]);
        int order = 0;
        try {
          // Decimal text, so "2" picks the third item. Bad text gives 0, and a value at or past
          // the item count falls back to 0.
          order = Integer.parseInt(storedOrder);
        }
        catch (Exception e)
        {
        }
        if (order >= pcg.getPreferenceCount())
          order = 0;
        this.selectedWidthPref = ((ColorOrWidthSamplePreference)pcg.getPreference(order));
        this.selectedWidthPref.setChecked(true);
        // Writes the possibly corrected order back.
        CallaData.settings.put(CallaData.settingKeys[6], Integer.toString(this.selectedWidthPref.getOrder()));
      }
      else
      {
        Log.e("StrokeWidth", "Not find any stroke width information.");
      }
    }
    super.onResume();
  }
}
