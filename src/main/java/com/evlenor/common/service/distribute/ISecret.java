package com.evlenor.common.service.distribute;

import android.app.Activity;

import com.evlenor.utils.callback.Callback1;

/**
 * 自己处理用户协议和隐私政策的渠道实现它。
 */
public interface ISecret {

    /**
     * 展示协议，用户同意后回调
     */
    void onUserAgreement(Activity activity, Callback1 callback);

    /**
     * 展示隐私政策
     */
    void showPrivacy(Activity activity, Callback1 callback);
}
