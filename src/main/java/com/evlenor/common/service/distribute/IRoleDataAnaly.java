package com.evlenor.common.service.distribute;

import android.app.Activity;

import com.evlenor.common.model.CQRoleData;

/**
 * 需要角色创建和升级数据的渠道实现它。
 */
public interface IRoleDataAnaly {

    void roleCreate(Activity activity, CQRoleData data);

    void roleLevelUpdate(Activity activity, CQRoleData data);
}
