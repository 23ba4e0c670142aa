/*
 * Contract that every distribution channel implements. init hands the channel the SDK listener and
 * an IPlatformCallback, which the channel uses to report login, order and pay outcomes back to the
 * common layer. The channel also provides login and logout, order creation and payment, role data
 * upload, exit dialog handling and an optional tap login. getAdObserver is the only method with a
 * default.
 */
package com.evlenor.common.service.distribute;

import android.app.Activity;

import com.evlenor.common.CQSDK;
import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.service.admonetize.AdMonetizeObserver;
import com.evlenor.utils.httpdns.HttpsRequest;

public interface IChannel {

    /**
     * 初始化 SDK
     *
     * @param context          Activity
     * @param initParams       CQInitParams
     * @param onSDKListener    onSDKListener
     * @param iPlatformCallback IPlatformCallback
     */
    void init(Activity context, CQInitParams initParams, CQSDK.onSDKListener onSDKListener, IPlatformCallback iPlatformCallback);

    String getPlatformName();

    /**
     * 跳转到 SDK 登录界面
     *
     * @param context Activity
     */
    void login(Activity context);

    void setDebug(boolean isDebug);

    /**
     * 退出登录
     *
     * @param context Activity
     */
    void logout(Activity context);

    String getPlatformVersion();

    boolean showExitView(Activity context);

    boolean isNeedChargeSign();

    boolean hasExitView();

    String getUserId();

    void onDestroy(Activity activity);

    /**
     * Returns nothing; the created order id is delivered later through iPayCallBack.
     */
    void getOrderId(CQOrder order, Activity context, final HttpsRequest.ResultInfoCallBack iPayCallBack);

    void pay(Activity context, CQOrder order);

    void submitGameData(Activity context, CQRoleData data);

    boolean supportTapLogin();

    void tapLogin(Activity activity);

    /**
     * Channels without ad monetization can skip this; callers then receive null.
     */
    default AdMonetizeObserver getAdObserver() {
        return null;
    }

}
