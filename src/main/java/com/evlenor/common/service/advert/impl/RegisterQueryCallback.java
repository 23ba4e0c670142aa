/*
 * Handles the server's answer to an advert register query for one uuid. When the answer has a data
 * object, it builds a map with the report flag and, only when reporting, the rule_id and
 * rule_track_id. It then records the uuid with the current time in seconds in
 * SUCCESS_REPORTED_REGISTER, removes it from QUERYING_REGISTER and READY_TO_QUERY_REGISTER, and
 * last passes the map to the callback.
 */
package com.evlenor.common.service.advert.impl;

import android.content.Context;

import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.FLoggerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterQueryCallback implements Callback1<String> {
    final  Context context;
    final  BaseAdvert advert;
    final  Callback1 callback;
    final  String uuidId;
    RegisterQueryCallback(final Context context, final BaseAdvert advert, final Callback1 callback, final String uuidId) {
        this.context = context;
        this.advert = advert;
        this.callback = callback;
        this.uuidId = uuidId;
    }

    @Override
    public void onCallBack(String result) {
        FLoggerUtil.d("广告媒体注册查询结果：" + result);

        try {
            JSONObject resultData = new JSONObject(result);

            // An answer without a "data" object changes nothing and the callback is not called.
            // Text that is not JSON is only logged.
            if (resultData.optJSONObject("data") != null) {
                JSONObject data = resultData.optJSONObject("data");
                boolean report = data.optBoolean("report");
                // Missing rule fields read as empty strings rather than null.
                String rule_id = data.optString("rule_id");
                String rule_track_id = data.optString("rule_track_id");
                Map<String, Object> reqMap = new HashMap<>();

                if (report) {
                    // 上报
                    reqMap.put("report", true);
                    reqMap.put("rule_id", rule_id);
                    reqMap.put("rule_track_id", rule_track_id);
                } else {
                    // 不触发上报
                    reqMap.put("report", false);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(BaseAdvert.JSON_TIME_KEY, System.currentTimeMillis() / 1000);
                // The uuid is recorded whatever the report flag, so a later
                // apiRegisterInqueryRequest for it returns null at the success-pool check.
                BaseAdvert.setCacheEvent(context, uuidId, jsonObject.toString(), BaseAdvert.SUCCESS_REPORTED_REGISTER);

                // 在查询中队列删除已查询的事件
                advert.deleteCacheEvent(context, uuidId, BaseAdvert.QUERYING_REGISTER);

                // 在等待查询队列中删除已查询的事件
                advert.deleteCacheEvent(context, uuidId, BaseAdvert.READY_TO_QUERY_REGISTER);


                callback.onCallBack(reqMap);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
