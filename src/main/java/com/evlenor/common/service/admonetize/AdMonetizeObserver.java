/*
 * Contract that an ad backend implements and registers with AdMonetizeApi.setAdObserver. That
 * class forwards its init, test UI, load and reward-video creation calls here unchanged.
 */
package com.evlenor.common.service.admonetize;

import android.app.Activity;
import android.content.Context;

public interface AdMonetizeObserver {


    void initSDK(Context activity);

    void initAcSDK(Context activity);

    void openTestUI(Context activity);

    void loadAd();
    /**
     * 创建当前的广告样式
     *
     * @param context
     * @param qxAdRewardVideoListener
     * @return
     */
    QxRewardVideoAd CreateRewardVideoAd(Activity context, QxAdRewardVideoListener qxAdRewardVideoListener);

}
