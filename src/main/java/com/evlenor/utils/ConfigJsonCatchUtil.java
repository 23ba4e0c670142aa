/*
 * Reads sdk_config.json from the app's assets on first use and keeps the parsed object in a static
 * field for the rest of the process. Every getter goes through getConfigJson and reads a single
 * key with an opt method. A missing key, a missing file or malformed JSON therefore all give "" or
 * false instead of throwing. getConfigJson is synchronized, so concurrent first calls parse the
 * file only once.
 */
package com.evlenor.utils;

import android.content.Context;

import com.evlenor.utils.futils.LoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 下的 sdk_config.json，只读一次，缓存在内存中。
 * 取不到时字符串返回 ""，布尔值返回 false。
 */
public class ConfigJsonCatchUtil {

    public static final String CONFIG_FILE_NAME = "sdk_config.json";

    private static JSONObject configJson;

    private static synchronized JSONObject getConfigJson(Context context) {
        if (configJson == null) {
            // A null context gets a throwaway empty object that is not cached, so a later call
            // with a real context can still load the file.
            if (context == null) {
                return new JSONObject();
            }
            // try-with-resources closes the asset stream on success and on failure.
            try (InputStream is = context.getAssets().open(CONFIG_FILE_NAME)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                // The bytes are decoded only once, after all 1 KB chunks have been collected, so a
                // multi-byte UTF-8 character split across two chunks still decodes correctly.
                configJson = new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                LoggerUtil.d("读取配置文件" + CONFIG_FILE_NAME + "失败：" + e);
                // The empty object is cached after a failure, so the file is not read again in
                // this process and every key returns its default.
                configJson = new JSONObject();
            }
        }
        return configJson;
    }

    private static String getString(Context context, String key) {
        return getConfigJson(context).optString(key, "");
    }

    /**
     * 按 key 读取配置，没有该 key 时返回 defaultValue
     */
    public static String readConfigFromFile(Context context, String key, String defaultValue) {
        // Unlike getString, the caller chooses the default: readConfigFromFile(ctx, "x", "1")
        // returns "1" when "x" is absent.
        return getConfigJson(context).optString(key, defaultValue);
    }

    /** 接口域名，不带结尾的 "/" */
    public static String getApiUrl(Context context) {
        return getString(context, "api_url");
    }

    /** 支付域名，为空时调用方使用默认地址 */
    public static String getPayUrl(Context context) {
        return getString(context, "pay_url");
    }

    public static String getQxGameId(Context context) {
        return getString(context, "game_id");
    }

    public static String getQxFromId(Context context) {
        return getString(context, "from_id");
    }

    public static String getSDKType(Context context) {
        return getString(context, "sdk_type");
    }

    public static String getCompanySubjectName(Context context) {
        return getString(context, "company_subject_name");
    }

    /** 游戏主 Activity 的完整类名 */
    public static String getGameMainClass(Context context) {
        return getString(context, "game_main_class");
    }

    public static String getToutiaoAppId(Context context) {
        return getString(context, "toutiao_app_id");
    }

    public static boolean getLogDebug(Context context) {
        // optBoolean also accepts the strings "true" and "false"; any other value, or no value at
        // all, gives false.
        return getConfigJson(context).optBoolean("log_debug", false);
    }

    /** 为 true 时禁止模拟器登录 */
    public static boolean getBanEmulator(Context context) {
        return getConfigJson(context).optBoolean("ban_emulator", false);
    }
}
