/*
 * Sets the system gesture exclusion rectangles on a decor view. The rectangle either covers almost
 * the whole screen or is a single empty rectangle that clears the exclusion.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

/**
 * 边缘手势工具类
 * 用于控制Activity的边缘滑动触发返回事件
 */
public class GestureExclusion {


  /**
   * 设置指定view的边缘手势响应
   *
   * @param activity 宿主页面
   * @param isAll    true 全局拦截边缘滑动 ，false不拦截边缘滑动
   */

  public static void setGestureExclusion(Activity activity, View decorView, boolean isAll) {
    // setSystemGestureExclusionRects exists only from API 29, so older devices return without any
    // change.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      return;
    }

    // A null view or activity, or an activity that is finishing or destroyed, is ignored.
    if (decorView == null || activity == null ||
        activity.isDestroyed() || activity.isFinishing()) {
      return;
    }

    ArrayList<Rect> exclusions = new ArrayList<>(2);
    if (isAll) {
      // 配置拦截边缘手势的具体位置信息
      DisplayMetrics out = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(out);
      // Covers the full width and all of the height except a 16dp strip at the bottom; for
      // example, a 1080x2400 screen at density 3 gives the rect (0,0,1080,2352).
      exclusions.add(new Rect(0, 0, out.widthPixels,
          out.heightPixels - (int) (16 * out.density)));
    } else {
      //不拦截边缘手势，传入一个空的rect
      exclusions.add(new Rect());
    }
    //添加对应的响应区域,所有View类在Android 10及更高版本上都支持此方法
    decorView.setSystemGestureExclusionRects(exclusions);

  }
}
