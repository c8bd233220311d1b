/*
 * Handler that receives Register's delayed result message, dismisses the result dialog and, for
 * what 2, finishes the screen.
 */
package com.syririx.nine.shouxie.settings;

import android.os.Handler;
import android.os.Message;

/**
 * 注册窗口的处理者。<br>
 */
final class RegisterHandler extends Handler {
  /**
   * 注册窗口。
   */
  private Register register;

  /**
   * 注册窗口的处理者。<br>
   * 
   * @param register
   *          窗口
   */
  RegisterHandler(Register register) {
    this.register = register;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (register.dialog != null) {
      try {
        // Exceptions from dismiss are swallowed so the finish step still runs.
        register.dialog.dismiss();
      } catch (Exception e) {
        // Do nothing
      }
    }
    if (msg.what == 2) {
      // 注册成功时关闭注册界面。
      register.finish();
    }
  }
}
