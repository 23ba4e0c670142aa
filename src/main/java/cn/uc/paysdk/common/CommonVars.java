/*
 * Holds the SDK's process-wide settings as mutable static fields: device details, game and channel
 * ids, user ids, integration mode, the log endpoint, the application context and a weak reference
 * to the host activity. initVars fills them in order. initEnvironment first stores the context and
 * reads device details from system helpers and the optional bundle. initVars then applies a
 * locally saved log server and copies the remaining bundle keys. Readers see meaningful values
 * only after initVars or setContext has run. isLoginSDKInit inspects a bundle without touching
 * this state.
 */
package cn.uc.paysdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.DeviceInfoUtil;
import cn.uc.paysdk.common.utils.SystemInfoUtil;
import cn.uc.paysdk.face.commons.SDKError;

import java.lang.ref.WeakReference;

/**
 * SDK变量保存类
 */
public class CommonVars {

    public static final boolean release = false;

    public static final String SDK_SHELL_VERSION = "7.0.4.0"; // Shell 版本

    public static String InstallList = "";

    /**
     * Starts at the shell version; SdkUpgradeController.checkUpgrade raises it when the installed
     * or newly applied entry.xml reports a higher version.
     */
    public static String SDK_VERSION = SDK_SHELL_VERSION;

    public static String GAME_SDK_VER = ""; // 游戏sdk的版本号

    /**
     * The "JY" default holds only until initVars runs, which overwrites it with the bundle's
     * "biz_id", or null when that key is absent.
     */
    public static String GAME_BIZ_ID = "JY"; // 游戏sdk的接入包id

    public static boolean debugMode = false;

    public static Context context = null;

    /**
     * Held weakly so this static field does not keep a finished activity alive; callers must
     * expect get() to return null.
     */
    public static WeakReference<Activity> activity = null;

    public static final String BIZ_PP = "PP";

    public static final String BIZ_FT = "FT";

    public static final String BIZ_DAS = "DAS";

    public static final String BIZ_AP = "AP";

    public static final String BIZ_JY = "JY";

    public static final String BIZ_DAO = "DAO";

    public static final int GUI_STYLE_0 = 0;

    public static final int GUI_STYLE_1 = 1;

    //手机操作系统标志
    public static String EQUIPMENT_OS_NAME = "Android";

    public static String EQUIPMENT_MODEL; //手机型号

    public static String PHONE_NUMBER = ""; //手机号码

    public static String EQUIPMENT_OS; //手机操作系统版本号

    public static String EQUIPMENT_MAC; //Mac  Address

    public static String CHANNEL_ID = ""; //渠道ID

    public static String GAME_ID = ""; //游戏ID

    public static String NETWORK_TYPE; //网络类型

    public static String EQUIPMENT_IMEI = ""; //手机IMEI码

    public static String USER_ID = ""; //用户ID

    public static String UCID = ""; //UCID

    public static String UTDID = ""; //UTDID

    public static String GAME_SDK_CI = "";

    public static String PHONE_IMSI = ""; //IMSI

    public static String SIM_ICCID = ""; //SIM卡的串号

    public static String SIM_OPERATOR; //运营商名称

    public static String UMID = ""; //UMID

    /**
     * initVars sets this; any integer the bundle string parses to is stored as is, not only the
     * two MODE_ constants.
     */
    public static int INTEGRATION_MODE = 0; //接入模式

    public static final int MODE_SINGLE_INTEGRATION = 0; // SDK单独接入

    public static final int MODE_MUTIL_INTEGRATION = 1; // 合并接入

    public static String LOG_SERVER = "https://log.paycenter.example/psdk/logv3.htm";

    /**
     * Replaces both fields independently of initVars; the application context is stored so the
     * long-lived static does not hold the activity itself.
     */
    public static void setContext(Activity mainActivity){
        CommonVars.context = mainActivity.getApplicationContext();
        CommonVars.activity = new WeakReference<>(mainActivity);
    }


    /**
     * mContext must be an Activity or the cast throws ClassCastException. Bundle-based device
     * fields are read only when data is non-null, and missing keys become "".
     */
    private static void initEnvironment(Context mContext,Bundle data) {

        CommonVars.context = mContext.getApplicationContext();
        CommonVars.activity = new WeakReference<>((Activity) mContext);

        EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(CommonVars.context);
        EQUIPMENT_OS = SystemInfoUtil.getSysVersion(CommonVars.context);
        NETWORK_TYPE = APNUtil.getApnName(CommonVars.context);

        if (data != null) {
            EQUIPMENT_MAC = data.getString("mac", "");
            SIM_ICCID = data.getString("iccid", "");
            EQUIPMENT_IMEI = data.getString("imei", "");
            PHONE_IMSI = data.getString("imsi", "");
            SIM_OPERATOR = data.getString("sim_operator", "");
            UMID = data.getString("umid", "");
        }
    }


    /**
     * initEnvironment runs first so the context is set before anything else is read. Unlike
     * initEnvironment, the getString calls below pass no defaults, so absent keys store null. This
     * method always returns null.
     */
    public static SDKError initVars(Context mContext, Bundle data) {

        //初始化环境信息
        initEnvironment(mContext,data);

        //允许通过本地保存的配置覆盖log接口日志地址
        String logServer = SharePreferenceCustom.getUserdata(mContext, "logServer");
        // A saved "logServer" value replaces the default endpoint only when it is non-empty, so an
        // empty saved value keeps the default.
        if(!TextUtils.isEmpty(logServer)){
            LOG_SERVER = logServer;
        }

        debugMode = data.getBoolean("debug_mode", false);

        GAME_SDK_VER = data.getString("game_sdk_ver");

        CHANNEL_ID = data.getString("channel_id");

        String integration_mode = data.getString("integration_mode");

        // Example: "1" gives 1, "abc" throws NumberFormatException and falls back to 0, and null
        // or "" also gives 0.
        if (!TextUtils.isEmpty(integration_mode)) {
            try {
                INTEGRATION_MODE = Integer.parseInt(integration_mode);
            } catch (NumberFormatException e) {
                INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
            }
        } else {
            INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
        }

        USER_ID = data.getString("user_id");
        UCID = data.getString("ucid");

        UTDID = data.getString("utdid");

        GAME_BIZ_ID = data.getString("biz_id");

        return null;

    }

    /**
     *检查Bundle参数是否完成，完整返回true，否则返回false
     */
    public static boolean isLoginSDKInit(Bundle data) {
        String ucid = data.getString("ucid");
        String bizId = data.getString("biz_id");
        // Example: biz_id "PP" with a non-empty ucid gives false; biz_id "JY" with an empty ucid
        // also gives false.
        return BIZ_JY.equals(bizId) && !TextUtils.isEmpty(ucid);
    }

    public static boolean isPopPay() {
        // Always returns true; no state is consulted.
        return  true;
    }



}
