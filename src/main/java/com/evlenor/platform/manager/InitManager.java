/*
 * Keeps the latest initialization result in a lazily created singleton so that views can read
 * server settings after startup, such as which register page to open. The getter returns null
 * until setInitResult runs, which is why each caller tests it first.
 */
package com.evlenor.platform.manager;

import com.evlenor.platform.entry.InitResult;

/**
 * 保存初始化结果（单例），初始化前为 null。
 */
public class InitManager {

    private static InitManager instance;

    private InitResult initResult;

    private InitManager() {
    }

    public static synchronized InitManager getInstance() {
        if (instance == null) {
            instance = new InitManager();
        }
        return instance;
    }

    public InitResult getInitResult() {
        return initResult;
    }

    public void setInitResult(InitResult initResult) {
        this.initResult = initResult;
    }
}
