package com.evlenor.utils.device;

import android.os.Build;

import com.evlenor.utils.RefInvoke;

/**
 * 模拟器检测
 */
public class EmulatorUtil {

    /**
     * 是否模拟器。集成了 com.snail.antifake 检测库时以它的结果为准，否则按 Build 属性判断。
     */
    public static boolean emulatorDetectUtilCheck() {
        Object result = RefInvoke.invokeStaticMethod("com.snail.antifake.jni.EmulatorDetectUtil", "isEmulator");
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk_gphone");
    }
}
