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
   * 词汇输入框
   */
  private final EditText phraseInput;
  /**
   * 解释输入框
   */
  private final EditText explainInput;

  /**
   * MarsEditor的保存动作监听器。<br>
   * 
   * @param editor
   *          MarsEditor的管理对象。
   * 
   * @param phraseInput
   *          词汇输入框。
   * 
   * @param explainInput
   *          解释输入框。
   */
  MarsEditorSubmitActionListener(MarsEditor editor, 
      EditText phraseInput, EditText explainInput) {
    this.editor = editor;
    this.phraseInput = phraseInput;
    this.explainInput = explainInput;
  }

  /**
   * Enter key-down saves both trimmed fields; unlike the MarsManagement listeners, orientation is
   * not checked.
   */
  @Override
  public final boolean onEditorAction(TextView v, int actionId,
      KeyEvent event) {
    if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      // 保存词汇
      editor.submit(phraseInput.getText().toString().trim(), explainInput.getText().toString().trim());
      return true;
    } else {
      return false;
    }
  }
}
