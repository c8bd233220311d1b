/*
 * Button handler that closes MarsEditor by finishing the activity, saving nothing.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;

/**
 * MarsEditor添加页“取消”监听器。<br>
 */
final class MarsEditorCloseListener implements View.OnClickListener {
  /**
   * MarsEditor管理对象。
   */
  private MarsEditor editor;

  /**
   * MarsEditor添加页“取消”监听器。<br>
   * 
   * @param editor
   *          管理对象。
   */
  MarsEditorCloseListener(MarsEditor editor) {
    this.editor = editor;
  }

  /**
   * Typed text is discarded, since no submit call comes before finish.
   */
  @Override
  public final void onClick(View v) {
    // 关闭添加页面。
    editor.finish();
  }
}
