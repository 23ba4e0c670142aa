/*
 * Holds a flag set in the constructor that tells whether any ABI the device supports appears in a
 * fixed list of four architectures. The constructor compares every supported ABI with every listed
 * one. AppIdsUpdater defines the shape of the callback that delivers an oaid result.
 */
package com.evlenor.utils.device;

import android.os.Build;

/**
 * oaid获取辅助类。OaidUtil 在 msaoaidsec 库加载成功后创建它；
 * isArchSupport 表示当前设备的 CPU 架构是否有该库可用。
 */
public class OaidTempHelper {

    /**
     * msaoaidsec 库提供的 CPU 架构
     */
    private static final String[] SUPPORT_ABIS = {"armeabi-v7a", "arm64-v8a", "x86", "x86_64"};

    /**
     * Stays false unless a match is found, e.g. a device reporting only "mips" leaves it false.
     */
    public boolean isArchSupport;

    public OaidTempHelper(AppIdsUpdater appIdsUpdater, String libName) {
        for (String abi : Build.SUPPORTED_ABIS) {
            for (String support : SUPPORT_ABIS) {
                if (support.equals(abi)) {
                    isArchSupport = true;
                }
            }
        }
    }

    /**
     * oaid结果回调
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
