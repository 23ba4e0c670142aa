package com.evlenor.common.service.distribute;

import android.app.Activity;

import com.evlenor.common.model.CQOrder;
import com.evlenor.utils.callback.Callback1;

/**
 * 支付前需要先检查的渠道实现它。
 */
public interface IQXSDK {

    /**
     * 检查能否支付，只有回调 Boolean.TRUE 才会继续下单
     */
    void payCheck(Activity activity, CQOrder order, Callback1 callback);
}
