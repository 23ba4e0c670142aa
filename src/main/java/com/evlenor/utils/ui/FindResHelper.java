/*
 * Resolves id and layout names to resource ids in the package of the context stored by init.
 */
package com.evlenor.utils.ui;

import android.content.Context;

/**
 * 用 init 时保存的 Application 查找 id 和 layout。未初始化时返回0。
 */
public class FindResHelper {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static int RId(String name) {
        return getIdentifier("id", name);
    }

    public static int RLayout(String name) {
        return getIdentifier("layout", name);
    }

    private static int getIdentifier(String type, String name) {
        // 0 is also what getIdentifier returns for an unknown name, so callers cannot tell a
        // missing init from a missing resource.
        if (mContext == null) {
            return 0;
        }
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
