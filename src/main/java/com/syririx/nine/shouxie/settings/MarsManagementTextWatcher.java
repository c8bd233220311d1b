package com.syririx.nine.shouxie.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.syririx.nine.shouxie.data.Recognition;

/**
 * MarsManagement词汇编辑框文本内容监听器。<br>
 */
final class MarsManagementTextWatcher implements TextWatcher {
  /**
   * MarsManagement的管理对象。
   */
  private MarsManagement management;
  /**
   * 解释输入框
   */
  private final EditText explainInput;

  /**
   * 内容监听器。<br>
   * 
   * @param management
   *          Mars文字编辑对象
   * 
   * @param explainInput
   *          解释输入框
   */
  MarsManagementTextWatcher(MarsManagement management, EditText explainInput) {
    this.explainInput = explainInput;
    this.management = management;
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before,
      int count) {
  }

  /**
   * In mode 2 a single character typed in the phrase box puts its converted form into the
   * explanation box; this watcher is on the phrase box only, so setting that text does not fire it.
   */
  @Override
  public final void afterTextChanged(Editable s) {
    if (management.mode == 2) {
      // 只能取输入框内第一个Unicode。
      if (s.length() == 1) {
        String chr = s.subSequence(0, 1).toString();
        explainInput.setText(Recognition.convertToMarsWord(chr));
      }
    }
  }
}
