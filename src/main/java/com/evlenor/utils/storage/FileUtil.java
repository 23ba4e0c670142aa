/*
 * Small file and package helpers. readInFile and writeInFile move whole text files as UTF-8
 * strings and log I/O errors through LoggerUtil instead of throwing them. isMounted checks the
 * external storage state, and installPackage hands an APK file to the system installer through an
 * ACTION_VIEW intent.
 */
package com.evlenor.utils.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evlenor.utils.futils.LoggerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写和安装包工具，可被继承（如 UserFileUtil）
 */
public class FileUtil {

    /**
     * 读取整个文件内容，文件不存在或读取失败时返回 ""
     */
    public static String readInFile(String path) {
        File file = new File(path);
        // A missing file and an unreadable one both give "", so callers cannot tell either from an
        // empty file.
        if (!file.exists()) {
            return "";
        }
        try (InputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 1 KB reads still decodes correctly.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LoggerUtil.d(e);
        }
        return "";
    }

    /**
     * 覆盖写入文件，父目录不存在时创建
     */
    public static void writeInFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Passing false for append truncates any existing content before writing.
        try (OutputStream os = new FileOutputStream(file, false)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
            os.flush();
        } catch (IOException e) {
            LoggerUtil.d(e);
        }
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 调起系统安装器安装apk
     */
    public static void installPackage(Context context, File file) {
        LoggerUtil.d("安装包 ---> " + file);
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an Activity, such as the application, start the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
