package com.evlenor.common.service.admonetize;

/**
 * 激励视频的结果回调。
 */
public interface QxAdRewardVideoListener {

    /**
     * 加载或播放失败
     *
     * @param errCode 错误码
     * @param errInfo 错误信息
     */
    void onAdFailed(String errCode, String errInfo);

    /**
     * 广告关闭
     *
     * @param rewardComplete 关闭前是否已获得奖励
     */
    void onAdClosed(boolean rewardComplete);
}
