/*
 * One-method listener receiving a label string together with an integer code.
 */
package com.evlenor.platform.api;

/**
 * 退出提示回调：("退出游戏", 0) 退出；("继续游戏", 2) 继续。
 */
public interface ExitCallBack {
    void onFinish(String msg, int code);
}
