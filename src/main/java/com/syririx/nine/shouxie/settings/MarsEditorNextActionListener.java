package com.syririx.nine.shouxie.settings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * MarsEditor的确定动作监听器。<br>
 */
final class MarsEditorNextActionListener implements TextView.OnEditorActionListener {
  /**
   * MarsEditor的管理对象。
   */
  private MarsEditor editor;
  /**
   * 第一个输入框
   */
  private final EditText firstInput;
  /**
   * 第二个输入框
   */
  private final EditText secondInput;

  /**
   * MarsEditor的确定动作监听器。<br>
   * 
   * @param editor
   *          MarsEditor的管理对象。
   * 
   * @param firstInput
   *          第一个输入框。
   * 
   * @param secondInput
   *          第二个输入框。
   */
  MarsEditorNextActionListener(MarsEditor editor, 
      EditText firstInput, EditText secondInput) {
    this.editor = editor;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
  }


  /**
   * Handles only Enter key-down; in mode 1 it saves the second field with null as the other value,
   * otherwise it moves focus to the first field.
   */
  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (editor.mode != 1) {
        // 输入框获得焦点。
        firstInput.requestFocus();
      } else {
        // 保存词汇
        editor.submit(secondInput.getText().toString().trim(), null);
      }
      return true;
    } else {
      return false;
    }
  }
}
