/*
 * Process-wide singleton holding init settings. The instance is created lazily by getInstance,
 * which is the only synchronized member; the setters and getters are plain field access. The game
 * fills the fields before init, and later code reads them from this one shared instance.
 */
package com.evlenor.platform.entry;

import com.evlenor.utils.httpdns.ResultInfo;

/**
 * 平台 SDK 初始化参数（单例）。CQApplicationBootstrap 通过反射调用 getInstance、setYinsiUrl、
 * setXieyiUrl 设置协议地址；游戏在 SdkCenterManger.init 前填好其余参数。
 */
public class PlatformSDKInitInfo {

    private static PlatformSDKInitInfo instance;

    private String fromId = "";
    private String gameId = "";
    /** true 使用测试环境地址 */
    private boolean debugEnvironment;
    /** true 横屏 */
    private boolean landS;
    /** 公共层拿到的初始化结果，交给 InitResult.parseJson */
    private ResultInfo resultInfo;
    /** 用户协议地址 */
    private String xieyiUrl = "";
    /** 隐私政策地址 */
    private String yinsiUrl = "";

    private PlatformSDKInitInfo() {
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls still
     * produce a single instance.
     */
    public static synchronized PlatformSDKInitInfo getInstance() {
        if (instance == null) {
            instance = new PlatformSDKInitInfo();
        }
        return instance;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public boolean getDebugEnvironment() {
        return debugEnvironment;
    }

    public void setDebugEnvironment(boolean debugEnvironment) {
        this.debugEnvironment = debugEnvironment;
    }

    public boolean isLandS() {
        return landS;
    }

    public void setLandS(boolean landS) {
        this.landS = landS;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getXieyiUrl() {
        return xieyiUrl;
    }

    public void setXieyiUrl(String xieyiUrl) {
        // The two URL setters map null to "", so their getters never return null. The other String
        // setters do not, so fromId or gameId can become null.
        this.xieyiUrl = xieyiUrl != null ? xieyiUrl : "";
    }

    public String getYinsiUrl() {
        return yinsiUrl;
    }

    public void setYinsiUrl(String yinsiUrl) {
        this.yinsiUrl = yinsiUrl != null ? yinsiUrl : "";
    }
}
