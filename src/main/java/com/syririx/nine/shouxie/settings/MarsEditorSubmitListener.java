/*
 * Save-button handler that passes both input fields, trimmed, to MarsEditor.submit.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;
import android.widget.EditText;

/**
 * MarsEditor添加页“保存”监听器。<br>
 */
final class MarsEditorSubmitListener implements View.OnClickListener {
  /**
   * MarsEditor管理对象。
   */
  private MarsEditor editor;
  /**
   * 字串第一个输入框。
   */
  private final EditText firstInput;
  /**
   * 字串第二个输入框。
   */
  private final EditText secondInput;

  /**
   * MarsEditor添加页“保存”监听器。<br>
   * 
   * @param editor
   *          管理对象。
   * 
   * @param firstInput
   *          第一个字串输入框。
   * 
   * @param secondInput
   *          第二个字串输入框。
   */
  MarsEditorSubmitListener(MarsEditor editor, EditText firstInput, EditText secondInput) {
    this.editor = editor;
    this.firstInput = firstInput;
    this.secondInput = secondInput;
  }

  /**
   * This sends both values whatever the editor mode is, in the order firstInput then secondInput,
   * as given to the constructor.
   */
  @Override
  public final void onClick(View v) {
    // 保存词汇
    editor.submit(firstInput.getText().toString().trim(), secondInput.getText().toString().trim());
  }
}
