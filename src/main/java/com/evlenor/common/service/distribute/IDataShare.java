package com.evlenor.common.service.distribute;

import android.app.Activity;

import com.evlenor.utils.callback.Callback1;

/**
 * 登录完成后需要取渠道数据的渠道实现它。
 */
public interface IDataShare {

    /**
     * 登录成功后调用
     *
     * @param activity 当前 Activity
     * @param callback 取到的数据，可为 null
     */
    void getDataJson(Activity activity, Callback1 callback);
}
