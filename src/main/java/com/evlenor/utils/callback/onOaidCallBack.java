/*
 * Callback that receives one oaid string when a lookup finishes.
 */
package com.evlenor.utils.callback;

/**
 * oaid获取结果回调，获取失败时为空字符串
 */
public interface onOaidCallBack {

    void OnResult(String oaid);
}
