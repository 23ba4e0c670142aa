/*
 * Contract of the platform entry points a game calls. init takes the activity, a settings object
 * and a callback; the login views report through LoginCallBack; charging takes a PayInfo order.
 * onRequestPermissionsResult mirrors the Activity signature so the host can pass permission
 * results through.
 */
package com.evlenor.platform.api;

import android.app.Activity;
import android.content.Context;

import com.evlenor.platform.entry.PayInfo;
import com.evlenor.platform.entry.PlatformSDKInitInfo;

/**
 * 平台 SDK 对外接口，由 SdkApiImpl 实现。
 */
public interface SdkApi {

    void init(Activity activity, PlatformSDKInitInfo info, InitCallBack initCallBack);

    void showloginView(Activity activity, LoginCallBack loginCallBack);

    void showReloginView(Activity activity, LoginCallBack callBack);

    void showChargeView(Activity activity, PayInfo info);

    void controlFlowView(Activity activity, boolean isShow);

    void createFloatView(int[] location);

    void setDebuggable(boolean isdebuggable);

    void DoRelease(Context context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
