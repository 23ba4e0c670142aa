package com.evlenor.common.service.admonetize;

import android.content.Context;

/**
 * 激励视频广告，由广告渠道（AdMonetizeObserver）创建。
 */
public interface QxRewardVideoAd {

    /**
     * 开始加载广告
     */
    void load(Context context);

    /**
     * 广告已缓存时播放，否则通过 onAdFailed 回调失败
     */
    void show();

    void show(String placementId, String extra);

    /**
     * 广告是否已加载并缓存好
     */
    boolean isReady();

    boolean isReady(String placementId);
}
