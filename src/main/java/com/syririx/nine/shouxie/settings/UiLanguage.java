/*
 * Settings screen that rebuilds its language list from CallaData.interfaceList on every resume,
 * titling each item from uiLanguageValues when present. onResume reloads settings before building.
 * Clicks move the single checked mark and update only the in-memory settings, and onPause writes
 * them back so the choice survives a restart.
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

/**
 * Lists the UI languages as checkable items and keeps exactly one checked, storing its key in
 * config under settingKeys[1].
 */
public class UiLanguage extends PreferenceActivity {
  /**
   * 当前所选择的语言选项。
   */
  private CheckablePreference selected;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The resource must hold a PreferenceCategory keyed "category", which onResume looks up and
    // refills.
    addPreferencesFromResource(R.xml.ui_language);
  }

  @Override
  protected void onPause() {
    // 保存配置信息以保证重启后依旧有效。
    CallaData.saveSettings();
    super.onPause();
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    // Clicking the already checked item changes nothing.
    if (preference != selected) {
      // 在记录新选项之前，先使当前选项的状态复位为未选择。
      selected.setChecked(false);
      // 设置新选项的信息并使其为选中状态。
      selected = (CheckablePreference)preference;
      selected.setChecked(true);
      // Only the in-memory config changes here; onPause writes it out through saveSettings.
      CallaData.settings.put(CallaData.settingKeys[1], selected.getKey());
    }
    // Returning false leaves the click to the default preference handling.
    return false;
  }

  @Override
  protected void onResume() {
    CallaData.loadSettings();
    String title = CallaData.getApplicationName();
    if (title != null) {
      setTitle(title);
    }
    
    // With an empty interface list the category is not rebuilt; only an error is logged.
    if (CallaData.getInterfaceList().size() > 0) {
      if (CallaData.getUiLanguageValues() == null) {
        Log.e("UiLanguage", "Not find any ui language title information.");
      }
      // 移除原PreferenceCategory包含的Preference，以保证重进设置界面时能重新显示最新的界面语言选项列表。
      PreferenceCategory category = (PreferenceCategory)findPreference("category");
      category.removeAll();
      if (CallaData.getEntryValues() != null) {
        category.setTitle(CallaData.entryValues.getAsString(CallaData.settingKeys[1]));
      }
      
      CheckablePreference preference;
      String key;
      // 将所有有效的语言选项加入category。
      for (String locale : (List<String>)CallaData.interfaceList) {
        // 创建选择项，并设定好所有信息后，添加到布局容器中。
        preference = new CheckablePreference(this, R.layout.language_item);
        // 存储对应的locale的key。
        preference.setKey(locale);
        // A locale with no title entry, or with no title table at all, is shown by its raw key.
        if (CallaData.uiLanguageValues != null && CallaData.uiLanguageValues.containsKey(locale)) {
          preference.setTitle(CallaData.uiLanguageValues.getAsString(locale));
        } else {
          preference.setTitle(locale);
        }
        category.addPreference(preference);
      }
  
      key = CallaData.getSetting(CallaData.settingKeys[1]);
      if (key != null) {
        selected = (CheckablePreference)category.findPreference(key);
      }
      // A stored key that matches no listed locale makes findPreference return null, so the first
      // item is checked instead.
      if (selected == null) {
        // 初始化selected时如果取值错误则取第一个，以防异常情况出现。
        selected = (CheckablePreference)category.getPreference(0);
      }
  
      // The effective choice is written back, so after that fallback the settings hold the first
      // item's key rather than the unknown one.
      CallaData.settings.put(CallaData.settingKeys[1], selected.getKey());
      selected.setChecked(true);
    } else {
      Log.e("UiLanguage", "Not find any ui language information.");
    }
    super.onResume();
  }
}
