package com.evlenor.common.model;

import org.json.JSONObject;

/**
 * 当前登录用户（进程内唯一）。登录校验成功后由 PlatformCallbackImplUtil 填写，
 * 请求参数、订单和心跳从这里读取。userId 为空表示未登录。
 */
public class User {

    private static User instance;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    private User() {
    }

    /**
     * 服务器返回的用户 id（user_id）
     */
    public String userId = "";

    /**
     * 渠道的用户 id
     */
    public String platformUserId = "";

    public String userName = "";

    /**
     * 服务器登录签名
     */
    public String sign = "";

    /**
     * 登录时间
     */
    public String timestamp = "";

    /**
     * 登录状态码，0 为正常
     */
    public int statusCode = 0;

    /**
     * 登录数据是否已校验
     */
    public boolean hasCheck = false;

    public int platformChanleId = 0;

    public String cp_ext = "";

    /**
     * 登录返回的 from_id，不为空时优先于清单里的 from_id
     */
    public String from_id = "";

    /**
     * 登录返回的 reg_game_id，不为空时优先于清单里的游戏 id
     */
    public String game_id = "";

    /**
     * "1" 为新注册用户
     */
    public String isRegister = "";

    /**
     * 是否为切换账号后的登录
     */
    public boolean isChangeUser = false;

    /**
     * 渠道名称（广告上报的 legacy_channel）
     */
    public String sdkChannel = "";

    /**
     * 登录返回的原始数据，登录前为 null
     */
    private JSONObject sessionData;

    public JSONObject getSessionData() {
        return sessionData;
    }

    public void setSessionData(JSONObject sessionData) {
        this.sessionData = sessionData;
    }

    /**
     * 清除上一次登录的结果，下次登录成功前 userId 为空。
     * timestamp 保留，登录时没有新时间才沿用。
     */
    public void clean() {
        userId = "";
        platformUserId = "";
        userName = "";
        sign = "";
        statusCode = 0;
        hasCheck = false;
        platformChanleId = 0;
        cp_ext = "";
        from_id = "";
        game_id = "";
        isRegister = "";
        isChangeUser = false;
        sessionData = null;
    }

    /**
     * 用于日志和登录失败信息，不含签名和原始登录数据。
     */
    @Override
    public String toString() {
        return "User [userId=" + userId + ", platformUserId=" + platformUserId + ", userName=" + userName
                + ", timestamp=" + timestamp + ", statusCode=" + statusCode + ", hasCheck=" + hasCheck
                + ", from_id=" + from_id + ", game_id=" + game_id + ", isRegister=" + isRegister
                + ", isChangeUser=" + isChangeUser + "]";
    }
}
