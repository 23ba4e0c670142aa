/*
 * One-method listener that takes the response text as a single string.
 */
package com.evlenor.platform.api;

/**
 * SdkExposeApi 把接口原始返回交给调用方。
 */
public interface ApiExposeCallBack {
    void onFinish(String response);
}
