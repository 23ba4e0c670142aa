package com.evlenor.common.service.distribute;

import android.os.Handler;

import com.evlenor.common.model.CQOrder;
import com.evlenor.utils.httpdns.HttpsRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道把结果报回融合层的回调，渠道 init 时传入。
 */
public interface IPlatformCallback {

    /**
     * 渠道初始化完成
     */
    void onInit(String channelId, HashMap<String, String> extMap);

    /**
     * 渠道登录成功，融合层校验后回调游戏
     *
     * @param uid      渠道用户 id
     * @param username 渠道用户名
     * @param data     渠道登录数据
     * @param isExist  null 为正常登录，"1" 为切换账号
     * @param handler  校验完成后收到 what=200 的消息，可为 null
     */
    void onLoginSuccess(String uid, String username, JSONObject data, String isExist, Handler handler);

    void onLoginFail(int statusCode);

    /**
     * 带上渠道参数向服务器下单
     */
    void getOrderId(JSONObject channelJson, CQOrder info, HttpsRequest.ResultInfoCallBack iPayCallBack);

    /**
     * 渠道支付结束，0 为成功
     */
    void onPayFinish(int statusCode, CQOrder info);

    /**
     * 把渠道订单通知服务器
     */
    void noticeOrder(JSONObject data);

    void noticeOrder(JSONObject data, IPayNotifyBack back);
}
