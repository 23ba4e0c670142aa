/*
 * Keeps one pending payment order in static fields and turns it into a server query and SDK
 * payment callbacks. saveOrder must run first: it stores the order, builds the JSON request body
 * and caches it as an advert event that is ready to query. queryOrderResult posts that body, fills
 * the stored order from the reply, fires the SDK listener and then the caller's callback.
 * sdkPayListener and queryCancel report an outcome to the listener without sending a request.
 */
package com.evlenor.common.service.pay;

import android.content.Context;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.advert.AdvertSdkObserverImpl;
import com.evlenor.common.service.advert.impl.AdvertStatusEnum;
import com.evlenor.common.service.advert.impl.BaseAdvert;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    /**
     * Shared request body; each saveOrder replaces it, so only the latest order is queried.
     */
    static JSONObject jsonObject;
    /**
     * Passed to onPaySuccess; a successful query overwrites its id, name and amount with server
     * values.
     */
    static CQOrder mCQOrder;

    public static void saveOrder(final Context context, CQOrder order) {

        mCQOrder = order;

        jsonObject = new JSONObject();

        try {
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("user_id", order.getUid());
            jsonObject.put("amount", order.getAmount());
            jsonObject.put("channel", SDKManager.getInstance().getPlatformName());
            // Product fields come from SDKManager's current order, not from the order argument.
            jsonObject.put("content_type", SDKManager.getInstance().mCQOrder.getProductName());
            jsonObject.put("body", SDKManager.getInstance().mCQOrder.getProductName()); //商品描述写死为商品名称
            jsonObject.put("content_id", SDKManager.getInstance().mCQOrder.getProductId());
            jsonObject.put("content_num", 1);
            jsonObject.put("is_success", true);
            jsonObject.put("currency", "CNY");
            jsonObject.put("pay_type", "sdk");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored under the order id with state READY_TO_QUERY_PAY, even if building the JSON
        // stopped part way.
        BaseAdvert.setCacheEvent(context, order.getOrderId(), jsonObject.toString(), BaseAdvert.READY_TO_QUERY_PAY);

    }

    public static void queryOrderResult(final Context context, final Callback1 callback) {
        LoggerUtil.d("用户点击了查询---开始查询支付订单情况:" + jsonObject);

        // Sends the static body, which stays null until saveOrder has run.
        ApiClient.getInstance(context).checkOrderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // A null result counts as failure: the listener gets -1 and the callback gets
                // false.
                if (resultInfo == null) {
                    SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "支付失败");
                    callback.onCallBack(false);
                    return;
                }
                if (resultInfo.code == 0) { //code==0表示正常
                    LoggerUtil.d("查询回调-支付成功");
                    //支付成功

                    try {
                        // This local shadows the static body, so the server's data, not the sent
                        // body, goes to the advert report.
                        JSONObject jsonObject = new JSONObject(resultInfo.data);

                        String order_id = jsonObject.optString("order_id");
                        String product_name = jsonObject.optString("product_name");
                        String amount = jsonObject.optString("amount");

                        mCQOrder.setOrderId(order_id);
                        mCQOrder.setProductName(product_name);
                        mCQOrder.setAmount(Integer.parseInt(amount));

                        AdvertSdkObserverImpl.getInstance(context).notifyAdvertReport(context, AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);

                        SDKManager.getInstance().mQxsdkListener.onPaySuccess(mCQOrder);

                        callback.onCallBack(true);

                    } catch (JSONException e) {
                        // If data is not valid JSON, only the trace prints, and neither the
                        // listener nor the callback runs.
                        e.printStackTrace();
                    }
                } else {
                    LoggerUtil.d("查询回调-支付失败");
                    SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "支付失败");
                    callback.onCallBack(false);
                }
            }
        });

    }

    public static void sdkPayListener(boolean isSuccess) {
        if (isSuccess) {
            SDKManager.getInstance().mQxsdkListener.onPaySuccess(mCQOrder);
        } else {
            SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "未支付");
        }
    }

    public static void queryCancel(final Context context, final Callback1 callback) {
        LoggerUtil.d("用户点击了未支付---走失败回调");
        // The callback gets 0 here, not a Boolean, and it fires before the listener.
        callback.onCallBack(0);
        SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "未支付");
    }

}
