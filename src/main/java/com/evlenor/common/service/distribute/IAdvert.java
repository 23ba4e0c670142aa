package com.evlenor.common.service.distribute;

/**
 * 带广告归因的渠道实现它。
 */
public interface IAdvert {

    /**
     * 登录校验后发现本次登录是新注册用户时调用
     */
    void setRegister();
}
