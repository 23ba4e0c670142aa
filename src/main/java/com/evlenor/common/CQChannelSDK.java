/*
 * Channel implementation that forwards each IChannelSDK call unchanged to the SDKManager instance
 * it got at construction. It keeps no other state and adds no logic. When CQSDK loads this class
 * as its channel, each forwarded call is followed by CQSDK's own direct call to the same
 * SDKManager method.
 */
package com.evlenor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.service.SDKManager;

/**
 * 其他渠道SDK
 */
public class CQChannelSDK implements IChannelSDK {

    private SDKManager sdkManager;

    public CQChannelSDK() {
        sdkManager = SDKManager.getInstance();
    }

    @Override
    public void onSDKInit(Application context, CQInitParams info) {
        // Only the Application reaches SDKManager, and the init params are dropped here.
        sdkManager.applicationOnCreate(context);
    }

    @Override
    public void login(Activity activity, Object listener) {
        // The listener argument is not passed on, and SDKManager receives only the Activity.
        sdkManager.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        sdkManager.logout(activity);
    }

    @Override
    public void pay(Activity activity, CQOrder cQOrderInfo) {
        // The order goes to SDKManager as it came in, with no checks here.
        sdkManager.pay(activity, cQOrderInfo);
    }

    @Override
    public boolean hasExitView() {
        // Both exit-view answers come straight from SDKManager.
        return sdkManager.hasExitView();
    }

    @Override
    public boolean showExitView(Activity activity) {
        return sdkManager.showExitView(activity);
    }

    @Override
    public String returnChannel() {
        // The channel name is whatever SDKManager reports.
        return sdkManager.returnChannel();
    }

    @Override
    public void openAd() {
        sdkManager.openAd();
    }

    @Override
    public void onStart(Activity activity) {
        // Lifecycle calls are forwarded one to one, with the same Activity, Intent or result
        // codes.
        sdkManager.onStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        sdkManager.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        sdkManager.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        sdkManager.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        sdkManager.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        sdkManager.onNewIntent(intent);
    }

    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkManager.onActivityResult(requestCode,  resultCode, data);
    }

}
