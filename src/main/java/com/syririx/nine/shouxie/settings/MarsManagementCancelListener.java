/*
 * Button handler that dismisses MarsManagement's edit dialog without saving.
 */
package com.syririx.nine.shouxie.settings;

import android.view.View;

/**
 * MarsManagement编辑页的取消按钮监听器。<br>
 */
final class MarsManagementCancelListener implements View.OnClickListener {
  /**
   * MarsManagement的管理对象。
   */
  private MarsManagement management;

  /**
   * MarsManagement编辑页的取消按钮监听器。<br>
   * 
   * @param management
   *          MarsManagement的管理对象。
   */
  MarsManagementCancelListener(MarsManagement management) {
    this.management = management;
  }

  /**
   * The typed text is dropped. Only the dialog closes, and the MarsManagement screen stays open.
   */
  @Override
  public final void onClick(View v) {
    // 关闭添加对话框。
    management.editDialog.dismiss();
  }
}
