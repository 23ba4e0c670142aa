package com.evlenor.common.service.distribute;

import com.evlenor.utils.httpdns.ResultInfo;

/**
 * 渠道订单通知服务器后的结果回调，在线程池线程里调用。
 */
public interface IPayNotifyBack {

    /**
     * @param result 服务器结果，超时或没有结果时为 null
     */
    void getNotifyResult(ResultInfo result);
}
