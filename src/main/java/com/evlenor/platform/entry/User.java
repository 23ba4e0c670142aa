/*
 * Parses login or registration data text into a user record through the static parseJson. Password
 * is never read from the JSON, so setPassword is the only way it gets filled. Name also has a
 * setter; every other field is set only by parsing.
 */
package com.evlenor.platform.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 / 注册接口返回的 data 解析出的用户信息。
 */
public class User {

    private String name;
    private String password;
    private String phone;
    private long uid;
    private String sign;
    private String timestamp;
    private String stoken;
    private int chargeLimit;
    private int realNameStatus;
    private int loginRealNameCfg;
    private int chargeLimitViewCfg;
    private String gmUrl;
    private int age;
    private String real_pi;

    public User() {
    }

    /**
     * 解析 data 文本，不抛异常：无法解析时返回各字段为默认值的对象。
     */
    public static User parseJson(String json) {
        User user = new User();
        try {
            // Only the constructor can throw here, because the opt calls never throw. A failure
            // therefore leaves every field at its default: null strings and 0 numbers.
            JSONObject ob = new JSONObject(json);
            user.name = ob.optString("user_name");
            user.phone = ob.optString("phone");
            // optLong returns 0 when user_id is absent or not numeric, so a uid of 0 means no id
            // was parsed. A numeric string such as "123" is coerced to 123.
            user.uid = ob.optLong("user_id");
            user.sign = ob.optString("sign");
            user.timestamp = ob.optString("timestamp");
            user.stoken = ob.optString("stoken");
            // A missing charge_limit gives 0, not -1. A numeric string such as "50" is coerced to
            // 50 by optInt.
            user.chargeLimit = ob.optInt("charge_limit");
            user.realNameStatus = ob.optInt("real_certify");
            user.loginRealNameCfg = ob.optInt("login_real_name_cfg");
            user.chargeLimitViewCfg = ob.optInt("charge_limit_view_cfg");
            user.gmUrl = ob.optString("gm_url");
            user.age = ob.optInt("age");
            user.real_pi = ob.optString("real_pi");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public long getUid() {
        return uid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getStoken() {
        return stoken;
    }

    public int getChargeLimit() {
        return chargeLimit;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public int getLoginRealNameCfg() {
        return loginRealNameCfg;
    }

    public int getChargeLimitViewCfg() {
        return chargeLimitViewCfg;
    }

    public String getGmUrl() {
        return gmUrl;
    }

    public int getAge() {
        return age;
    }

    public String getReal_pi() {
        return real_pi;
    }
}
