/*
 * One-method listener handed its result as a single JSON string.
 */
package com.evlenor.platform.api;

/**
 * 登录回调：json 为登录接口返回的 data 文本。
 */
public interface LoginCallBack {
    void callback(String json);
}
