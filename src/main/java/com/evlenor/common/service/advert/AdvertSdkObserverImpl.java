/*
 * Keeps one process-wide set of advert observers and passes each advert status event on to all of
 * them. Callers take the single instance from getInstance, register or remove observers, and then
 * call notifyAdvertReport, which calls reportAdvertEvent on every registered observer with the
 * same context, status and payload. Nothing is sent while the isAdvertPackage flag is false or the
 * set is empty.
 */
package com.evlenor.common.service.advert;

import android.content.Context;

import com.evlenor.common.service.advert.impl.AdvertStatusEnum;
import com.evlenor.utils.futils.LoggerUtil;

import java.util.HashSet;

public class AdvertSdkObserverImpl implements AdvertSdkObservable {

    private static AdvertSdkObserverImpl advertImpl;

    /**
     * Created on the first call and shared by every later caller.
     */
    public static AdvertSdkObserverImpl getInstance(Context context) {
        if (advertImpl == null) {
            advertImpl = new AdvertSdkObserverImpl();
        }

        return advertImpl;
    }

    /**
     * A HashSet, so an observer equal to one already registered is kept once and notified once;
     * the order in which observers are called is unspecified.
     */
    private HashSet<AdvertSdkObserver> mSetAdvert;

    private AdvertSdkObserverImpl() {
        mSetAdvert = new HashSet<>();
    }

    private static boolean isAdvertPackage = false;

    /**
     * 广告上报注册
     *
     * @param advertSdkObserver
     */
    @Override
    public void registerAdvert(AdvertSdkObserver advertSdkObserver) {
        mSetAdvert.add(advertSdkObserver);
    }

    /**
     * 广告上报移除
     *
     * @param advertSdkObserver
     */
    @Override
    public void removeAdvert(AdvertSdkObserver advertSdkObserver) {
        if (!mSetAdvert.isEmpty()) {
            mSetAdvert.remove(advertSdkObserver);
        }
    }


    /**
     * 上报注册事件
     */
    public void reportRegisterEvent(Context context) {
        notifyAdvertReport(context, AdvertStatusEnum.SDK_REGISTER, null);
    }

    /**
     * 对上报事件进行事件广播分发
     *
     * @param context
     * @param advertStatusEnums 上报事件
     * @param object            上报数据
     */
    @Override
    public void notifyAdvertReport(Context context, AdvertStatusEnum advertStatusEnums, Object object) {

        // 只有广告包才去上报
        if (!isAdvertPackage) {
            return;
        }

        if (!mSetAdvert.isEmpty()) {

            LoggerUtil.d("上报事件：" + advertStatusEnums);

            for (AdvertSdkObserver advertSdkObserver : mSetAdvert) {
                advertSdkObserver.reportAdvertEvent(context, advertStatusEnums, object);
            }
        }
    }
}
