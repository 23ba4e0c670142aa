/*
 * Sends an order-state request for a given order through ApiClient, using one lazily created
 * instance. querySdkOrder builds the request body and checkOrderState posts it; no result is
 * passed back to the caller.
 */
package com.evlenor.common.service.pay.order;

import android.content.Context;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.CQOrder;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    private static OrderManager orderManager;
    private Context mContext;

    private OrderManager(Context context) {
        mContext = context;
    }

    /**
     * The first call's context is kept for all later calls; later context arguments are ignored.
     */
    public static OrderManager getInstance(Context context) {
        if (orderManager == null) {
            orderManager = new OrderManager(context);
        }
        return orderManager;
    }

    public void querySdkOrder(CQOrder order) {
        LoggerUtil.d("调起订单查询---订单id：" + order);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order.getOrderId());
            jsonObject.put("user_id", order.getUid());
            jsonObject.put("amount", order.getAmount());
            // The channel is fixed to "gowan" here, whereas OrderApi asks SDKManager for the
            // platform name.
            jsonObject.put("channel", "gowan");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        checkOrderState(jsonObject);

    }

    private void checkOrderState(JSONObject jsonObject) {
        ApiClient.getInstance(mContext).orderState(jsonObject, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {

            }
        });
    }

}
