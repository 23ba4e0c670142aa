/*
 * Receives a channel's SDK events and routes them into the common layer. Login success first
 * records the user on the shared User singleton, then picks a verification path by platform name.
 * Login failure and pay results are passed to PlatformCallbackImplUtil, and order creation is
 * delegated to ApiClient. Order notices are sent on a ThreadManager worker, so the calling thread
 * does not wait on OrderManagerChannel. The activity, listener and channel set in the constructor
 * are shared by every callback.
 */
package com.evlenor.common.service.distribute.impl;

import android.app.Activity;
import android.os.Handler;

import com.evlenor.common.CQSDK;
import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.User;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.advert.AdvertSdkObserverImpl;
import com.evlenor.common.service.distribute.IChannel;
import com.evlenor.common.service.distribute.IPayNotifyBack;
import com.evlenor.common.service.distribute.IPlatformCallback;
import com.evlenor.common.service.pay.order.OrderManagerChannel;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.threadpool.ThreadManager;

import java.util.HashMap;

import org.json.JSONObject;

public class PlatformCallbackImpl implements IPlatformCallback {
    /**
     * Init notifications are ignored; none of this class's state depends on them.
     */
    @Override
    public void onInit(String channelId, HashMap<String, String> extMap) {

    }

    CQSDK.onSDKListener mBack;
    IChannel mImpl;
    AdvertSdkObserverImpl mAdvertImpl;
    Activity mActivity;

    public PlatformCallbackImpl(Activity mActivity, CQSDK.onSDKListener mBack, IChannel mImpl, AdvertSdkObserverImpl mAdvertImpl) {
        this.mActivity = mActivity;
        this.mImpl = mImpl;
        this.mBack = mBack;
        this.mAdvertImpl = mAdvertImpl;
    }

    /**
     * Example: platform name "tap" verifies locally from data's JSON. For any other platform, a
     * null isExist marks a fresh login (isChangeUser false) and "1" marks a switched account
     * (true); both verify through the server. Any other isExist value, such as "0", runs no
     * verification, and no login callback fires.
     */
    @Override
    public void onLoginSuccess(String uid, String username, JSONObject data, String isExist, Handler handler) {
        LoggerUtil.d("实现类回调发送登录--");
        HashMap<String, String> dataMap = new HashMap<>();
        // Must run first: it fills the User fields and the dataMap that both verification paths
        // read.
        PlatformCallbackImplUtil.putUserLoginInfo(mActivity, uid, username, data, dataMap);
        if (SDKManager.getInstance().getPlatformName().equals("platform") ||
                SDKManager.getInstance().getPlatformName().equals("tap") || SDKManager.getInstance().getPlatformName().equals("hykb")) {
            User.getInstance().isChangeUser = false;
            PlatformCallbackImplUtil.JIHUILoginVerify(mActivity, data.toString(), handler, mBack, mImpl);

        } else {
            if (isExist == null) {
                User.getInstance().isChangeUser = false;
                PlatformCallbackImplUtil.userLoginVerify(mActivity, dataMap, handler, mBack, mImpl);
            } else if (isExist.equals("1")) {
                User.getInstance().isChangeUser = true;
                PlatformCallbackImplUtil.userLoginVerify(mActivity, dataMap, handler, mBack, mImpl);
            }
        }
    }

    @Override
    public void onLoginFail(int statusCode) {
        PlatformCallbackImplUtil.ShowLoginFail(mActivity, mBack, statusCode);
    }

    @Override
    public void getOrderId(JSONObject channelJson, CQOrder info, HttpsRequest.ResultInfoCallBack iPayCallBack) {
        ApiClient.getInstance(mActivity)
                .orderCreate(info, channelJson, iPayCallBack);
    }

    @Override
    public void onPayFinish(int statusCode, CQOrder info) {
        PlatformCallbackImplUtil.showPayResult(statusCode, info, mBack);
    }

    /**
     * A null notice is dropped without starting work. Sending runs on a pool thread, off the
     * caller's thread.
     */
    @Override
    public void noticeOrder(JSONObject data) {
        if (data == null) {
            return;
        }

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), data);
            }
        });
    }

    /**
     * back receives sendOrder's return value on the worker thread, not on the caller's thread. A
     * null notice means back is never called.
     */
    @Override
    public void noticeOrder(JSONObject data, IPayNotifyBack back) {
        if (data == null) {
            return;
        }

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.d("notice order to service...");
                back.getNotifyResult(OrderManagerChannel.sendOrder(mActivity, mImpl.getPlatformName(), data));
            }
        });
    }
}
