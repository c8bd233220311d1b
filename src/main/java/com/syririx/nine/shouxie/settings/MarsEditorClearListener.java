/*
 * Dialog button handler that empties MarsEditor's phrase and explanation fields.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syririx.nine.shouxie.R;

/**
 * MarsEditor编辑页清空按钮监听器。<br>
 */
final class MarsEditorClearListener implements DialogInterface.OnClickListener {
  /**
   * MarsEditor管理对象。
   */
  private MarsEditor editor;
  
  /**
   * MarsEditor编辑页清空按钮监听器。<br>
   * 
   * @param editor
   *          管理对象。
   */
  MarsEditorClearListener(MarsEditor editor) {
    this.editor = editor;
  }
  
  /**
   * Both views are looked up on each click, so the editor's layout must contain both ids. The
   * editor itself stays open.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ((EditText)editor.findViewById(R.id.marseditor_phrase)).setText("");
    ((EditText)editor.findViewById(R.id.marseditor_explain)).setText("");
  }
}
