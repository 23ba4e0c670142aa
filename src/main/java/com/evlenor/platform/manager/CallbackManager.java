/*
 * Holds the login callback and the general callback handed in by the game in one lazily created,
 * process-wide instance, so code that finishes a login or another operation can fetch them later
 * without passing them along. The setters replace the stored reference, and each getter returns
 * null until its setter has run, so readers must check for null.
 */
package com.evlenor.platform.manager;

import com.evlenor.platform.api.CommonGowanCallBack;
import com.evlenor.platform.api.LoginCallBack;

/**
 * 保存游戏传入的回调（单例）。
 */
public class CallbackManager {

    private static CallbackManager instance;

    private LoginCallBack loginCallBack;
    private CommonGowanCallBack commonCallBack;

    private CallbackManager() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two instances;
     * every later call takes the lock and returns the cached one.
     */
    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public CommonGowanCallBack getCommonCallBack() {
        return commonCallBack;
    }

    public void setCommonCallBack(CommonGowanCallBack commonCallBack) {
        this.commonCallBack = commonCallBack;
    }
}
