package com.evlenor.common.model;

/**
 * 角色好友，CQRoleData 好友列表的元素。
 */
public class RoleFriend {
}
