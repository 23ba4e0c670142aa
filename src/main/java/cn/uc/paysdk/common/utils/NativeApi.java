/*
 * Java side of the native library "ugpsdk", which the static initializer loads when the class
 * first initializes, so even the plain Java helpers here need that library to load. The helpers
 * locate native payloads. getSoFullPath points into the app's private "libs" directory, and
 * getLoadSDKPath builds an asset path under "libugpsdk" for the ABI chosen by getABI.
 * copyFileFromAssets extracts an asset to a file once and reuses it afterwards. The native methods
 * take and return raw byte arrays or strings and are bound to the loaded library.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.log.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeApi {

    public static final String SO_FILE_NAME = "libugpsdk.so";
    public static final String SDK_FILE_NAME = "libugpsdk.sdk";

    public static final String SDK_FILE_PATH = "libugpsdk";

    private static final String TAG = "NativeApi";

    /**
     * Caches the ABI picked on the first getABI call for the rest of the process; later calls
     * never re-scan the assets.
     */
    private static String sSuitableABI;

    static {
        // Runs once, at class initialization; if the library cannot be found, UnsatisfiedLinkError
        // propagates and the class cannot be used.
        System.loadLibrary("ugpsdk");
    }

    public static boolean copyFileFromAssets(Context context,
                                             String fileName, String path) {
        FileOutputStream fileOs = null;
        InputStream assetsInputStream = null;
        try {
            File file = new File(path);
            file.setExecutable(true,false);
            // An existing non-empty file counts as complete and is never recopied; a zero-byte
            // file left by an earlier run is overwritten.
            if (file.exists() && file.length() > 0) {
                return true;
            }
            fileOs = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            AssetManager am = context.getAssets();
            assetsInputStream = am.open(fileName);
            int i;
            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            while ((i = assetsInputStream.read(temp)) > 0) {
                fileOs.write(temp, 0, i);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file must not pass as complete on the next call.
            new File(path).delete();
        } finally {
            // Both streams are closed on every path, including the early return for an existing
            // file, when they are still null.
            StreamUtil.close(fileOs);
            StreamUtil.close(assetsInputStream);
        }
        return false;
    }

    public static String getSoFullPath(Context context) {
        // getDir creates the private directory if it does not exist, so the returned path's parent
        // always exists.
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + File.separator + SO_FILE_NAME;
    }

    public static String getLoadSDKPath(Context context) {
        // Example: with ABI "arm64-v8a" this returns "libugpsdk/arm64-v8a/libugpsdk.sdk", matching
        // the asset folder layout that getABI lists.
        return SDK_FILE_PATH + File.separator + getABI(context) + File.separator + SDK_FILE_NAME;
    }

    /**
     * 获取当前设备支持的ABI
     */
    private static String getABI(Context context) {
        // Example: CPU_ABI "arm64-v8a", CPU_ABI2 "armeabi-v7a", and assets under "libugpsdk"
        // listing only "armeabi-v7a". The primary ABI finds no match, the secondary does, and
        // "armeabi-v7a" is cached.
        if (TextUtils.isEmpty(sSuitableABI)) {
            String suitABI = "armeabi";
            String[] supportABIs = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            String[] usableABIs;
            try {
                usableABIs = context.getAssets().list(SDK_FILE_PATH);
                //存在完全匹配，直接使用当前abi;
                Loop:
                for (String abi : supportABIs) {
                    // The outer loop goes over device ABIs in order, so the primary ABI wins when
                    // both have asset folders; the labelled break stops both loops at the first
                    // match.
                    for (String usableABI : usableABIs) {
                        if (abi.equals(usableABI)) {
                            suitABI = abi;
                            break Loop;
                        }
                    }
                }
            } catch (IOException e) {
                // Listing failed, so the "armeabi" default is kept and still cached, whether or
                // not such an asset folder exists.
                SdkLogger.debug(TAG, "getABI# 没有合适so适配当前ABI:" + supportABIs[0] + ":" + supportABIs[1]);
            }
            sSuitableABI = suitABI;
        }
        SdkLogger.debug(TAG, "getABI# 使用ABI:" + sSuitableABI);
        return sSuitableABI;
    }

    public static native int Initialize(Context context, Bundle gameInfo, AssetManager am, String sdkFilePath);

    public static native byte[] encode(byte[] data);

    public static native byte[] decode(byte[] data);

    /**
     * 加密
     */
    public static native byte[] m9encode(byte[] bsrc);

    /**
     * 解密
     */
    public static native byte[] m9decode(byte[] bsrc);


    public static native byte[] vaildData(int type, byte[] data);

    public static native byte[] validData(int type, byte[] data, int option);

    public static native byte[] signData(int type, byte[] data, int option);

    public static native String getVersion();

    public static native int writeMessage(String type, String key, String message);

}
