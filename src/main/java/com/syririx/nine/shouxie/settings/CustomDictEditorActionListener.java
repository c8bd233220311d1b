/*
 * Editor-action handler that treats an Enter key-down in the custom word box as a confirm: it
 * closes dialog 0 and saves the trimmed text, but only when CallaViewInfo.orientation is 0.
 */
package com.syririx.nine.shouxie.settings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.view.CallaViewInfo;

/**
 * CustomDictSetting的自定义词库输入框的回车动作监听器。<br>
 */
final class CustomDictEditorActionListener implements
    TextView.OnEditorActionListener {
  /**
   * CustomDictSetting的管理对象。
   */
  private CustomDictSetting setting;
  /**
   * 输入框
   */
  private final EditText input;

  /**
   * CustomDictSetting的回车动作监听器。<br>
   * 
   * @param setting
   *          CustomDictSetting的管理对象。
   * 
   * @param input
   *          编辑框对象。
   */
  CustomDictEditorActionListener(CustomDictSetting setting,
      EditText input) {
    this.input = input;
    this.setting = setting;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    // Only a real Enter key-down counts; a null event and key-up both return false.
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      // With a nonzero orientation the event is left unconsumed, so default handling applies.
      if (CallaViewInfo.orientation != 0) {
        return false;
      }
      try {
        // Dialog 0 is dismissed before the word is saved.
        setting.dismissDialog(0);
      } catch (Exception e) {
        // 对话框已不存在时忽略异常。
      }
      setting.saveWord(input.getText().toString().trim());
      return true;
    } else {
      return false;
    }
  }
}
