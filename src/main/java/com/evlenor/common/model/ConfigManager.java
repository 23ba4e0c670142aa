/*
 * Keeps per-process game settings in a lazily created singleton: the display name, a game-type
 * enum and its string form, and a platform-app flag. The name and the type string are fetched on
 * first read and then cached, while setters replace them. setGameTypeStr keeps the enum and the
 * string in step.
 */
package com.evlenor.common.model;

import android.content.Context;

import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.futils.LoggerUtil;

public class ConfigManager {
    private static ConfigManager sdkConfig = null;
    private String gameName;
    private String gameTypeStr;
    private QxGameType gameType;
    private boolean platformApp = false;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (sdkConfig == null) {
            sdkConfig = new ConfigManager();
        }
        return sdkConfig;
    }

    public String getGameName(Context context) {
        // The manifest label is loaded only while gameName is null, so a value set through
        // setGameName is kept.
        if (gameName == null) {
            gameName = ManifestUtil.getLabelRes(context);
        }
        return gameName;
    }

    public QxGameType getGameType() {
        LoggerUtil.d("本地游戏类型是：" + gameType);
        return gameType;
    }

    public void setGameType(QxGameType gameType) {
        this.gameType = gameType;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isPlatformApp() {
        return platformApp;
    }

    public void setPlatformApp(boolean platformApp) {
        this.platformApp = platformApp;
    }

    public String getGameTypeStr(Context context) {

        // Fetched only while null, so after setGameTypeStr the mapped string is returned rather
        // than the one from ConfigJsonCatchUtil.
        if (gameTypeStr == null) {
            gameTypeStr = ConfigJsonCatchUtil.getSDKType(context);
        }
        return gameTypeStr;
    }

    /**
     * Also stores gameType, so getGameType reflects this call. SyGame, AppGame and PlatformGame map to "app",
     * H5Game to "weiduan".
     */
    public void setGameTypeStr(QxGameType gameType) {
        this.gameType = gameType;
        // A null gameType makes this switch throw NullPointerException, after the field has
        // already been set to null.
        switch (gameType) {
            case SyGame:
            case AppGame:
                this.gameTypeStr = "app";
                break;
            case PlatformGame:
                this.gameTypeStr = "app";
                break;
            case H5Game:
                this.gameTypeStr = "weiduan";
                break;

        }
    }

    public enum QxGameType {
        /**
         * @api H5sdk
         */
        SyGame,
        /**
         * webview
         */
        H5Game,
        /**
         * 穿山甲 oppo
         */
        AppGame,
        /**
         * 官方
         */
        PlatformGame


    }
}
