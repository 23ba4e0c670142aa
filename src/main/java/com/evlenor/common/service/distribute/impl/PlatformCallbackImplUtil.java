/*
 * Static helpers that turn channel login and pay outcomes into User singleton state and
 * onSDKListener callbacks. putUserLoginInfo prepares the User and a request map. Login is then
 * finished either locally from the channel's JSON (JIHUILoginVerify) or by server verification
 * through ApiClient (userLoginVerify). Both paths parse the same fields, report success, send
 * message 200 to an optional handler, and let IAdvert and IDataShare channels react. A parse
 * failure on either path reports failure code -1 through ShowLoginFail.
 */
package com.evlenor.common.service.distribute.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.common.CQSDK;
import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.User;
import com.evlenor.common.service.distribute.IAdvert;
import com.evlenor.common.service.distribute.IChannel;
import com.evlenor.common.service.distribute.IDataShare;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCallbackImplUtil {

    /**
     * With a null listener the result is dropped. Status 0 reports the order as paid. Any other
     * status, e.g. 1 or -1, becomes onPayFailed(-2) with a fixed message, so the channel's own
     * code is not forwarded.
     */
    public static void showPayResult(int statusCode, CQOrder info, CQSDK.onSDKListener mBack) {
        if (mBack == null) {
            return;
        }
        if (statusCode == 0) {
            mBack.onPaySuccess(info);
        } else {
            mBack.onPayFailed(-2, "充值流程未完成");
        }
    }

    /**
     * Expects a non-null listener; the User object itself is passed on.
     */
    private static void noticeLoginSuccess(User userInfo, CQSDK.onSDKListener mBack) {
        LoggerUtil.d(userInfo.toString());
        FLoggerUtil.i("回调登录验证成功:" + userInfo.toString());
        mBack.onLoginSuccess(userInfo);
    }

    /**
     * Clears userId, cp_ext and sign on the shared User and stamps the current time, so later
     * readers of User see no logged-in id. statusCode is stored on User and also reported as the
     * failure code, with User's text form as the message.
     */
    public static void ShowLoginFail(Activity mActivity, CQSDK.onSDKListener mBack, int statusCode) {
        User userInfo = User.getInstance();
        userInfo.userId = "";
        userInfo.timestamp = "" + System.currentTimeMillis();
        userInfo.statusCode = statusCode;
        userInfo.cp_ext = "";
        userInfo.sign = "";
        LoggerUtil.d("ShowLoginFail=" + userInfo.toString());
        FLoggerUtil.w("回调登录验证失败:" + userInfo.toString());
        mBack.onLoginFailed(userInfo.statusCode, userInfo.toString());
    }

    /**
     * Starts a new login on User: uid becomes both userId and platformUserId, a null username is
     * stored as an empty string, and the status is reset to 0. When data is present, dataMap
     * carries the whole JSON under "data" and hasCheck becomes true. Otherwise dataMap carries
     * only "uid".
     */
    public static void putUserLoginInfo(Activity mActivity, String uid, String username, JSONObject data, HashMap<String, String> dataMap) {
        username = TextUtils.isEmpty(username) ? "" : username;
        User.getInstance().userId = uid;
        User.getInstance().platformUserId = uid;
        User.getInstance().userName = username;
        User.getInstance().statusCode = 0;
        User.getInstance().hasCheck = false;
        FLoggerUtil.d(User.getInstance());
        if (data != null && data.has("time")) {
            User.getInstance().timestamp = data.opt("time").toString();
        }
        // This only fills an empty timestamp, so when data has no "time" field, a timestamp left
        // from an earlier login is kept.
        if (TextUtils.isEmpty(User.getInstance().timestamp)) {
            User.getInstance().timestamp = "" + System.currentTimeMillis();
        }

        User.getInstance().platformChanleId = 0;
        if (data != null) {
            User.getInstance().setSessionData(data);
            User.getInstance().hasCheck = true;
            dataMap.put("data", data.toString());
        } else {
            dataMap.put("uid", uid);
        }
    }

    /**
     * Local verification for platform, tap and hykb. user_id, sign and timestamp are required. A
     * missing one stops parsing at that point and reports a login failure, as the server path does.
     */
    public static void JIHUILoginVerify(Activity mActivity, String data, Handler handler, CQSDK.onSDKListener mBack, IChannel mImpl) {

        JSONObject jsonObject = null;
        boolean success = false;
        String ext = null;

        try {
            jsonObject = new JSONObject(data);
            // Optional fields are overwritten only when present; otherwise the values from an
            // earlier login remain.
            if (jsonObject.has("from_id")) {
                User.getInstance().from_id = jsonObject.optString("from_id");
            }

            if (jsonObject.has("reg_game_id")) {
                User.getInstance().game_id = jsonObject.optString("reg_game_id");
            }

            // Fields assigned before a missing key stay set. For example, if "sign" is absent,
            // userId and userName already hold the new values when failure is reported.
            User.getInstance().userId = jsonObject.getString("user_id");
            User.getInstance().userName = jsonObject.optString("user_name");
            User.getInstance().sign = jsonObject.getString("sign");
            User.getInstance().timestamp = jsonObject.getString("timestamp");
            // A missing is_register gives "0". A value of 1 lets a channel that implements IAdvert
            // record the registration.
            User.getInstance().isRegister = "" + jsonObject.optInt("is_register", 0);
            LoggerUtil.d("登录后----------jsonObject：" + jsonObject);
            if (jsonObject.optInt("is_register", 0) == 1) {
                if (mImpl instanceof IAdvert) {
                    ((IAdvert) mImpl).setRegister();
                }
            }
            User.getInstance().setSessionData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            ShowLoginFail(mActivity, mBack, -1);
            return;
        }

        noticeLoginSuccess(User.getInstance(), mBack);

        // These optional classes are reached by reflection, and any failure is swallowed so login
        // still completes. The static needSystem flag is set before the instance is fetched with
        // the activity and opened.
        try {
            Class clz = Class.forName("com.evlenor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager");
            Field field = clz.getField("needSystem");
            field.set(null, true);
            Method m = clz.getMethod("getInstance", Activity.class);
            Object o = m.invoke(null, mActivity);
            Method open = clz.getMethod("openAntiAddictionSystem");
            open.invoke(o);
        } catch (Exception e) {

        }

        // Sets the static isLogin flag, if that class is present.
        try {

            Class clz = Class.forName("com.evlenor.platform.GowanService");
            Field field = clz.getField("isLogin");
            field.set(null, true);
        } catch (Exception e) {

        }

        // Message 200 reaches the handler only after onLoginSuccess and the reflective steps
        // above.
        if (handler != null) {
            if (success) {
                FLoggerUtil.d("发送渠道登录数据ext:" + ext);
                Message msg = new Message();
                msg.what = 200;
                Bundle ext_data = new Bundle();
                ext_data.putString("data", ext);
                msg.setData(ext_data);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(200);
            }
        }


        // After login, a channel that implements IDataShare is asked for its data, with a null
        // second argument.
        if (mImpl instanceof IDataShare) {
            ((IDataShare) mImpl).getDataJson(mActivity, null);
        }

        // Makes a new SdkApiImpl instance and shows its flying ball for the activity. Reflection
        // errors are only printed.
        try {
            Class<?> clazz = Class.forName("com.evlenor.platform.SdkApiImpl");
            Object o = clazz.newInstance();
            java.lang.reflect.Method method = clazz.getMethod("showFlyingBall", Activity.class);
            Object[] args = new Object[]{mActivity};
            method.setAccessible(true);
            method.invoke(o, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts dataMap to the server through ApiClient; all handling of the outcome happens in the
     * callback.
     */
    public static void userLoginVerify(final Activity mActivity, HashMap<String, String> dataMap, Handler handler, CQSDK.onSDKListener mBack, IChannel mImpl) {
        FLoggerUtil.v("登录验证的数据为:" + dataMap.toString());
        ApiClient.getInstance(mActivity)
                .userLoginVerify(dataMap, new HttpsRequest.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        // The login fails when there is no result, the code is nonzero, or data is
                        // empty; code 0 with empty data still fails. A non-empty server message is
                        // toasted, and -1 is reported whatever code the server sent.
                        if (result == null || result.code != 0 || TextUtils.isEmpty(result.data)) {
                            String msg = result != null ? result.msg : "";
                            int code = result != null ? result.code : -1;
                            String data = result != null ? result.data : "";
                            LoggerUtil.d("userLoginVerify 响应: code=" + code + ", msg=" + msg + ", data=" + data);

                            // 添加更详细的错误信息
                            if ("lingxiao".equals(mImpl.getPlatformName())) {
                                Log.w("CQLingxiao", "partner_login_failed code=" + code + ", msg=" + msg);
                            }

                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.getToastUtil().showToast(msg);
                            }
                            ShowLoginFail(mActivity, mBack, -1);
                            return;
                        }

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result.data);
                            if (jsonObject.has("from_id")) {
                                User.getInstance().from_id = jsonObject.optString("from_id");
                            }

                            if (jsonObject.has("reg_game_id")) {
                                User.getInstance().game_id = jsonObject.optString("reg_game_id");
                            }

                            // Same parsing as the local path, but hasCheck is set true once the
                            // required keys are read.
                            User.getInstance().userId = jsonObject.getString("user_id");
                            User.getInstance().userName = jsonObject.optString("user_name");
                            User.getInstance().sign = jsonObject.getString("sign");
                            User.getInstance().timestamp = jsonObject.getString("timestamp");
                            User.getInstance().isRegister = "" + jsonObject.optInt("is_register", 0);
                            User.getInstance().hasCheck = true;
                            LoggerUtil.d("登录后----------jsonObject：" + jsonObject);
                            if (jsonObject.optInt("is_register", 0) == 1) {
                                if (mImpl instanceof IAdvert) {
                                    ((IAdvert) mImpl).setRegister();
                                }
                            }
                            User.getInstance().setSessionData(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ShowLoginFail(mActivity, mBack, -1);
                            return;
                        }

                        noticeLoginSuccess(User.getInstance(), mBack);

                        // This path sends no Bundle with message 200, and it runs none of the
                        // anti-addiction, login flag or flying ball steps.
                        if (handler != null) {
                            handler.sendEmptyMessage(200);
                        }

                        if (mImpl instanceof IDataShare) {
                            ((IDataShare) mImpl).getDataJson(mActivity, null);
                        }

                    }

                });
    }
}
