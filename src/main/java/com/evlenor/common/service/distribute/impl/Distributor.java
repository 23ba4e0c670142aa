package com.evlenor.common.service.distribute.impl;

import android.content.Context;

import com.evlenor.utils.futils.LoggerUtil;

/**
 * 可选模块的消息分发。本版本没有集成任何模块，发给模块的消息只记日志。
 */
public class Distributor {

    /**
     * H5（微端）模块，消息 args[0] 为游戏地址
     */
    public static final String MODULE_H5 = "h5";

    public static void init() {
        LoggerUtil.d("未集成可选模块");
    }

    public static void sendMsg2Module(Context context, String module, Object[] args) {
        LoggerUtil.d("模块未集成，忽略消息：" + module);
    }
}
