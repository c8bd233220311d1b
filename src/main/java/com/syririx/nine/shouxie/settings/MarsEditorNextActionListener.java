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
   * 解释输入框
   */
  private final EditText explainInput;
  /**
   * 词汇输入框
   */
  private final EditText phraseInput;

  /**
   * MarsEditor的确定动作监听器。<br>
   * 
   * @param editor
   *          MarsEditor的管理对象。
   * 
   * @param explainInput
   *          解释输入框。
   * 
   * @param phraseInput
   *          词汇输入框。
   */
  MarsEditorNextActionListener(MarsEditor editor, 
      EditText explainInput, EditText phraseInput) {
    this.editor = editor;
    this.explainInput = explainInput;
    this.phraseInput = phraseInput;
  }


  /**
   * Handles only Enter key-down; in mode 1 it saves the phrase field with null as the other value,
   * otherwise it moves focus to the explanation field.
   */
  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      if (editor.mode != 1) {
        // 输入框获得焦点。
        explainInput.requestFocus();
      } else {
        // 保存词汇
        editor.submit(phraseInput.getText().toString().trim(), null);
      }
      return true;
    } else {
      return false;
    }
  }
}
