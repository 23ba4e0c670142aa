/*
 * Holds SDK client settings in a lazily created singleton that reads through
 * SDKManager.mApplication. The channel id is resolved from memory, then shared preferences, then
 * ReadFromIdApi. The game id prefers the User's value over the manifest. The test flag is written
 * to preferences and to Constants, and a package id comes from a classpath properties file.
 */
package com.evlenor.common.model;

import android.text.TextUtils;

import com.evlenor.common.api.config.Constants;
import com.evlenor.common.api.module.fromid.ReadFromIdApi;
import com.evlenor.common.service.SDKManager;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.storage.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CommonSdkClientConfigInfo {

    private String mKeyGameId = "key_gameid";
    private String mKeyAppId = "key_appid";
    private String mKeyChannelId = "key_channelid";
    private String mKeyAppKey = "key_appkey";
    private String mKeyTestEnvironment = "key_testenvironment";
    //测试环境，true 表示测试环境，false 表示正式环境
    private boolean testEnvironment;
    private static CommonSdkClientConfigInfo commonSdkClientConfigInfo;
    private String channelId;
    private String gameId;

    /**
     * The first call creates the instance, and later calls reuse it.
     */
    public static CommonSdkClientConfigInfo getInstance() {
        if (commonSdkClientConfigInfo == null) {
            commonSdkClientConfigInfo = new CommonSdkClientConfigInfo();
        }
        return commonSdkClientConfigInfo;
    }

    private CommonSdkClientConfigInfo() {
    }

    /**
     * 测试范围
     *
     * @return
     */
    public boolean isTestEnvironment() {
        return testEnvironment;
    }

    public void setTestEnvironment(boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
        // Saved as the text "true" or "false", and the static flag in Constants is changed as
        // well.
        SpUtils.setStringValue(SDKManager.mApplication, mKeyTestEnvironment, testEnvironment + "");
        Constants.BASIC_URL_ENVIR_TEST = testEnvironment;
    }

    public String getGameId() {
        // Recomputed on each call: a non-empty User game_id wins, otherwise the manifest value is
        // used.
        if (TextUtils.isEmpty(User.getInstance().game_id)) {
            gameId = ManifestUtil.getGameId(SDKManager.mApplication);
        } else {
            gameId = User.getInstance().game_id;
        }
        return gameId;
    }

    public String getChannelId() {
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        // A value found in preferences is cached in channelId, but the ReadFromIdApi result is not
        // cached, so it is fetched again on each call.
        if (!TextUtils.isEmpty(SpUtils.getStringValue(SDKManager.mApplication, mKeyChannelId))) {
            channelId = SpUtils.getStringValue(SDKManager.mApplication, mKeyChannelId);
            return channelId;
        } else {
            return ReadFromIdApi.getRealFromId(SDKManager.mApplication);
        }
    }

    /**
     * 获取渠道广告参数
     *
     * @return
     */
    public String getAdvertPackageChannelId() {
        try {
            // Returns an empty string when the resource is missing or unreadable, and null when
            // the file lacks the key.
            if (SDKManager.mApplication.getClass().getResource("/META-INF/gowanConfig.properties") == null) {
                return "";
            } else {
                Properties properties = new Properties();
                try (InputStream in = SDKManager.mApplication.getClass().getResourceAsStream("/META-INF/gowanConfig.properties")) {
                    properties.load(in);
                }
                return properties.getProperty("gowan_package_id");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setChannelId(String channelId) {
        // Saving to both memory and preferences lets getChannelId return this value ahead of the
        // ReadFromIdApi fallback.
        this.channelId = channelId;
        LoggerUtil.d("临时是设置多少" + channelId);
        SpUtils.setStringValue(SDKManager.mApplication, mKeyChannelId, channelId);
    }
}
