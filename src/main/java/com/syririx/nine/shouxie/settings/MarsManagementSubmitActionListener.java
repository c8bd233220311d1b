/*
 * Editor-action handler that submits both MarsManagement fields, trimmed, on an Enter key-down,
 * but only while CallaViewInfo.orientation is 0.
 */
package com.syririx.nine.shouxie.settings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.view.CallaViewInfo;

/**
 * MarsManagement的保存动作监听器。<br>
 */
final class MarsManagementSubmitActionListener implements TextView.OnEditorActionListener {
  /**
   * MarsManagement的管理对象。
   */
  private MarsManagement management;
  /**
   * 第一个输入框
   */
  private final EditText firstInput;
  /**
   * 第二个输入框
   */
  private final EditText secondInput;

  /**
   * MarsManagement的保存动作监听器。<br>
   * 
   * @param management
   *          MarsManagement的管理对象。
   * 
   * @param firstInput
   *          第一个输入框。
   * 
   * @param secondInput
   *          第二个输入框。
   */
  MarsManagementSubmitActionListener(MarsManagement management, 
      EditText firstInput, EditText secondInput) {
    this.management = management;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    // Null events and anything other than an Enter key-down return false, so the default editor
    // action runs.
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      // With a nonzero orientation even Enter is passed on unconsumed and nothing is saved.
      if (CallaViewInfo.orientation != 0) {
        return false;
      }
      // 保存词汇
      management.submit(firstInput.getText().toString().trim(), secondInput.getText().toString().trim());
      // Returning true consumes the key so the default action does not also run.
      return true;
    } else {
      return false;
    }
  }
}
