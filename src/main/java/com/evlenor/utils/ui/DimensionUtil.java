/*
 * Converts dp to pixels using the screen density.
 */
package com.evlenor.utils.ui;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimensionUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dpValue * density + 0.5f);
    }
}
