/*
 * Resolves the from id in a fixed fallback order: the logged-in user's from_id, then localPId,
 * then a properties file bundled on the classpath, then the cached config JSON.
 */
package com.evlenor.common.api.module.fromid;

import android.content.Context;
import android.text.TextUtils;

import com.evlenor.common.model.User;
import com.evlenor.utils.ConfigJsonCatchUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReadFromIdApi {

    /**
     * Shared mutable state. Once it is set to a non-empty value, it wins over both config sources.
     */
    public static String localPId;

    /**
     * 优先级: 登录传参 > localPId > 配置参数
     *
     * @return fromId
     */
    public static String getRealFromId(Context context) {
        if (!TextUtils.isEmpty(User.getInstance().from_id)) {
            return User.getInstance().from_id;
        } else if (!TextUtils.isEmpty(localPId)) {
            return localPId;
        } else {
            return ReadFromIdApi.getConfigFromId(context);
        }
    }

    public static String getConfigFromId(Context context) {
        if (!TextUtils.isEmpty(localPId)) {
            return localPId;
        }
        // Probing first guarantees that the stream opened below is non-null. A present file that
        // lacks gowan_package_id returns null instead of falling through. An IOException does fall
        // through to the JSON config.
        if (context.getClass().getResource("/META-INF/gowanConfig.properties") != null) {
            Properties properties = new Properties();
            try (InputStream in = context.getClass().getResourceAsStream("/META-INF/gowanConfig.properties")) {
                properties.load(in);
                return properties.getProperty("gowan_package_id");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ConfigJsonCatchUtil.getQxFromId(context);
    }


}
