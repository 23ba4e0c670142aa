/*
 * Forwards ad calls from the SDK to one AdMonetizeObserver, registered through setAdObserver on a
 * lazily created singleton. Until an observer is set, each forwarding method returns without doing
 * anything. In that state CreateRewardVideoAd returns an inert ad object that reports failure,
 * rather than null.
 */
package com.evlenor.common.service.admonetize;

import android.app.Activity;
import android.content.Context;

public class AdMonetizeApi {
    private static AdMonetizeApi adMonetizeApi;

    public static AdMonetizeApi getInstance() {
        if (adMonetizeApi == null) {
            adMonetizeApi = new AdMonetizeApi();
        }
        return adMonetizeApi;
    }

    private AdMonetizeApi() {
    }

    private AdMonetizeObserver adMonetizeObserver;

    public void setAdObserver(AdMonetizeObserver adMonetizeObserver) {
        // Replaces any previous observer, and passing null returns every method to its no-op
        // behaviour.
        this.adMonetizeObserver = adMonetizeObserver;
    }

    public void initSDK(Context activity) {
        if (adMonetizeObserver == null) {
            return;
        }
        adMonetizeObserver.initSDK(activity);
    }

    public void initAcSDK(Context activity) {
        if (adMonetizeObserver == null) {
            return;
        }
        adMonetizeObserver.initAcSDK(activity);
    }

    public void openTestUI(Context activity) {
        if (adMonetizeObserver == null) {
            return;
        }
        adMonetizeObserver.openTestUI(activity);
    }

    public void loadAd() {
        if (adMonetizeObserver == null) {
            return;
        }
        adMonetizeObserver.loadAd();
    }

    /**
     * 创建当前的广告样式
     *
     * @param context
     * @param qxAdRewardVideoListener
     * @return
     */
    public QxRewardVideoAd CreateRewardVideoAd(Activity context, QxAdRewardVideoListener qxAdRewardVideoListener) {
        if (adMonetizeObserver == null) {
            // The inert ad never loads, and isReady returns false for both overloads. Both forms
            // of show call the listener's onAdFailed with code "-1" when a listener was given.
            return new QxRewardVideoAd() {
                @Override
                public void load(Context activity) {

                }

                @Override
                public void show() {
                    if (qxAdRewardVideoListener != null)
                        qxAdRewardVideoListener.onAdFailed("-1", "广告未初始化");
                }

                @Override
                public void show(String pid, String extra) {
                    show();
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public boolean isReady(String extra) {
                    return false;
                }
            };
        }
        // With an observer set, creation, loading and listener callbacks are left entirely to its
        // implementation.
        return adMonetizeObserver.CreateRewardVideoAd(context, qxAdRewardVideoListener);
    }

}
