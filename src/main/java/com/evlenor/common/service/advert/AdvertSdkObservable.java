package com.evlenor.common.service.advert;

import android.content.Context;

import com.evlenor.common.service.advert.impl.AdvertStatusEnum;

/**
 * 广告上报的分发方：登记接收方，并把事件发给全部接收方。
 */
public interface AdvertSdkObservable {

    void registerAdvert(AdvertSdkObserver advertSdkObserver);

    void removeAdvert(AdvertSdkObserver advertSdkObserver);

    void notifyAdvertReport(Context context, AdvertStatusEnum advertStatusEnum, Object object);
}
