/*
 * Plain view that paints GestureShower's current gestureBitmap over a fixed background.
 */
package com.syririx.nine.shouxie.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.syririx.nine.shouxie.R;

/**
 * GestureShower中的绘制View。<br>
 */
final class GestureShowerView extends View {
  /**
   * 存储必要信息的容器。
   */
  private GestureShower shower;

  public GestureShowerView(GestureShower shower, Context context) {
    super(context);
    this.shower = shower;

    // 设置背景。
    setBackgroundResource(R.drawable.setting_showgesture_backgroud);
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    // Until a bitmap is set, only the background shows. The bitmap is drawn unscaled at the
    // top-left corner.
    if (shower.gestureBitmap != null) {
      canvas.drawBitmap(shower.gestureBitmap, 0f, 0f, null);
    }
  }
}
