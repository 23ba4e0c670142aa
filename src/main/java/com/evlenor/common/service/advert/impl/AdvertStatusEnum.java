package com.evlenor.common.service.advert.impl;

/**
 * 广告归因上报事件
 */
public enum AdvertStatusEnum {
    /**
     * Application 创建
     */
    APPLICATION_INIT,
    /**
     * SDK 初始化
     */
    SDK_INIT,
    /**
     * 登录成功
     */
    SDK_LOGIN,
    /**
     * 登录成功后的用户 id
     */
    SDK_USER_ID,
    /**
     * 新用户注册
     */
    SDK_REGISTER,
    /**
     * 创建订单
     */
    SDK_CREATE_ORDER,
    /**
     * 支付完成
     */
    SDK_PAY_FINISH,
    /**
     * 创建角色
     */
    GAME_CREATE_ROLE,
    /**
     * 角色升级
     */
    GAME_UPDATE_LEVEL,
    ON_RESUME,
    ON_PAUSE,
    ON_DESTROY,
    ON_REQUEST_PERMISSIONS
}
