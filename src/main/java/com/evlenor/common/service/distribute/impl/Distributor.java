package com.evlenor.common.service.distribute.impl;

import android.content.Context;

import com.evlenor.utils.futils.LoggerUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 可选模块的消息分发。模块和渠道一样按类名加载（public 无参构造），
 * 本包里没有的模块跳过，发给它的消息只记日志。
 * 模块用 public void onMessage(Context, Object[]) 接收消息。
 */
public class Distributor {

    /**
     * H5（微端）模块，消息 args[0] 为游戏地址
     */
    public static final String MODULE_H5 = "com.evlenor.module.h5.H5Module";

    private static final String[] MODULES = {MODULE_H5};

    private static final HashMap<String, Object> sModules = new HashMap<>();

    /**
     * 加载包里已有的模块，已加载的不再重复创建
     */
    public static synchronized void init() {
        for (String name : MODULES) {
            if (sModules.containsKey(name)) {
                continue;
            }
            try {
                sModules.put(name, Class.forName(name).newInstance());
                LoggerUtil.d("模块已加载：" + name);
            } catch (ClassNotFoundException e) {
                LoggerUtil.d("模块未集成：" + name);
            } catch (Exception e) {
                LoggerUtil.d("模块加载失败：" + name + " " + e);
            }
        }
    }

    /**
     * 把消息交给模块，模块不存在时忽略
     */
    public static void sendMsg2Module(Context context, String module, Object[] args) {
        Object impl;
        synchronized (Distributor.class) {
            impl = sModules.get(module);
        }
        if (impl == null) {
            LoggerUtil.d("模块未集成，忽略消息：" + module);
            return;
        }
        try {
            Method method = impl.getClass().getMethod("onMessage", Context.class, Object[].class);
            method.invoke(impl, context, args);
        } catch (Exception e) {
            LoggerUtil.d("模块消息发送失败：" + module + " " + e);
        }
    }
}
