package com.syririx.nine.shouxie.settings;

import android.view.View;
import android.widget.EditText;

/**
 * MarsManagement的保存按钮监听器。<br>
 */
final class MarsManagementClickListener implements View.OnClickListener {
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
   * MarsManagement的保存按钮监听器。<br>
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
  MarsManagementClickListener(MarsManagement management, 
      EditText firstInput, EditText secondInput) {
    this.management = management;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
  }

  /**
   * Both inputs are trimmed of surrounding whitespace before they are passed to submit to be
   * saved.
   */
  @Override
  public final void onClick(View v) {
    // 保存词汇按钮。
    management.submit(firstInput.getText().toString().trim(), secondInput.getText().toString().trim());
  }
}
