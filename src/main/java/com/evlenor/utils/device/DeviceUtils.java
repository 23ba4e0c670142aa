/*
 * Collects device, screen, network, SIM and locale details as strings for request parameters. Each
 * getter queries a system service or a Build field on demand. Missing values become fixed
 * fallbacks (placeholder IMEI and MAC, or "") rather than errors, except where a service call
 * itself throws. getUtma is the one getter with state: it stores a random id through SpUtils so it
 * stays the same across calls. getOaidCode only reads what OaidUtil currently holds and starts no
 * lookup.
 */
package com.evlenor.utils.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evlenor.utils.storage.SpUtils;

import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息，作为请求参数上报服务器
 */
public class DeviceUtils {

    /**
     * 取不到IMEI时的默认值（Android 10 起普通应用无法读取）
     */
    private static final String DEFAULT_IMEI = "000000000000000";

    /**
     * 取不到MAC地址时的默认值，与系统对普通应用返回的值相同
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * Key under which getUtma keeps its generated id in SpUtils.
     */
    private static final String KEY_UTMA = "key_device_utma";

    /**
     * 第一个卡槽的IMEI
     */
    public static String getImeiFirstCode(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei(slot) exists from API 26, and slot 0 is the first SIM slot; older versions
            // use getDeviceId, which reports the default slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei(0);
            } else {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // 没有 READ_PHONE_STATE 权限或系统不允许读取
        }
        // A null or empty value, or any exception (including a null TelephonyManager), yields the
        // fifteen-zero placeholder.
        return TextUtils.isEmpty(imei) ? DEFAULT_IMEI : imei;
    }

    /**
     * oaid，取 OaidUtil 当前保存的值
     */
    public static String getOaidCode(Context context) {
        String oaid = OaidUtil.getInstance().getOaid();
        // A null value from OaidUtil becomes "" so the request parameter is never null.
        return oaid == null ? "" : oaid;
    }

    /**
     * wlan0 的MAC地址
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is checked; if it is absent, has no hardware address
            // or throws, the fixed placeholder is returned.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan != null) {
                byte[] mac = wlan.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(":");
                        }
                        // Formatting a Byte with %02x treats it as unsigned, so bytes {0x02, 0xAB}
                        // produce "02:ab".
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * SDK自己的设备标识：第一次生成后保存，之后一直返回同一个值
     */
    public static String getUtma(Context context) {
        String utma = SpUtils.getStringValue(context, KEY_UTMA);
        // An id is generated only when nothing is stored, so the first call writes it and later
        // calls return that same value while SpUtils keeps it.
        if (TextUtils.isEmpty(utma)) {
            utma = generateUtma();
            SpUtils.setStringValue(context, KEY_UTMA, utma);
        }
        return utma;
    }

    /**
     * 生成一个新的设备标识（32位小写十六进制）
     */
    public static String generateUtma() {
        // Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 机型
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 屏幕物理分辨率，格式 宽*高
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        // Real metrics cover the whole panel including system bars, e.g. a 1080x2400 screen gives
        // "1080*2400".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 应用可用的显示区域，格式 宽*高
     */
    public static String getDisplay(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics leaves out system decoration areas, so the height here can be smaller than
        // the one from getResolution.
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 屏幕物理分辨率 {高, 宽}
     */
    public static int[] getHeightAndWidth(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        // The order is height first, then width, the reverse of the getResolution string.
        return new int[]{dm.heightPixels, dm.widthPixels};
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 系统语言，如 zh-CN
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale with no country, e.g. plain English, returns just "en".
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * SIM卡运营商代码（MCC+MNC，如 46000），没有SIM卡时为空
     */
    public static String getOper(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a null operator both end as "", which getOperName relies on.
        String oper = tm == null ? null : tm.getSimOperator();
        return oper == null ? "" : oper;
    }

    /**
     * SIM卡运营商名称：国内三家运营商按代码换成中文名，其他返回SIM卡上的名称
     */
    public static String getOperName(Context context) {
        String oper = getOper(context);
        // oper is never null here because getOper maps null to "", so the switch cannot throw. Any
        // code not listed, including "", falls through to the name stored on the SIM.
        switch (oper) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            default:
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String name = tm == null ? null : tm.getSimOperatorName();
                return name == null ? "" : name;
        }
    }

    /**
     * 网络类型：WIFI，移动网络时为其子类型名（如 LTE），未联网时为空
     */
    public static String getNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // For a mobile connection the subtype, e.g. "LTE", is preferred; an empty subtype falls
        // back to the type name such as "MOBILE".
        if (!TextUtils.isEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /**
     * 设备描述：品牌 机型 系统版本
     */
    public static String getDeviceInfo() {
        // The result reads like "<brand> <model> Android 13 (API 33)", built from Build fields
        // only.
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
