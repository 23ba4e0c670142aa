/*
 * Static helpers for channel ID lookup, time-window checks and map-to-JSON conversion.
 * getDemoShowFromId tries three sources in order. First comes a channel ID saved in preferences,
 * used only when a manifest meta-data flag enables it. Then comes a properties file inside
 * META-INF, and last the config read through ConfigJsonCatchUtil.
 */
package com.evlenor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.storage.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * The first source that yields an ID wins; an empty saved ID falls through to the next source.
     */
    public static String getDemoShowFromId(Context context) {
        // 判断是否动态渠道包，修改为动态后，渠道id从本地读取
        if (getIsChangeChanleId(context)) {
            String from_id = SpUtils.getStringValue(context, "key_channelid");
            if (!TextUtils.isEmpty(from_id)) {
                return from_id;
            }
        }

        // 判断是否直接打入
        if (context.getClass().getResource("/META-INF/gowanConfig.properties") != null) {
            Properties advertParams = new Properties();
            try (InputStream in = context.getClass().getResourceAsStream("/META-INF/gowanConfig.properties")) {
                advertParams.load(in);
                return advertParams.getProperty("gowan_package_id");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 从配置中读取渠道id
        return ConfigJsonCatchUtil.getQxFromId(context);
    }

    /**
     * Reads a boolean from the application's manifest meta-data; missing meta-data or a missing
     * package both give false.
     */
    public static boolean getIsChangeChanleId(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            appinfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appinfo.metaData;
            if (metaData == null) {
                return false;
            }
            return metaData.getBoolean("GOWAN_IsChange_ChanleId", false);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时返回 false
            e.printStackTrace();
            return false;
        }
    }

    // 判断当前时间是否在规定时间范围内
    public static boolean checkDownTime(String sTime, String eTime) {
        Date currentTime = new Date();
        long curStamp = currentTime.getTime();
        Date startDate = parseDate(sTime);
        Date endDate = parseDate(eTime);
        if (startDate == null || endDate == null) {
            return false;
        }
        long startStamp = startDate.getTime();
        long endStamp = endDate.getTime();
        if (startStamp < curStamp && curStamp < endStamp) {
            return true;
        } else {
            return false;
        }
    }

    //String类型转日期类型
    public static Date parseDate(String datestr) {
        //yyyy-MM-dd HH:mm:ss
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        try {
            d1 = df.parse(datestr);
        } catch (Exception e) {
        }
        return d1;
    }

    // map转 JSONObject
    public static JSONObject map2Json(Map<String, Object> dataMaps) {
        JSONObject jsonData = new JSONObject();
        try {
            if (dataMaps != null) {
                Iterator<Map.Entry<String, Object>> iterator = dataMaps.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String k = entry.getKey();
                    Object v = entry.getValue();
                    jsonData.put(k, v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }
}
