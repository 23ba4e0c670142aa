/*
 * Carries one payment order's role, server, product and callback fields between the game and the
 * SDK, as a serializable bean whose setters store values unchanged. A few getters supply defaults
 * instead: productId falls back to a value derived from amount, sociaty falls back to "0", and the
 * two money getters return constants. uid is copied from the User singleton when the object is
 * built and has no setter.
 */
package com.evlenor.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 订单信息类
 *
 */
public class CQOrder implements Serializable {

    /**
     * 服务器id
     */
    private String serverId;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 角色昵称
     */
    private String roleName;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品ID
     */
    private String productId;

    /**
     * 渠道商品ID
     */
    private String channelProductId;

    /**
     * 商品描述
     */
    private String des;

    //**金额**
    private int amount;

    //*渠道商销售金额 - 总金额多少 sale_amount */
    private float saleAmount;

    /**
     * 透传参数(比如上面各个参数的json，以便后续解析)
     */
    private String extra;

    /**
     * 游戏名称
     */
    private String gameName;

    /**
     * 聚合后的 - 订单号
     */
    private String orderId;

    /**
     * 官方 - 用户id
     */
    private String uid = User.getInstance().userId;
    /**
     * 官方 - 用户令牌-与支付一致
     */
    private String token;
    
    /**
     * toString prints this raw, so it shows null until getSociaty has run once.
     */
    private String sociaty;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * vip等级
     */
    private String vipLevel;

    /**
     * Starts as an empty string, not null, unlike most String fields here.
     */
    private String cut_pay = "";

    private String time;

    /**
     * 原样返回
     */
    private String callBackInfo;

    /**
     * 原样返回 CP
     */
    private String callback_info_cp;

    /**
     * 支付结果回调地址
     */
    private String callbackURL;

    /**
     * Defaults to "" so callers that read it before setCpOrderId get an empty string, not null.
     */
    private String cpOrderId = "";

    /**
     * Held as given; nothing in this class computes or checks the signature.
     */
    private String orderSign;

    private String ext_signature;

    private String ext_callbackURL;

    private String ext_callback_info;

    private String ext;// 聚合 SDK 自定义额外数据

    /**
     * false until setState is called.
     */
    private boolean state;//true 成功

    /**
     * Only chargeUrl gets the initializer; msg starts as null.
     */
    private String msg,chargeUrl = "";

    public String getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(String callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public String getChargeUrl() {
        return chargeUrl;
    }

    public void setChargeUrl(String chargeUrl) {
        this.chargeUrl = chargeUrl;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCut_pay() {
        return cut_pay;
    }

    public void setCut_pay(String cut_pay) {
        this.cut_pay = cut_pay;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    // 为空时默认 "0"
    public String getSociaty() {
    	// Writes the default back into the field, so later reads and toString also see "0".
    	if(TextUtils.isEmpty(sociaty)){
    		sociaty= "0";
    	}
		return sociaty;
	}

    
	public void setSociaty(String sociaty) {
		this.sociaty = sociaty;
	}

    /**
     * Returns "1" regardless of amount or saleAmount.
     */
    public String getLastMoney() {
        return "1";
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * No setter exists, so this is whatever User.getInstance().userId held when this order was
     * constructed.
     */
    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String server) {
        this.serverId = server;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        // Derives and stores an id from amount when none was set. For example, amount 600 yields
        // "Id600" and amount 0 yields "Id0". Because the result is stored, a later setAmount does
        // not change it.
        if (TextUtils.isEmpty(productId))
            productId = "Id" + getAmount() + "".trim();
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    /**
     * Whole units as an int. The float saleAmount is kept separately, and neither is converted to
     * the other here.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    //渠道商销售金额 - 总金额多少 sale_amount
    public float getSaleAmount() {
        return saleAmount;
    }

    /**
     * Stores the float as given, with no rounding and no link to amount.
     */
    public void setSaleAmount(float sale_amount) {
        this.saleAmount = sale_amount;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }


    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Always 1, independent of amount.
     */
    public int getChargeMount() {
        return 1;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * Kept in callback_info_cp, separate from callBackInfo; this class never copies one into the
     * other.
     */
    public String getCallBackInfoCP() {
        return callback_info_cp;
    }

    public void setCallBackInfoCP(String callback_info_cp) {
        this.callback_info_cp = callback_info_cp;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getExtSignature() {
        return ext_signature;
    }

    public void setExtSignature(String ext_signature) {
        this.ext_signature = ext_signature;
    }

    public String getExtCallbackURL() {
        return ext_callbackURL;
    }

    public void setExtCallbackURL(String ext_callbackURL) {
        this.ext_callbackURL = ext_callbackURL;
    }

    public String getExtCallbackInfo() {
        return ext_callback_info;
    }

    public void setExtCallbackInfo(String ext_callback_info) {
        this.ext_callback_info = ext_callback_info;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Labels the output CommonSdkChargeInfo and reads fields directly. As a result, productId
        // and sociaty print null if their getters have not filled them yet. The ext_* fields, the
        // callback info fields and several others are left out.
        return "CommonSdkChargeInfo [serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId
                + ", roleName=" + roleName + ", productName=" + productName + ", productId=" + productId + ", callbackURL="
                + callbackURL + ", amount=" + amount  + ", extra=" + extra + ", gameName=" + gameName + ", orderId="
                + orderId + ", uid=" + uid + ", token=" + token + ", sociaty=" + sociaty + 
                ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + "]";
    }
}
