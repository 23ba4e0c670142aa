// Stand-in for the emulator detector library (com.snail.antifake.jni.EmulatorDetectUtil), written from
// its callers (EmulatorApi, EmulatorUtil) only: isEmulator() judges this device by its Build fields.
package com.snail.antifake.jni;

import android.os.Build;

public class EmulatorDetectUtil {

    public static boolean isEmulator() {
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
