package com.evlenor.platform.api;

/**
 * 开场动画回调（SdkApiImpl.animation 目前不播放动画，不回调）。
 */
public interface AnimationCallBack {
}
