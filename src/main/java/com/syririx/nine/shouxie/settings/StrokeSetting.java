/*
 * Shows the stroke settings list from R.xml.stroke_setting with a sample stroke drawn below it.
 * onCreate adds the sample view as a list footer. onResume reloads settings, retitles items from
 * strokeTagValues and strokeValues, then sets up HWColorPen from the values stored under
 * settingKeys[5] to [8] and draws the sample. strokePreviewActive is true between onResume and
 * onPause.
 */
package com.syririx.nine.shouxie.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalmetor.colorpen.HWColorPen;
import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;
import com.syririx.nine.shouxie.view.ExampleStrokeView;

import java.util.Iterator;
import java.util.Map;

public class StrokeSetting extends PreferenceActivity
{
  private ExampleStrokeView exampleView;
  private RelativeLayout previewContainer;

  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    addPreferencesFromResource(R.xml.stroke_setting);
    this.previewContainer = new RelativeLayout(this);
    this.exampleView = new ExampleStrokeView(this);
    // The preview is 160x160 pixels, centred horizontally, 20 pixels below the list.
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(160, 160);
    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    rlp.setMargins(0, 20, 0, 0);
    this.previewContainer.addView(this.exampleView, rlp);
    // The footer is added with no data and is not selectable, so taps on the preview reach no
    // preference.
    getListView().addFooterView(this.previewContainer, null, false);
  }

  @Override
  protected void onPause()
  {
    CallaData.strokePreviewActive = false;
    super.onPause();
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
    if (CallaData.getStrokeTagValues() == null) {
      Log.e("StrokeSetting", "Not find any stroke title information.");
    }
    if (CallaData.getStrokeValues() == null) {
      Log.e("StrokeSetting", "Not find any stroke summary information.");
    }
    if (CallaData.strokeTagValues != null) {
      // Each tag entry names a preference by its key: the entry's value becomes the title, and
      // strokeValues supplies an optional summary. An entry with no matching preference throws
      // inside the try and is skipped.
      Iterator iterator = CallaData.strokeTagValues.valueSet().iterator();

      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry)iterator.next();
        try {
          String key = (String)entry.getKey();

          Preference preference = findPreference(key);

          preference.setTitle((String)entry.getValue());

          if ((CallaData.strokeValues != null) && (CallaData.strokeValues.containsKey(key)))
            preference.setSummary(CallaData.strokeValues.getAsString(key));
        }
        catch (Exception e)
        {
        }
      }
    }
    // If any of the four settings is missing or not a number, the preview is hidden;
    // otherwise it is shown.
    try {
      // Each of the four settings is parsed as decimal text.
      int style = Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[5]));

      int width = Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[6]));

      int color = Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[7]));

      int speed = Integer.parseInt(CallaData.getSetting(CallaData.settingKeys[8]));

      // Clear the preview bitmap and hand its pixels to the pen engine
      ExampleStrokeView view = this.exampleView;
      view.bitmap.eraseColor(view.penColor);
      view.bitmap.getPixels(view.pixels, 0, view.width, 0, 0, view.width, view.height);
      HWColorPen.initializeEx(view.width, view.height, view.pixels);
      // Colors above 14 are shifted by 85 before they reach the pen, so 15 becomes 100 while 3
      // stays 3. The width order is raised by one, so order 0 gives 1.
      HWColorPen.setPen(1, style, color > 14 ? color + 85 : color, width + 1, speed);
      this.exampleView.drawStrokeExample();
      this.exampleView.setVisibility(View.VISIBLE);
    }
    catch (Exception e)
    {
      this.exampleView.setVisibility(View.GONE);
    }
    super.onResume();
  }
}
