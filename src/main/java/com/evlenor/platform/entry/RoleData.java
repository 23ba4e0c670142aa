/*
 * Write-only holder of five role strings. Its only read path is toString, which renders them as a
 * JSON object with snake_case keys.
 */
package com.evlenor.platform.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏上报的角色信息。toString 输出 JSON，H5 页面通过 getUserInfo 读取。
 */
public class RoleData {

    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        JSONObject ob = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing it, so a role
            // field set to null is simply absent from the output. For example, a null roleName
            // yields no role_name key at all.
            ob.put("server_id", serverId);
            ob.put("server_name", serverName);
            ob.put("role_id", roleId);
            ob.put("role_name", roleName);
            ob.put("role_level", roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob.toString();
    }
}
