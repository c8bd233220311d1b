/*
 * Editor-action handler that submits both MarsEditor fields, trimmed, when Enter is pressed down
 * in the field it is attached to.
 */
package com.syririx.nine.shouxie.settings;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * MarsEditor的保存动作监听器。<br>
 */
final class MarsEditorSubmitActionListener implements TextView.OnEditorActionListener {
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
   * MarsEditor的保存动作监听器。<br>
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
  MarsEditorSubmitActionListener(MarsEditor editor, 
      EditText firstInput, EditText secondInput) {
    this.editor = editor;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    // A null event, other keys and key-up are not consumed, so action buttons that send no key
    // event never submit here.
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      // 保存词汇
      editor.submit(firstInput.getText().toString().trim(), secondInput.getText().toString().trim());
      // Returning true consumes the Enter key-down so the default action does not also run.
      return true;
    } else {
      return false;
    }
  }
}
