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
   * 词汇输入框。
   */
  private final EditText phraseInput;
  /**
   * 解释输入框。
   */
  private final EditText explainInput;

  /**
   * MarsEditor添加页“保存”监听器。<br>
   * 
   * @param editor
   *          管理对象。
   * 
   * @param phraseInput
   *          词汇输入框。
   * 
   * @param explainInput
   *          解释输入框。
   */
  MarsEditorSubmitListener(MarsEditor editor, EditText phraseInput, EditText explainInput) {
    this.editor = editor;
    this.phraseInput = phraseInput;
    this.explainInput = explainInput;
  }

  /**
   * Same save path as pressing Enter in the explanation field, with both fields trimmed.
   */
  @Override
  public final void onClick(View v) {
    // 保存词汇
    editor.submit(phraseInput.getText().toString().trim(), explainInput.getText().toString().trim());
  }
}
