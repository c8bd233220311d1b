/*
 * Register-button handler that copies the code and user name fields into CallaData, runs
 * checkRegistration and shows the localized result in Register's shared dialog. A delayed message
 * to register.handler then closes the dialog. Its what value is 1 for failures and 2 for success,
 * and only 2 leads RegisterHandler to finish the screen.
 */
package com.syririx.nine.shouxie.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syririx.nine.shouxie.R;
import com.syririx.nine.shouxie.data.CallaData;

/**
 * 注册窗口中注册按钮监听器。<br>
 */
final class RegisterClickListener implements View.OnClickListener {
  /**
   * 窗口
   */
  private Register register;
  /**
   * 按钮对象。
   */
  private final Button button;

  /**
   * 注册按钮监听器。<br>
   * 
   * @param register
   *          窗口对象。
   * 
   * @param button
   *          按钮对象。
   */
  RegisterClickListener(Register register, Button button) {
    this.register = register;
    this.button = button;
  }

  @Override
  public final void onClick(View v) {
    // 禁用注册，防止重复注册。
    button.setEnabled(false);
    
    // 获取输入的注册码和用户名。
    CallaData.registrationCode = ((EditText)register.findViewById(R.id.product_code)).getText()
        .toString();
    // Both values are stored untrimmed, so surrounding spaces become part of the checked code.
    CallaData.userName = ((EditText)register.findViewById(R.id.product_username)).getText()
        .toString();
    // 校验注册码。
    int result = CallaData.checkRegistration();
    // 定义提示信息相关值。
    String message;
    int what;
    // -1 means an invalid code, -2 a failed save, anything else success; each message falls back
    // to fixed English text when messagesValues lacks its key.
    if (result == -1) {
      // 注册码无效。
      message = (CallaData.messagesValues != null && CallaData.messagesValues.containsKey(Register.messageKeys[3]))
          ? CallaData.messagesValues.getAsString(Register.messageKeys[3])
          : "Invalid Code";
      what = 1;
    } else if (result == -2) {
      // 保存注册码到文件失败。
      message = (CallaData.messagesValues != null && CallaData.messagesValues.containsKey(Register.messageKeys[6]))
          ? CallaData.messagesValues.getAsString(Register.messageKeys[6])
          : "Save code to file failed.";
      what = 1;
    } else {
      message = (CallaData.messagesValues != null && CallaData.messagesValues.containsKey(Register.messageKeys[4]))
          ? CallaData.messagesValues.getAsString(Register.messageKeys[4])
          : "Successful.";
      what = 2;
    }

    // The dialog is created once and reused, so a later click replaces the message shown in the
    // same dialog.
    if (register.dialog == null) {
      register.dialog = new AlertDialog.Builder(register).create();
    }
    register.dialog.setMessage(message);
    register.dialog.show();

    // 延迟通过Handler关闭对话框。
    register.handler.sendEmptyMessageDelayed(what, 1200L);

    // 出现警告信息时要使按钮可用，并不销毁页面。
    if (what == 1) {
      // Only failures re-enable the button. After success it stays disabled until the delayed
      // message finishes the screen.
      button.setEnabled(true);
    }
  }
}
