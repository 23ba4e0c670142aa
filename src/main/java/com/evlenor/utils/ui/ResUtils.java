/*
 * Looks up resource ids by type and name.
 */
package com.evlenor.utils.ui;

import android.content.Context;

/**
 * 按类型和名称查找应用包内的资源id
 */
public class ResUtils {

    /**
     * @param type 资源类型，如 "id"、"layout"、"drawable"、"style"、"string"
     * @param name 资源名称
     * @return 资源id，找不到时为0
     */
    public static int getResId(Context context, String type, String name) {
        // The search runs at run time by name, only within the context's own package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
