/*
 * Resolves a per-app files directory, preferring external storage and falling back to internal
 * storage. It makes sure the directory exists before returning its absolute path.
 */
package com.evlenor.utils.device;

import android.content.Context;

import java.io.File;

/**
 * 应用私有存储目录
 */
public class SDCardHelper {

    /**
     * 返回应用在外部存储上的私有目录（同 Context.getExternalFilesDir(type)），目录会被创建。
     * 外部存储不可用时改用内部 files 目录。返回的路径末尾不带分隔符。
     */
    public static String getSDCardPrivateFilesDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            // With a null type the fallback is the files directory itself; otherwise it is a
            // subdirectory named by type, e.g. "Download" gives files/Download.
            dir = type == null ? context.getFilesDir() : new File(context.getFilesDir(), type);
        }
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
