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
   * 词汇输入框
   */
  private final EditText phraseInput;
  /**
   * 解释输入框
   */
  private final EditText explainInput;

  /**
   * MarsManagement的保存按钮监听器。<br>
   * 
   * @param management
   *          MarsManagement的管理对象。
   * 
   * @param phraseInput
   *          词汇输入框。
   * 
   * @param explainInput
   *          解释输入框。
   */
  MarsManagementClickListener(MarsManagement management, 
      EditText phraseInput, EditText explainInput) {
    this.management = management;
    this.phraseInput = phraseInput;
    this.explainInput = explainInput;
  }

  /**
   * Both inputs are trimmed of surrounding whitespace before they are passed to submit to be
   * saved.
   */
  @Override
  public final void onClick(View v) {
    // 保存词汇按钮。
    management.submit(phraseInput.getText().toString().trim(), explainInput.getText().toString().trim());
  }
}
