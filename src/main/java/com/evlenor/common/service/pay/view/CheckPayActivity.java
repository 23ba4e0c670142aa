/*
 * Shows a pay-confirmation dialog whose two buttons behave the same: the first tap on either one
 * queries the saved order through OrderApi, and the screen closes when the query answers. OrderApi
 * reports success or failure to the SDK listener; the callback here only adds a test advert report
 * and then finishes. The back key is swallowed, so the user must use a button.
 */
package com.evlenor.common.service.pay.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evlenor.common.LocalConfig;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.advert.AdvertSdkObserverImpl;
import com.evlenor.common.service.advert.impl.AdvertStatusEnum;
import com.evlenor.common.service.pay.OrderApi;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付界面
 * <p>
 * 用户首次点击查询或关闭时查询一次订单，支付成功则上报广告；之后再点击直接关闭。
 * <p>
 */

public class CheckPayActivity extends Activity {

    TextView titleView;

    /**
     * Counts the queries started; it goes from 0 to 1 on the first tap, so any later tap closes
     * the screen at once instead of querying again, even while the first query is pending.
     */
    int useNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FindResHelper.RLayout("qxyx_dialog_checkpay"));
        titleView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_title"));
        TextView actionTv = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_action"));
        TextView cancelTv = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_cancel"));

        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.d("用户点击充值查询页面点击查询");
                if (useNum == 0) {
                    queryOrder();
                } else {
                    finish();
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.d("用户点击充值查询页面点击关闭");
                if (useNum == 0) {
                    queryOrder();
                } else {
                    finish();
                }
            }
        });

    }

    public void queryOrder() {
        // Incremented before the asynchronous request starts, so a quick second tap finishes
        // instead of sending a duplicate query.
        useNum++;
        // OrderApi.saveOrder must have run earlier, since the query sends the body that saveOrder
        // stored.
        OrderApi.queryOrderResult(this, new Callback1() {
            @Override
            public void onCallBack(Object o) {
                // A paid order was already reported by OrderApi. LocalConfig.testAd forces the
                // advert report when the query failed. No report is sent when SDKManager holds no
                // order.
                if (!(boolean) o && LocalConfig.testAd) {
                    //测试广告时未支付也回报广告
                    if (SDKManager.getInstance().mCQOrder != null) {
                        // Mirrors the product fields that OrderApi.saveOrder sends, without
                        // user_id and channel, and builds them from SDKManager's current order.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("content_type", SDKManager.getInstance().mCQOrder.getProductName());
                            jsonObject.put("body", SDKManager.getInstance().mCQOrder.getProductName());
                            jsonObject.put("content_id", SDKManager.getInstance().mCQOrder.getProductId());
                            jsonObject.put("content_num", 1);
                            jsonObject.put("is_success", true);
                            jsonObject.put("currency", "CNY");
                            jsonObject.put("pay_type", "sdk");
                            jsonObject.put("amount", SDKManager.getInstance().mCQOrder.getAmount());
                            jsonObject.put("order_id", SDKManager.getInstance().mCQOrder.getOrderId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LoggerUtil.d("本次订单：" + jsonObject.toString());
                        // Uses SDKManager's activity as the context instead of this dialog, which
                        // finishes right after.
                        AdvertSdkObserverImpl.getInstance(SDKManager.getActivity()).notifyAdvertReport(SDKManager.getActivity(), AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);
                    }
                }
                // Runs for both outcomes; if OrderApi hits a JSON parse error, the callback never
                // fires and the dialog stays open.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super for back bypasses the default back handling, while other keys fall
        // through to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;//返回false,屏蔽返回键
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
