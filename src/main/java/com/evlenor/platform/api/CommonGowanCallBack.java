/*
 * One-method listener that receives an integer age when it fires.
 */
package com.evlenor.platform.api;

/**
 * 通用回调：实名认证完成时回传年龄。
 */
public interface CommonGowanCallBack {
    void realNameOnFinish(int age);
}
