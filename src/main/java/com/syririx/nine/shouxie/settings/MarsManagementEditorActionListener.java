package com.syririx.nine.shouxie.settings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syririx.nine.shouxie.view.CallaViewInfo;

/**
 * MarsManagement输入框的回车动作监听器。<br>
 */
final class MarsManagementEditorActionListener implements TextView.OnEditorActionListener {
  /**
   * MarsManagement的管理对象。
   */
  private MarsManagement management;
  /**
   * 解释输入框
   */
  private final EditText explainInput;
  /**
   * 词汇输入框
   */
  private final EditText phraseInput;

  /**
   * Mars文字的监听器。<br>
   * 
   * @param management
   *          MarsManagement的管理对象。
   * 
   * @param explainInput
   *          解释输入框。
   * 
   * @param phraseInput
   *          词汇输入框。
   */
  MarsManagementEditorActionListener(MarsManagement management,
      EditText explainInput, EditText phraseInput) {
    this.management = management;
    this.explainInput = explainInput;
    this.phraseInput = phraseInput;
  }

  /**
   * Handles only Enter key-down and consumes it; a null event or any other key returns false so
   * default handling runs.
   */
  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      // Outside orientation 0, Enter is left to the default handling.
      if (CallaViewInfo.orientation != 0) {
        return false;
      }
      // In mode 1, Enter saves the phrase field alone with null as the other value; in other modes
      // it moves focus to the explanation field.
      if (management.mode != 1) {
        // 输入框获得焦点。
        explainInput.requestFocus();
      } else {
        // 保存词汇
        management.submit(phraseInput.getText().toString().trim(), null);
      }
      return true;
    } else {
      return false;
    }
  }
}
