/*
 * Dialog button handler that finishes the MarsEditor activity when pressed.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

/**
 * MarsEditor编辑页“完成”监听器。<br>
 */
final class MarsEditorFinishListener implements DialogInterface.OnClickListener {
  /**
   * 设置管理对象。
   */
  private MarsEditor editor;

  /**
   * MarsEditor编辑页“完成”监听器。<br>
   * 
   * @param editor
   *          管理对象。
   */
  MarsEditorFinishListener(MarsEditor editor) {
    this.editor = editor;
  }

  /**
   * Nothing is submitted first; finishing the activity ends the whole editing screen.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // 关闭编辑页面。
    editor.finish();
  }
}
