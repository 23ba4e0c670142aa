/*
 * Satisfies the ad interface without any ad network: initialisation, loading and the test UI do
 * nothing, and the reward wrapper always reports ready. Calling show grants the reward at once
 * through SDKManager and then closes with a reward to the listener from the most recent
 * CreateRewardVideoAd call.
 */
package com.evlenor.common.service.admonetize.impl;

import android.app.Activity;
import android.content.Context;

import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.admonetize.AdMonetizeObserver;
import com.evlenor.common.service.admonetize.QxAdRewardVideoListener;
import com.evlenor.common.service.admonetize.QxRewardVideoAd;
import com.evlenor.utils.futils.LoggerUtil;

/**
 * 空广告渠道实现（No-Op Ad Observer）
 * 
 * - 激励广告：直接模拟播放完成，发送奖励成功事件
 * - 无需真实广告平台，保持游戏流程正常
 */
public class NoOpAdObserver implements AdMonetizeObserver {

    private static final String TAG = "NoOpAdObserver";
    private QxRewardVideoAd qxRewardVideoAd;
    private QxAdRewardVideoListener currentRewardListener;
    /**
     * Only keeps the log line from repeating; no other method reads it.
     */
    private boolean isInitialized = false;

    @Override
    public void initSDK(Context context) {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        LoggerUtil.d("NoOpAdObserver 无广告渠道，跳过广告 SDK 初始化");
    }

    @Override
    public void initAcSDK(Context context) {
        // 无需实现
    }

    @Override
    public void openTestUI(Context context) {
        // 无需实现
    }

    @Override
    public void loadAd() {
        // 无需实现
    }

    @Override
    public QxRewardVideoAd CreateRewardVideoAd(Activity activity, 
                                                QxAdRewardVideoListener qxAdListener) {
        // The wrapper is created once. Every call replaces the listener it notifies.
        currentRewardListener = qxAdListener;
        if (qxRewardVideoAd == null) {
            qxRewardVideoAd = new QxRewardVideoAd() {
                @Override
                public void load(Context context) {
                    // 无需加载，直接可用
                }

                // Since nothing is fetched, this is true even before load is called.
                @Override
                public boolean isReady() {
                    // 总是准备好
                    return true;
                }

                @Override
                public boolean isReady(String placementId) {
                    return true;
                }

                @Override
                public void show() {
                    // 直接模拟播放完成，发送奖励
                    LoggerUtil.d("NoOpAdObserver 无广告渠道，模拟激励视频播放完成");
                    
                    // 发送奖励成功事件
                    SDKManager.getInstance().onRewardAd();
                    
                    // 通知监听器
                    if (currentRewardListener != null) {
                        // The close always reports a granted reward, after SDKManager has been
                        // notified.
                        currentRewardListener.onAdClosed(true);
                    }
                }

                @Override
                public void show(String placementId, String name) {
                    show();
                }
            };
        }
        // The same wrapper instance is returned on every call.
        return qxRewardVideoAd;
    }
}
