/*
 * Reports an emulator only when an optional detection class is present and its static check
 * returns Boolean true. Any other result, including null from a failed reflective call, counts as
 * not an emulator.
 */
package com.evlenor.utils.device;

import com.evlenor.utils.RefInvoke;

/**
 * 模拟器检测
 */
public class EmulatorUtil {

    /**
     * 是否模拟器，以 com.snail.antifake 检测库的结果为准（未集成时为否）。
     */
    public static boolean emulatorDetectUtilCheck() {
        return Boolean.TRUE.equals(RefInvoke.invokeStaticMethod("com.snail.antifake.jni.EmulatorDetectUtil", "isEmulator"));
    }
}
