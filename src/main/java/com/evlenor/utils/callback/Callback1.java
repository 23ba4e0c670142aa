/*
 * Generic callback that passes a single result of type T to the caller.
 */
package com.evlenor.utils.callback;

/**
 * 单参数回调
 */
public interface Callback1<T> {

    void onCallBack(T t);
}
