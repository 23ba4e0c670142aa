/*
 * Static pass-throughs that send a charge or a platform login request through the ApiClient
 * singleton for the given Activity. They hand the raw response string unchanged to the caller's
 * ApiExposeCallBack.
 */
package com.evlenor.platform;

import android.app.Activity;

import com.evlenor.platform.api.ApiCallBack;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiExposeCallBack;

import org.json.JSONObject;

public class SdkExposeApi {

    /**
     * The callback is used without a null check, so callers must supply one.
     */
    public static void sdkCharge(Activity mActivity, JSONObject chargeJson,ApiExposeCallBack apiExposeCallBack){
        ApiClient.getInstance(mActivity).charge(chargeJson, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                apiExposeCallBack.onFinish(response);
            }
        });
    }

    public static void sdkLogin(Activity mActivity,String openid,String unionid,String fromId,ApiExposeCallBack callBack){
        ApiClient.getInstance(mActivity).platformlogin(openid, unionid, fromId, new ApiCallBack() {
            @Override
            public void onFinish(String response) {
                callBack.onFinish(response);
            }
        });
    }
}
