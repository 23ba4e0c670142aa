/*
 * Contract for one channel's login, payment, exit and lifecycle handling, which CQSDK finds
 * through ServiceLoader. A provider needs a service registration and a public no-argument
 * constructor. CQSDK calls most methods before its matching SDKManager call, but it never calls
 * hasExitView or showExitView.
 */
package com.evlenor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;

/**
 * SDK请求接口
 */
public interface IChannelSDK {
    void onSDKInit(Application context, CQInitParams info);

    /**
     * The listener is untyped. CQSDK passes its onSDKListener here, or null before init.
     */
    void login(Activity activity, Object listener);

    void logout(Activity activity);

    void pay(Activity activity, CQOrder cQOrderInfo);

    boolean hasExitView();

    boolean showExitView(final Activity activity);

    String returnChannel();

    void openAd();

    //生命周期方法
    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);


    void onActivityResult(int requestCode, int resultCode, Intent data);

}
