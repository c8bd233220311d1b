/*
 * Dismiss handler for a DictSetting dialog that resets browsing state (depth, folder and file
 * lists) and then removes the dialog by the id given at construction, so it is rebuilt next time.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

/**
 * 词库对话框关闭监听器。<br>
 */
final class DictDismissListener implements DialogInterface.OnDismissListener {
  /**
   * 设置窗口。
   */
  private DictSetting setting;
  /**
   * 对话框id。
   */
  private final int dialogId;

  /**
   * 词库对话框关闭监听器。<br>
   * 
   * @param setting
   *          设置窗口。
   * 
   * @param dialogId
   *          对话框id。
   */
  DictDismissListener(DictSetting setting, int dialogId) {
    this.setting = setting;
    // dialogId must match the id the dialog was shown under.
    this.dialogId = dialogId;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // 清空内存的使用。
    setting.depth = 0;
    setting.folders.clear();
    setting.files.clear();

    // 把指定的对话框从管理器中删除。
    setting.removeDialog(dialogId);
  }
}
