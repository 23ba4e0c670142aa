/*
 * Mutable order description that the game fills through setters and that is read field by field
 * when a charge starts. Nothing is validated, converted or formatted here, so every value reaches
 * the charge flow exactly as it was set.
 */
package com.evlenor.platform.entry;

/**
 * 游戏下单参数，交给 SdkCenterManger.showChargeView。
 */
public class PayInfo {

    /** 金额，单位元 */
    private int amount;
    /**
     * The String fields start as "", but the setters store whatever they are given, including
     * null. Readers therefore cannot assume these getters return non-null values.
     */
    private String uid = "";
    /** true 横屏打开支付页 */
    private boolean lanscape;
    private String orderId = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String callbackInfo = "";
    private String callbackURL = "";
    private String productName = "";
    private String cpOrderId = "";
    private String extra = "";

    public int getAmount() {
        return amount;
    }

    /**
     * No range check is made, so zero or negative amounts are stored as given. Being an int, the
     * amount holds whole yuan only: a price such as 6.5 cannot be represented.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean getLanscape() {
        return lanscape;
    }

    public void setLanscape(boolean lanscape) {
        this.lanscape = lanscape;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
