package com.evlenor.common.service.pay.order;

import android.content.Context;

import com.evlenor.common.api.ApiClient;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 把渠道订单通知服务器（补单通知，地址按渠道选择）。
 */
public class OrderManagerChannel {

    private static final long WAIT_SECONDS = 30;

    /**
     * 同步发送：等到服务器结果再返回，超时返回 null。
     * 请求结果在主线程回调，所以只能在后台线程调用。
     */
    public static ResultInfo sendOrder(Context context, String channelName, JSONObject orderData) {
        HashMap<String, String> dataMap = new HashMap<>();
        Iterator<String> keys = orderData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dataMap.put(key, orderData.optString(key));
        }

        final ResultInfo[] result = new ResultInfo[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ApiClient.getInstance(context).orderNotice(channelName, dataMap, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                result[0] = info;
                latch.countDown();
            }
        });
        try {
            if (!latch.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
                LoggerUtil.d("订单通知超时：" + channelName);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
