/*
 * Declares the hook used to report advert or statistics events, with an enum that names which
 * event happened; each report comes with a Context.
 */
package com.evlenor.platform.service.advert;

import android.content.Context;

/**
 * 广告 / 统计事件上报。
 */
public interface AdvertSdkObserver {

    enum AdvertStatusEnum {
        /** 点击游戏中心 */
        ON_GAMECENTER_ONCLICK
    }

    void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum);
}
