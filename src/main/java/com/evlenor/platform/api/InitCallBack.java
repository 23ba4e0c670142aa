/*
 * Listener receiving an integer status code plus a message string.
 */
package com.evlenor.platform.api;

/**
 * 初始化回调：code 0 为成功。
 */
public interface InitCallBack {
    void callback(int code, String msg);
}
