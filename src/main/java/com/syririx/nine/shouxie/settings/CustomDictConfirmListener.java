/*
 * Dialog positive-button handler that passes the edit box text, trimmed of surrounding whitespace,
 * to CustomDictSetting.saveWord.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * CustomDictSetting的添加对话框的确定按钮监听器。<br>
 */
final class CustomDictConfirmListener implements DialogInterface.OnClickListener {
  /**
   * CustomDictSetting的管理对象。
   */
  private CustomDictSetting setting;
  /**
   * CustomDictSetting的添加对话框的输入框。
   */
  private final EditText input;

  /**
   * CustomDictSetting的添加对话框的确定按钮监听器。<br>
   * 
   * @param setting
   *          CustomDictSetting的管理对象。
   * 
   * @param input
   *          编辑框对象。
   */
  CustomDictConfirmListener(CustomDictSetting setting, EditText input) {
    this.input = input;
    this.setting = setting;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The text is read when the button is clicked, so the latest typing is saved. Empty input
    // still reaches saveWord.
    setting.saveWord(input.getText().toString().trim());
  }
}
