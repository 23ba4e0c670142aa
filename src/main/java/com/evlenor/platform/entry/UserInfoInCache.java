/*
 * Mutable record of one saved account. All strings start as "" and both counts at 0, and
 * UserInfoList.toJson writes every field under its own key.
 */
package com.evlenor.platform.entry;

/**
 * 本地保存的一个账号（用户文件与 SharedPreferences 中的记录）。
 */
public class UserInfoInCache {

    private String userName = "";
    private String userPassword = "";
    private String phone = "";
    private String stoken = "";
    /**
     * userId is held as a String here, while User carries uid as a long, so callers convert
     * between the two.
     */
    private String userId = "";
    private String loginTimeStr = "";
    private int loginType;
    /** 登录次数，用于挑选常用账号 */
    private long loginTimes;

    public UserInfoInCache() {
    }

    /**
     * Sets only the name and password; every other field keeps its default until set.
     */
    public UserInfoInCache(String userName, String password) {
        this.userName = userName;
        this.userPassword = password;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters store null as given, replacing the "" default; toJson then leaves that key out,
     * because put drops null values.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginTimeStr() {
        return loginTimeStr;
    }

    public void setLoginTimeStr(String loginTimeStr) {
        this.loginTimeStr = loginTimeStr;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getLoginTimes() {
        return loginTimes;
    }

    public void setLoginTimes(long loginTimes) {
        // Stored as given: this class never increments the count itself.
        this.loginTimes = loginTimes;
    }
}
