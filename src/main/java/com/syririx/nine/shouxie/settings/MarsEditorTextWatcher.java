package com.syririx.nine.shouxie.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.syririx.nine.shouxie.data.Recognition;

/**
 * MarsEditor词汇编辑框文本内容监听器。<br>
 */
final class MarsEditorTextWatcher implements TextWatcher {
  /**
   * MarsEditor编辑对象。
   */
  private MarsEditor editor;
  /**
   * 解释输入框
   */
  private final EditText explainInput;

  /**
   * 内容监听器。<br>
   * 
   * @param editor
   *          Mars文字编辑对象
   * 
   * @param explainInput
   *          解释输入框
   */
  MarsEditorTextWatcher(MarsEditor editor, EditText explainInput) {
    this.explainInput = explainInput;
    this.editor = editor;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before,
      int count) {
  }

  @Override
  public final void afterTextChanged(Editable s) {
    // In mode 2 a single character typed in the phrase box puts its converted form into the
    // explanation box; this watcher is on the phrase box only, so setting that text does not fire it.
    if (editor.mode == 2) {
      // 只能取输入框内第一个Unicode。
      if (s.length() == 1) {
        String chr = s.subSequence(0, 1).toString();
        explainInput.setText(Recognition.convertToMarsWord(chr));
      }
    }
  }
}
