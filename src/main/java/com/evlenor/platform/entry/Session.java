/*
 * Mutable bag of public fields with no methods: ints and longs start at 0 and Strings at null
 * until written, so readers must handle null strings. An unwritten chargeLimit reads as 0, not the
 * -1 that means no limit.
 */
package com.evlenor.platform.entry;

/**
 * 当前登录会话。字段由 ApiClient.saveData / GowanService.autoLoadUser 直接赋值，各界面直接读取。
 */
public class Session {

    /** 登录接口返回的 data 原文 */
    public String loginJson;
    /** 绑定的手机号 */
    public String phone;
    /** 用户 id */
    public long sessionId;
    public String sign;
    /** 登录时间，自动登录时作为 time 回传 */
    public String timestamp;
    public String userName;
    public String password;
    public String newPassword;
    /** 自动登录令牌 */
    public String stoken;
    /** 客服地址 */
    public String gmUrl;
    public String real_pi;
    public String email;
    /** 每日充值限额，-1 为不限 */
    public int chargeLimit;
    /** 1 = 已实名 */
    public int realNameStatus;
    /** 登录后实名：0 不弹，1 强制，2 可跳过 */
    public int loginRealNameCfg;
    /** 0 = 不显示充值限额页 */
    public int chargeLimitViewCfg;
    public int age;
    /** 最近一次登录的 mode：0 token，1 密码，2 短信，9 TapTap */
    public int loginType;
    /** 1 = 有保存的用户或通过自动登录进入 */
    public int autoLogin;
}
