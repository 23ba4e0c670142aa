/*
 * Turns the data text of an init ResultInfo into platform settings: three URLs, three integer
 * switches and two optional notices. parseJson builds a fresh object and fills it with opt
 * lookups, so missing keys become "" or 0. Malformed data throws only at the JSONObject
 * constructor, which leaves every field at its default.
 */
package com.evlenor.platform.entry;

import android.text.TextUtils;

import com.evlenor.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化接口返回的平台配置，解析自 ResultInfo.data。
 */
public class InitResult {

    private String helpUrl = "";
    private String agreementUrl = "";
    private String secretUrl = "";
    /** 1 = 注册入口进入实名注册页；2 = 注册后强制补充实名 */
    private int regUiCfg;
    /** 1 = 注册页预填随机密码 */
    private int regAutoPwdCfg;
    /** 1 = 账号注册页显示手机注册入口 */
    private int phoneLoginCfg;
    private LoginNotice loginNotice;
    private InitNotice initNotice;

    /**
     * 从不返回 null：没有结果或 data 无法解析时各项为默认值。
     */
    public static InitResult parseJson(ResultInfo result) {
        InitResult initResult = new InitResult();
        // A null result or empty data returns the defaults without logging anything.
        if (result == null || TextUtils.isEmpty(result.data)) {
            return initResult;
        }
        try {
            JSONObject ob = new JSONObject(result.data);
            initResult.helpUrl = ob.optString("help_url");
            initResult.agreementUrl = ob.optString("agreement_url");
            initResult.secretUrl = ob.optString("secret_url");
            initResult.regUiCfg = ob.optInt("reg_ui_cfg");
            initResult.regAutoPwdCfg = ob.optInt("reg_auto_pwd_cfg");
            initResult.phoneLoginCfg = ob.optInt("phone_login_cfg");

            JSONObject login = ob.optJSONObject("login_notice");
            // A login notice is created only when its content is non-empty, so getLoginNotice
            // returns null both when the key is absent and when the content is blank. A title on
            // its own is not enough.
            if (login != null && !TextUtils.isEmpty(login.optString("content"))) {
                initResult.loginNotice = new LoginNotice(login.optString("title"), login.optString("content"));
            }
            JSONObject init = ob.optJSONObject("init_notice");
            // Unlike the login notice, the init notice is kept whenever the object exists, even
            // with empty content. Its landImage is read from the image_land key.
            if (init != null) {
                initResult.initNotice = new InitNotice(init.optString("title"), init.optString("content"),
                        init.optString("url_type"), init.optString("url"),
                        init.optString("image"), init.optString("image_land"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return initResult;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getSecretUrl() {
        return secretUrl;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public LoginNotice getLoginNotice() {
        return loginNotice;
    }

    public InitNotice getInitNotice() {
        return initNotice;
    }
}
