/*
 * Tells whether the screen counts as upright by reading the orientation from the current resource
 * configuration.
 */
package com.evlenor.utils.device;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenOrientationUtil {

    /**
     * 判断当前屏幕方向
     * @param context
     * @return true表示屏幕竖屏false表示横屏
     */

    public static boolean isVerticalScreen(Context context) {
        Configuration cf = context.getResources().getConfiguration();
        // Only landscape gives false, so portrait and undefined orientations both count as
        // vertical.
        return cf.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
