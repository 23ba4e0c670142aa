package com.evlenor.common.service.distribute;

/**
 * 需要权限申请结果的渠道实现它。
 */
public interface IPermission {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
