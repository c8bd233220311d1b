package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

/**
 * CustomDictSetting对话框按钮监听器，关闭对话框后交由设置窗口处理。<br>
 */
final class CustomDictDismissListener implements DialogInterface.OnClickListener {
  /**
   * CustomDictSetting的管理对象。
   */
  private CustomDictSetting setting;

  /**
   * CustomDictSetting对话框按钮监听器。<br>
   * 
   * @param setting
   *          CustomDictSetting的管理对象。
   */
  CustomDictDismissListener(CustomDictSetting setting) {
    this.setting = setting;
  }

  /**
   * The dialog is closed before deleteSelectedWord runs.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    setting.deleteSelectedWord();
  }
}
