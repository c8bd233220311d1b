package com.syririx.nine.shouxie.settings;

import android.view.View;

/**
 * CustomDictSetting的按钮监听器。<br>
 */
final class CustomDictClickListener implements View.OnClickListener {
  /**
   * CustomDictSetting的管理对象。
   */
  private CustomDictSetting setting;

  /**
   * CustomDictSetting的按钮监听器。<br>
   * 
   * @param setting
   *          CustomDictSetting的管理对象。
   */
  CustomDictClickListener(CustomDictSetting setting) {
    this.setting = setting;
  }

  /**
   * The click is handled entirely by showEditDialog.
   */
  @Override
  public final void onClick(View v) {
    setting.showEditDialog(null);
  }
}
