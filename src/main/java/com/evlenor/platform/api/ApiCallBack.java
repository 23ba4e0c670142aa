/*
 * Single-method callback handing back one result string when finished.
 */
package com.evlenor.platform.api;

/**
 * ApiClient 的字符串结果回调。
 */
public interface ApiCallBack {
    void onFinish(String result);
}
