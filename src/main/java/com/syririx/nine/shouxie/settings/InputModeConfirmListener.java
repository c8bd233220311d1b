package com.syririx.nine.shouxie.settings;

import android.content.DialogInterface;

import com.syririx.nine.shouxie.data.CallaData;

/**
 * 手写模式的切换警告的确定按钮监听器。<br>
 */
final class InputModeConfirmListener implements DialogInterface.OnClickListener {
  /**
   * 模式设置对象。
   */
  private InputMode mode;

  /**
   * 确定按钮监听器。<br>
   * 
   * @param mode
   *          模式设置对象。
   */
  InputModeConfirmListener(InputMode mode) {
    this.mode = mode;
  }

  /**
   * The dialog always closes. The selection switches only if a choice is pending, and then
   * settingKeys[3] and [4] are forced to fixed values.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (mode.pendingPreference != null) {
      mode.selectedPreference.setChecked(false);
      mode.selectedPreference = mode.pendingPreference;
      mode.selectedPreference.setChecked(true);
      CallaData.settings.put(CallaData.settingKeys[3],
          "simplified_chinese");
      CallaData.settings.put(CallaData.settingKeys[4],
          "magic_grid");
    }
  }
}
