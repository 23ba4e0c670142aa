// Stand-in for the NG ad SDK's privacy switches, written from JiuyouAdObserver's use of it.
package cn.sirius.nga.config;

public abstract class NGCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseAndroidId();
}
