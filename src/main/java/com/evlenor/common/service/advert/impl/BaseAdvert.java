/*
 * Tracks advert register and pay events through named pools stored by AdvertEventUtil, each pool
 * being a map from an event id, a register uuid or an order id, to that event's JSON text.
 * checkCacheEvent replays the READY_TO_QUERY pools, and apiRegisterInqueryRequest and
 * apiPayInqueryRequest put a new id into the matching QUERYING pool. The query callbacks then
 * record the id with a time in the SUCCESS_REPORTED pool and remove it from the other two, and
 * checkSuccessCacheAndDeleteOldEvent drops entries older than three days. Four methods only submit
 * work to the shared thread pool, so they return at once and do nothing before initThreadPool has
 * run.
 */
package com.evlenor.common.service.advert.impl;

import android.content.Context;
import android.text.TextUtils;

import com.evlenor.common.LocalConfig;
import com.evlenor.common.api.ApiClient;
import com.evlenor.common.service.advert.AdvertSdkObserverImpl;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdvert {
    /**
     * Pool names also serve as preference keys in AdvertEventUtil; the QUERYING names are
     * package-private, so only code in this package, such as the query callbacks, can reach them.
     */
    public static final String SUCCESS_REPORTED_REGISTER = "success_reported_ids_register";
    public static final String SUCCESS_REPORTED_PAY = "success_reported_ids_pay";
    public static final String READY_TO_QUERY_REGISTER = "ready_to_query_ids_register";

    static final String QUERYING_REGISTER = "querying_ids_register";
    public static final String READY_TO_QUERY_PAY = "ready_to_query_ids_pay";
    static final String QUERYING_PAY = "querying_ids_pay";

    public static final String JSON_REGISTER_UUID_KEY = "register_uuid";

    /**
     * Holds seconds since the epoch, as written by the query callbacks, and is the value the
     * three-day cleanup compares against.
     */
    public static final String JSON_TIME_KEY = "time";
    public static final String JSON_REPEAT_KEY = "isRepeat";

    public static final String EVENT_TYPE_REGISTER = "register";
    public static final String EVENT_TYPE_LOGIN = "login";
    public static final String EVENT_TYPE_PAY = "pay";
    public static final String EVENT_TYPE_ACTIVATION = "activation";

    /**
     * Deletes, on the pool thread, each entry of the given pool whose time is more than three days
     * old.
     */
    public static void checkSuccessCacheAndDeleteOldEvent(Context mContext, String poolName) {

        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, poolName);

                List<String> clearKey = new ArrayList<>();
                if (loadedMap.size() > 0) {

                    // Keys are collected first and removed after the loop, because removing from
                    // the map while iterating its keySet would throw
                    // ConcurrentModificationException.
                    for (String uuid : loadedMap.keySet()) {
                        try {
                            // An entry whose text does not parse is logged and kept; one with no
                            // time field reads as 0 and is therefore older than three days.
                            JSONObject jsonObject = new JSONObject(loadedMap.get(uuid));
                            // 清除3天之前的事件
                            if (System.currentTimeMillis() / 1000 - jsonObject.optLong(JSON_TIME_KEY) > 60 * 60 * 24 * 3) {
                                // For example, a time of 1000 with a current time of 260201 gives
                                // an age of 259201 seconds, above the 259200 limit (60*60*24*3),
                                // so the entry is removed.
                                clearKey.add(uuid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (clearKey.size() > 0) {
                        for (String key : clearKey) {
                            loadedMap.remove(key);
                        }
                        // Written back only when something was removed, replacing the whole pool.
                        AdvertEventUtil.saveMap(mContext, poolName, loadedMap);
                    }
                }
            }
        });

    }

    /**
     * 检测缓存事件
     */
    public static void checkCacheEvent(Context mContext, String poolName) {

        // Replays a READY_TO_QUERY pool on the pool thread; for any other pool name it only logs
        // the keys.
        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {

                LoggerUtil.d("checkCacheEvent 6000 poolName:" + poolName);

                Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, poolName);

                List<String> clearKey = new ArrayList<>();
                if (loadedMap.size() > 0) {

                    for (String uuid : loadedMap.keySet()) {

                        LoggerUtil.d("checkCacheEvent poolName:" + poolName + " event key:" + uuid);

                        // 注册缓存事件上报一次广告平台
                        if (poolName.equals(READY_TO_QUERY_REGISTER)) {
                            // Each cached register event is marked isRepeat true and sent again as
                            // SDK_REGISTER through the observer registry; the stored entry itself
                            // is left unchanged.
                            try {
                                JSONObject jsonObject = new JSONObject(loadedMap.get(uuid));
                                jsonObject.put(JSON_REPEAT_KEY, true);
                                AdvertSdkObserverImpl.getInstance(mContext).notifyAdvertReport(mContext, AdvertStatusEnum.SDK_REGISTER, jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // 充值缓存事件发送到服务器去查询一次
                        if (poolName.equals(READY_TO_QUERY_PAY)) {
                            try {
                                JSONObject jsonObject = new JSONObject(loadedMap.get(uuid));
                                jsonObject.put(JSON_REPEAT_KEY, true);
                                // Each cached pay event, marked isRepeat true, is sent to
                                // checkOrderState, and the answer is handled in the callback
                                // below.
                                ApiClient.getInstance(mContext).checkOrderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
                                    @Override
                                    public void onFinish(ResultInfo resultInfo) {

                                        // A null result adds nothing to clearKey, so the entry
                                        // stays in the pool.
                                        if (resultInfo == null) {
                                            return;
                                        }

                                        try {
                                            // 获取支付状态，1 为成功
                                            String payStateCode = new JSONObject(resultInfo.data).optString("status");
                                            LoggerUtil.d("payStateCode：" + payStateCode);

                                            // Status "1", or the testAd switch in LocalConfig,
                                            // counts as paid and reports SDK_PAY_FINISH; any other
                                            // status, including a missing one read as an empty
                                            // string, marks the order for removal from the waiting
                                            // pool.
                                            if (payStateCode.equals("1") || LocalConfig.testAd) {
                                                LoggerUtil.d("查询回调-支付成功");
                                                AdvertSdkObserverImpl.getInstance(mContext).notifyAdvertReport(mContext, AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);
                                            } else {
                                                LoggerUtil.d("查询回调-支付失败");
                                                clearKey.add(uuid);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Only the pay branch adds to clearKey, so this write-back always targets
                    // READY_TO_QUERY_PAY; the list is read once here, after the loop has finished.
                    if (clearKey.size() > 0) {
                        for (String key : clearKey) {
                            loadedMap.remove(key);
                        }
                        AdvertEventUtil.saveMap(mContext, READY_TO_QUERY_PAY, loadedMap);
                    }
                }
            }
        });

    }

    /**
     * 设置缓存事件
     */
    public static void setCacheEvent(Context mContext, String key, String value, String poolName) {

        LoggerUtil.d("setCacheEvent poolName:" + poolName + " event key:" + key);

        // The whole pool is read, the key is added or its old value replaced, and the full map is
        // saved again.
        Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, poolName);
        loadedMap.put(key, value);
        AdvertEventUtil.saveMap(mContext, poolName, loadedMap);
    }

    /**
     * 删除一个缓存事件
     */
    public void deleteCacheEvent(Context mContext, String key, String poolName) {

        LoggerUtil.d("finishCacheEvent poolName:" + poolName + " event key:" + key);

        // The pool is saved even when the key was absent, which rewrites the same content.
        Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, poolName);
        if (loadedMap.containsKey(key)) {
            loadedMap.remove(key);
        }
        AdvertEventUtil.saveMap(mContext, poolName, loadedMap);
    }

    /**
     * 初始化上报广告事件数据
     *
     * @param eventType
     * @param ad_platform_initial_report 是否直接上报或者轮询
     * @param resultMap                  上报数据
     */
    public void apiReportRequest(Context mContext, String eventType, boolean ad_platform_initial_report, HashMap resultMap) {

    }


    /**
     * 注册查询
     */
    public void apiRegisterInqueryRequest(Context mContext, Object data, Callback1 callback) {
        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {

                // data must be a JSONObject, since it is cast without a check; an empty or missing
                // register_uuid ends the query with a null callback.
                String uuidId = ((JSONObject) data).optString(BaseAdvert.JSON_REGISTER_UUID_KEY);
                if (TextUtils.isEmpty(uuidId)) {
                    callback.onCallBack(null);
                    return;
                }

                // 成功的已上报
                Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, SUCCESS_REPORTED_REGISTER);
                // An id already in the success pool is only removed from the waiting pool, so
                // checkCacheEvent stops replaying it.
                if (loadedMap.containsKey(uuidId)) {
                    BaseAdvert.this.deleteCacheEvent(mContext, uuidId, READY_TO_QUERY_REGISTER);
                    callback.onCallBack(null);
                    return;
                }

                // 正在查询的事件
                Map<String, String> queryingIds = AdvertEventUtil.loadMap(mContext, QUERYING_REGISTER);
                // The querying pool holds one query per id; a second request for the same id
                // returns null while the first is still recorded there.
                if (queryingIds.containsKey(uuidId)) {
                    // 如果是正在上报的事件，直接返回
                    callback.onCallBack(null);
                    return;
                } else {
                    // 缓存事件序列并保持到本地
                    queryingIds.put(uuidId, ((JSONObject) data).toString());
                    // The callback is not called in this branch; the id stays in QUERYING_REGISTER
                    // until RegisterQueryCallback records it as reported and removes it.
                    AdvertEventUtil.saveMap(mContext, QUERYING_REGISTER, queryingIds);
                    LoggerUtil.d("setCacheEvent poolName:" + QUERYING_REGISTER + " event key:" + uuidId);
                }

            }
        });
    }

    /**
     * 充值查询
     */
    public void apiPayInqueryRequest(Context mContext, Object data, Callback1 callback) {

        AdvertEventUtil.submitTask(new Runnable() {
            @Override
            public void run() {
                // The same checks as the register query, keyed by the order_id field instead of
                // register_uuid.
                JSONObject jsonObject = (JSONObject) data;

                Map<String, Object> reqMap = new HashMap<>();
                String orderId = jsonObject.optString("order_id");
                reqMap.put("order_id", orderId);
                reqMap.put("order_amount", jsonObject.optInt("amount"));
                if (TextUtils.isEmpty(orderId)) {
                    callback.onCallBack(null);
                    return;
                }

                // 成功的已上报
                Map<String, String> loadedMap = AdvertEventUtil.loadMap(mContext, SUCCESS_REPORTED_PAY);
                if (loadedMap.containsKey(orderId)) {
                    BaseAdvert.this.deleteCacheEvent(mContext, orderId, READY_TO_QUERY_PAY);
                    callback.onCallBack(null);
                    return;
                }

                // 正在查询的事件
                Map<String, String> queryingIds = AdvertEventUtil.loadMap(mContext, QUERYING_PAY);
                if (queryingIds.containsKey(orderId)) {
                    // 如果是正在上报的事件，直接返回
                    callback.onCallBack(null);
                    return;
                } else {
                    // 缓存事件序列并保持到本地
                    queryingIds.put(orderId, jsonObject.toString());
                    // The callback is not called in this branch; the id stays in QUERYING_PAY
                    // until PayQueryCallback records the order and removes it.
                    AdvertEventUtil.saveMap(mContext, QUERYING_PAY, queryingIds);
                    LoggerUtil.d("setCacheEvent poolName:" + QUERYING_PAY + " event key:" + orderId);
                }
            }
        });
    }
}
