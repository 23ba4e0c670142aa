package com.evlenor.common.service.advert;

import android.content.Context;

import com.evlenor.common.service.advert.impl.AdvertStatusEnum;

/**
 * 广告归因上报的接收方，每个上报事件都会收到。
 */
public interface AdvertSdkObserver {

    /**
     * @param context 上下文
     * @param event   上报事件
     * @param data    事件数据，随事件不同（用户 id、订单、角色数据、JSONObject 或 null）
     */
    void reportAdvertEvent(Context context, AdvertStatusEnum event, Object data);
}
