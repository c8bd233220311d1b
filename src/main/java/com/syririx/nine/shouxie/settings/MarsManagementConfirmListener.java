/*
 * Warning-dialog OK handler that opens MarsManagement's dialog 0.
 */
package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

/**
 * MarsManagement警告窗口“确定”按钮的监听器。<br>
 */
final class MarsManagementConfirmListener implements DialogInterface.OnClickListener {
  /**
   * MarsManagement的管理对象。
   */
  private MarsManagement management;

  /**
   * MarsManagement警告窗口“确定”按钮的监听器。<br>
   * 
   * @param management
   *          MarsManagement的管理对象。
   */
  MarsManagementConfirmListener(MarsManagement management) {
    this.management = management;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Dialog 0 goes through the activity's managed dialogs, so it is built by onCreateDialog the
    // first time and reused afterwards unless it is removed.
    management.showDialog(0);
  }
}
