/*
 * Holds the SDK's service base addresses, its version and a fixed file path, and builds H5
 * agreement page URLs from values read at call time.
 */
package com.evlenor.platform.api;

import com.evlenor.platform.SdkCenterManger;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;

/**
 * 常量
 */
public class Constants {
	/**
	 * These are not final, so the base addresses can be reassigned at runtime.
	 */
	public static String BASIC_CHARGE_URL = "https://pay.sdkgame.example/wap/pay";
	public static String BASIC_GAMECENTER_URL = "http://api.sdkgame.example/";
	public static String LOG_COLLECT_URL = "https://collect.sdkgame.example/";
	public static String LOG_SEND_URL = "http://log.sdkgame.example/";

	public final static boolean SDK_AUTO = false;  //命令接口
	/** SDK版本号 */
	public final static String SDK_VERSION = "1.0.0";

	public final static String ACCOUNT_PASSWORD_FILE = "/Android/data/JHYX/ZM.DAT";

	
	/**
	 * Reads the application from SdkCenterManger on every call, so it must be set before this is
	 * used; the query always carries channel=gowan and theme=light plus the configured SDK type
	 * and game id.
	 */
	public static String getSdkAgeWarnUrl() {
		return "https://h5api.sdkplatform.example/clause/details?doc_type=age"+"&channel=gowan"+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SdkCenterManger.getInstance().mApplication)+"&theme=light"+"&game_id="+ManifestUtil.getGameId(SdkCenterManger.getInstance().mApplication);
	}

	/**
	 * Unlike the age URL, the base comes from the configured API URL, and the company subject name
	 * is appended last.
	 */
	public static String getSdkPrivacyUrl() {
		return ConfigJsonCatchUtil.getApiUrl(SdkCenterManger.getInstance().mApplication)+"//agreement"+"//details?channel=platform"+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SdkCenterManger.getInstance().mApplication)+"&theme=light"+"&game_id="+ManifestUtil.getGameId(SdkCenterManger.getInstance().mApplication)+ "&company=" +ConfigJsonCatchUtil.getCompanySubjectName(SdkCenterManger.getInstance().mApplication);
	}

	public static String getSdkPrivacyUrl(String type) {
		return ConfigJsonCatchUtil.getApiUrl(SdkCenterManger.getInstance().mApplication)+"//agreement"+"//details?channel=platform"+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SdkCenterManger.getInstance().mApplication)+"&theme=light"+"&game_id="+ManifestUtil.getGameId(SdkCenterManger.getInstance().mApplication)+ "&company=" +ConfigJsonCatchUtil.getCompanySubjectName(SdkCenterManger.getInstance().mApplication);
	}

	public static void setCurrentBasicGameCenterUrl(boolean isTest) {
	}
}
