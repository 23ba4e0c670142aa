/*
 * Handles the server's answer to an advert pay query for one order and turns it into a report
 * decision for the caller. When the answer has a data object, it builds a map with the report flag
 * and, when reporting, the order id, rule ids and the original and possibly transformed amount. It
 * then records the order in SUCCESS_REPORTED_PAY, removes it from QUERYING_PAY and
 * READY_TO_QUERY_PAY, and last passes the map to the callback.
 */
package com.evlenor.common.service.advert.impl;

import android.content.Context;

import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.FLoggerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayQueryCallback implements Callback1<String> {
    final  Context context;
    final  BaseAdvert advert;
    final  Callback1 callback;
    final JSONObject jsonObject;
    final String orderId;

    PayQueryCallback(final Context context, final BaseAdvert advert, final Callback1 callback, final JSONObject jsonObject,  final String orderId) {
        this.context = context;
        this.advert = advert;
        this.callback = callback;
        this.jsonObject = jsonObject;
        this.orderId = orderId;
    }

    @Override
    public void onCallBack(String result) {
        FLoggerUtil.d("广告媒体充值查询结果：" + result);
        try {
            JSONObject resultData = new JSONObject(result);
            // An answer without a "data" object changes nothing and the callback is not called.
            // Text that is not JSON is only logged.
            if (resultData.optJSONObject("data") != null) {
                JSONObject data = resultData.optJSONObject("data");
                boolean report = data.optBoolean("report");
                String rule_id = data.optString("rule_id");
                String rule_track_id = data.optString("rule_track_id");

                JSONObject transform = null;

                // -1 means no transformed amount: a missing transform object, a missing
                // order_amount or a value of -1 all fall back to the event's own amount.
                int order_amount = -1;

                if (data.has("transform")) {
                    transform = data.optJSONObject("transform");
                    if (transform != null && transform.has("order_amount")) {
                        order_amount = transform.optInt("order_amount", -1);
                    }
                }

                // For example, transform {"order_amount":600} with an event amount of 1000 gives
                // order_amount 600, original 1000 and transformed 600; with no transform, all
                // three amount fields are 1000.
                if (order_amount == -1) {
                    order_amount = jsonObject.optInt("amount");
                }

                Map<String, Object> reqMap = new HashMap<>();
                if (report) {
                    // 上报
                    reqMap.put("report", true);

                    reqMap.put("order_amount", order_amount);
                    reqMap.put("order_id", orderId);

                    reqMap.put("rule_id", rule_id);
                    reqMap.put("rule_track_id", rule_track_id);

                    reqMap.put("order_amount_original", jsonObject.optInt("amount"));
                    reqMap.put("order_amount_transformed", order_amount);
                } else {
                    // 不触发上报
                    reqMap.put("report", false);
                }

                // 缓存一下上报成功的事件id
                JSONObject cacheJson = new JSONObject();
                // The order is recorded even when report is false, so a later apiPayInqueryRequest
                // for it stops at the success-pool check; this seconds value is what the three-day
                // cleanup compares against.
                cacheJson.put(BaseAdvert.JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                BaseAdvert.setCacheEvent(context, orderId, cacheJson.toString(), BaseAdvert.SUCCESS_REPORTED_PAY);

                // 在查询中队列删除已查询的事件
                advert.deleteCacheEvent(context, orderId, BaseAdvert.QUERYING_PAY);

                // 在等待查询队列中删除已查询的事件
                advert.deleteCacheEvent(context, orderId, BaseAdvert.READY_TO_QUERY_PAY);

                // The callback runs last, after all three pools have been updated.
                callback.onCallBack(reqMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
