/*
 * Holds shared constants for the SDK: login type codes, view and mode selectors, handler message
 * codes, Chinese prompt strings, anti-addiction limit types and service base URLs, plus helpers
 * that build agreement page URLs. The URL helpers read configuration from the application held by
 * the SdkCenterManger singleton, so that singleton's mApplication must be set before they are
 * called. The base URL fields are static but not final, so other code can reassign them at
 * runtime.
 */
package com.evlenor.platform;

import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;

public class Constants {

    /**
     * Login type codes are not contiguous (0, 1, 2, 5, 9), so code that switches on them must
     * match these exact numbers.
     */
    public static final int LOGIN_TYPE_AUTO = 0;
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_PHONE = 2;
    public static final int LOGIN_TYPE_QQ = 5;
    public static final int LOGIN_TYPE_TAPTAP = 9;
    public static final int REQUEST_CODE_SECRET = 2080;

    public static final String ACCOUNT_PASSWORD_FILE = "/Android/data/JHYX/ZM.DAT";

    /**
     * 金额转换比例
     */
    public static final int AMOUNT_MULTIPLIER = 100;

    public static final String SDK_ANDROID = "android";
    public static final String OS_ANDROID = "1";
    public static final String SDK_VERSION = "1.0.0";

    /**
     * 60 * 1000 ms is 60 seconds; stepped by the 1000 ms interval below, that gives 60 one-second
     * ticks.
     */
    public static final int COUNTDOWN_MILLIS_IN_FUTURE = 60 * 1000;
    public static final int COUNTDOWN_COUNT_DOWN_INTERVAL = 1000;

    public static final int ACCOUNT_OPEN_VIEW_REAL_NAME = 1;
    public static final int ACCOUNT_OPEN_VIEW_LIMIT = 2;
    public static final int ACCOUNT_PAGE_INDEX = 3;

    //密码修改校验的模式
    public static final int MODE_OLD_PWD = 0;
    public static final int MODE_PHONE_CODE = 1;
    public static final int MODE_EMAIL = 2;

    // 绑定手机、解除绑定位置
    public static final int POS_BIND_PHONE = 3;
    public static final int POS_UNBIND_PHONE = 4;
    public static final int POS_AMEND_PWD = 5;

    /**
     * Message codes 1 to 4 must stay distinct from each other for whatever dispatches on them.
     */
    public static final int MSG_CODE_COUNTDOWN = 1;
    public static final int MSG_SEND_CODE_ERR = 2;
    public static final int MSG_UNBIND_CODE_COUNTDOWN = 3;
    public static final int MSG_REFRESH_CODE_BTN = 4;

    public static final int FLAG_BIND = 1;//绑定
    public static final int FLAG_UNBIND = 2;//解绑

    public static final String PROMPT_GET_CODE = "获取验证码";
    public static final String PROMPT_REGET_CODE = "重新获取";
    public static final String PROMPT_SECOND = "秒";
    public static final String PROMPT_UNBIND = "解除绑定";
    public static final String PROMPT_PHONE_BIND_TITLE = "绑定手机";
    public static final String PROMPT_PHONE_UNBIND_TITLE = "解除绑定";

    public static final String PROMPT_BIND_PHONE_HINT = "绑定手机可提升账户安全等级\n请按提示输入进行验证绑定";
    public static final String PROMPT_UNBIND_PHONE_HINT = "您的账号已绑定手机\n解除绑定会降低账户的安全等级";

    public static final String PROMPT_NO_PASSWORD_PHONE_LOGIN = "手机号登录不展示密码";
    public static final String PROMPT_PHONE_EMPTY = "手机号码不能为空";
    public static final String PROMPT_PHONE_INVALID = "手机号码不正确";
    public static final String PROMPT_CODE_EMPTY = "验证码不能为空";
    public static final String PROMPT_PLEASE_GET_CODE = "请获取验证码";
    public static final String PROMPT_PWD_OLD_EMPTY = "旧密码不能为空";
    public static final String PROMPT_PWD_NEW_EMPTY = "新密码不能为空";
    public static final String PROMPT_PWD_NEW_SAME = "新密码与旧密码不能一致";
    public static final String PROMPT_PWD_NO_SPACE = "密码不能有空格";

    public static final String CHANNEL = "jiuyou";

    /**
     * Anti-addiction limit types: 0 means no limit, and 3 to 6 pick a single or monthly limit
     * variant; values 1 and 2 are not defined here.
     */
    public static final int WALLOW_CFG_TYPE_NO_LIMIT = 0;
    public static final int WALLOW_CFG_TYPE_REAL_SINGLE_LIMIT = 3;
    public static final int WALLOW_CFG_TYPE_REAL_MONTH_LIMIT = 4;
    public static final int WALLOW_CFG_TYPE_UNREAL_MONTH_LIMIT = 5;
    public static final int WALLOW_CFG_TYPE_UNREAL_MONTH_LIMIT_2 = 6;
    //计费地址
    public static String BASIC_CHARGE_URL = "https://pay.alpha-sdk.example/wap/pay";
    public static String BASIC_GAMECENTER_URL = "http://api.alpha-sdk.example/";
    //上报地址
    public static String LOG_SEND_URL = "http://log.alpha-sdk.example/";
    //统计平台
    public static String LOG_COLLECT_URL = "https://collect.alpha-sdk.example/";


    public static void setCurrentBasicGameCenterUrl(boolean fGetApiUrl) {

    }

    /**
     * Builds the privacy agreement URL from the given game id, channel and SDK type, which are
     * inserted into the query string as given, with doc_type fixed to yinsi.
     */
    public static String getSdkPrivacyUrl(String gameId,String channel,String sdkType){
        return "https://api.beta-sdk.example/agreement/details?game_id="+gameId+"&channel="+channel+"&sdk_type="+sdkType+"&doc_type=yinsi";
    }
    /**
     * Builds the age-rating clause URL with a fixed channel value and light theme; the SDK type
     * comes from ConfigJsonCatchUtil and the game id from the manifest, both read through the
     * singleton's application.
     */
    public static String getSdkAgeWarnUrl(){
        return "https://h5api.gamma-sdk.example/clause/details?doc_type=age&channel="+"gowan"+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SdkCenterManger.getInstance().mApplication)+"&theme=light&game_id="+ManifestUtil.getGameId(SdkCenterManger.getInstance().mApplication);
    }

    public static String getChannelName(){
        return CHANNEL;
    }
    /**
     * Builds the agreement URL on the configured API base rather than a fixed host, appending
     * channel=platform, the SDK type, light theme, game id and company subject name.
     */
    public static String getSdkPrivacyUrl(String s) {
        return ConfigJsonCatchUtil.getApiUrl(SdkCenterManger.getInstance().mApplication)+"//agreement//details?channel=platform"+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SdkCenterManger.getInstance().mApplication)+"&theme=light&game_id="+ManifestUtil.getGameId(SdkCenterManger.getInstance().mApplication)+"&company="+ConfigJsonCatchUtil.getCompanySubjectName(SdkCenterManger.getInstance().mApplication);
    }
}
