package com.evlenor.common.service.distribute;

import android.app.Application;
import android.content.Context;

/**
 * 需要在 Application 阶段初始化的渠道实现它。
 */
public interface IApplication {

    /**
     * Application.onCreate
     */
    void applicationOnCreate(Application application);

    /**
     * Application.attachBaseContext
     */
    void attachBaseContext(Application application, Context context);
}
