/*
 * Builds the SDK's server endpoint URLs once, when the class is first initialized, and builds the
 * two agreement-page URLs fresh on each call. The environment flag from CommonSdkClientConfigInfo
 * picks between the test and production hosts. The API base, read through ConfigJsonCatchUtil from
 * SDKManager.mApplication, becomes BASIC_URL_TITLE, the prefix for most paths. Static fields
 * initialize in textual order, so whatever those sources hold when the class is first used fixes
 * every static URL here. Later changes to the flag or the config reach only getSdkPrivacyUrl and
 * getSdkXieYiUrl.
 */
package com.evlenor.common.api.config;

import com.evlenor.common.model.CommonSdkClientConfigInfo;
import com.evlenor.common.service.SDKManager;
import com.evlenor.utils.ConfigJsonCatchUtil;

public class Constants {

	public static final String BASIC_URL_OAID_CEM = "https://yisdk-api.sdkvendor.example/certs/oaid/";

	/**
	 * Evaluated once at class initialization. The fields below call getCurrentEnvironment again
	 * rather than reading this copy, so they agree with it only while the config flag stays
	 * unchanged.
	 */
	public static Boolean BASIC_URL_ENVIR_TEST = getCurrentEnvironment();
	/**
	 * Must stay declared above every field that appends to it, because a field initialized earlier
	 * in the text would read null here and build a URL beginning with "null". Example: an API base
	 * of X gives X followed by "/", and BASIC_URL_ACTIVE becomes that followed by "log/active".
	 */
	public static String BASIC_URL_TITLE = (Constants.getApiUrl()) + "/";
	public static final int REQUEST_CODE_SECRET = 0x820;
	/**
	 * Base for BASIC_URL_H5ORDER and BASIC_URL_GOWAN_TX_PAY. The test host uses plain http and
	 * production uses https.
	 */
	public static String BASIC_MDSURL_TITLE=(getCurrentEnvironment()?"http://pay.sdkvendor-test": "https://pay.sdkvendor")+".example/";
	public static final String BASIC_URL_ADVERT=(getCurrentEnvironment()?"http://log.sdkvendor-test": "http://log.sdkvendor")+".example/?ct=log&ac=putin_log";
	public static final String BASIC_URL_ADVERT_CONVERT_INQUERY=(getCurrentEnvironment()?"https://collect.sdkvendor-test": "https://collect.sdkvendor")+".example/api/v1/attributions/report/inquery";
	public static final String BASIC_URL_ADVERT_CONVERT_REPORT=(getCurrentEnvironment()?"https://collect.sdkvendor-test": "https://collect.sdkvendor")+".example/api/v1/events/media/attribution/report";
	public static final String BASIC_URL_TRACK_LOG_REPORT=(getCurrentEnvironment()?"https://collect.sdkvendor-test": "https://collect.sdkvendor")+".example/api/v2/collect/track";
	public static String BASIC_URL_SDK_LOG_TRACK = BASIC_URL_TITLE + "log/track"; // 统计日志上传

	// 广告变现上报
	public static final String BASIC_URL_ADVERT_MONETIZE = ((!getCurrentEnvironment()) ? "https://collect.sdkvendor": "https://collect.sdkvendor-test") + ".example/api/v1/events/media/ad";

	public static String BASIC_URL_ADDICTION_LOGIN_OUT = BASIC_URL_TITLE + "addiction/heartbeat";

	/**
	 * Built from its own host pair instead of BASIC_URL_TITLE, so it does not follow the
	 * configured API base.
	 */
	public static String BASIC_URL_UPDATE = (getCurrentEnvironment()?"http://api.sdkvendor-test.example/": "https://api.sdkvendor.example/")+"?ct=init&ac=update";

	public static String BASIC_URL_ACTIVE = BASIC_URL_TITLE + "log/active";

	public static String BASIC_URL_ORDER = BASIC_URL_TITLE + "pay/make_order";

	public static String BASIC_URL_ORDER_STATE = BASIC_URL_TITLE + "?ct=order&ac=pay_status";

	public static String BASIC_URL_QUERY_ORDER_STATE = BASIC_URL_TITLE + "pay/pay_status";

	
	public static String BASIC_URL_H5ORDER =BASIC_MDSURL_TITLE + "wap/pay";

	
	public static String BASIC_URL_ORDER_INCOME_WAY = BASIC_URL_TITLE + "?ct=pay&ac=income_way";

	public static String BASIC_URL_USER_LOGIN = BASIC_URL_TITLE + "partner/login";

	public static String BASIC_URL_USER_LOGIN_DOT_LOG = BASIC_URL_TITLE + "?ct=loadlog&ac=online";

	public static String BASIC_URL_ROLE_ADD = BASIC_URL_TITLE + "role/add";

	public static String BASIC_URL_EXTEND_ROLE_ADD = BASIC_URL_TITLE + "?ct=api_extend&ac=create_role";

	public static String BASIC_URL_EXTEND_EXIT_GAME = BASIC_URL_TITLE + "?ct=api_extend&ac=exit_game";

	public static String BASIC_URL_ROLE_LOGIN = BASIC_URL_TITLE + "role/login";

	public static String BASIC_URL_EXTEND_ROLE_LOGIN = BASIC_URL_TITLE + "?ct=api_extend&ac=enter_game";

	public static String BASIC_URL_ROLE_LEVEL = BASIC_URL_TITLE + "role/level";
	
	public static String BASIC_URL_EXTEND_ROLE_LEVEL = BASIC_URL_TITLE + "?ct=api_extend&ac=upgrade_role";

	public static String BASIC_URL_INIT_SDK = BASIC_URL_TITLE + "?ct=init";
	public static String BASIC_URL_INIT_SDK_CHECK_UPDATE = BASIC_URL_TITLE + "?ct=init&ac=check_update";
	/**
	 * Fixed absolute URLs such as this one and BASIC_URL_TX_PAY ignore the test/production switch.
	 */
	public static String BASIC_URL_DOWNTIME = "https://yxfile.sdkvendor.example/yisdk/notice.json";

	public static String BASIC_URL_TX_PAY = "https://yisdk-api.sdkvendor.example/index.php/notify/index/channel/yaowanqq?";

	public static String BASIC_URL_GOWAN_TX_PAY = BASIC_MDSURL_TITLE + "midas_notify.php";

	public static String BASIC_URL_GOWAN_HW_PAY = BASIC_URL_TITLE + "notify/index/channel/huawei?";

	public static String BASIC_URL_TX_YAOWANQQ_H5_PAY = BASIC_URL_TITLE+"?ct=notify&channel=gowan";

	public static String BASIC_REALNAME_APPLY = BASIC_URL_TITLE + "?ct=user&ac=real_name";

	public static String SDK_Version = "1.0.0";
	
	public static String BASIC_GOOD_COMMENT = BASIC_URL_TITLE + "?ct=evaluate&ac=get_info";
	
	public static String BASIC_GOOD_COMMENT_GIFT = BASIC_URL_TITLE + "?ct=evaluate&ac=receive_gift";
	
	public static String BASIC_GOOD_COMMENT_NUMBER = BASIC_URL_TITLE + "?ct=evaluate&ac=log_record";
	
	/**
	 * Reads the shared client config singleton on every call, so each field that calls it sees the
	 * flag as it stands at that moment.
	 */
	private static Boolean getCurrentEnvironment() {
		CommonSdkClientConfigInfo clientConfigInfo = CommonSdkClientConfigInfo.getInstance();
		return clientConfigInfo.isTestEnvironment();
	}

	/**
	 * Returns the configured base with no trailing slash added; callers append either "/" or a
	 * path that starts with "/".
	 */
	private static String getApiUrl() {
		return ConfigJsonCatchUtil.getApiUrl(SDKManager.mApplication);
	}

	/**
	 * Recomputed on every call from the current API base, game id, platform name and SDK type. It
	 * therefore reflects config loaded after class initialization. It differs from getSdkXieYiUrl
	 * only in the doc_type value.
	 */
	public static String getSdkPrivacyUrl() {
		return getApiUrl() + "/agreement/details?game_id="+ConfigJsonCatchUtil.getQxGameId(SDKManager.getInstance().mApplication)+"&channel=" + SDKManager.getInstance().getPlatformName()+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SDKManager.getInstance().mApplication)+"&doc_type=yinsi";
	}
	public static String getSdkXieYiUrl() {
		return getApiUrl() + "/agreement/details?game_id="+ConfigJsonCatchUtil.getQxGameId(SDKManager.getInstance().mApplication)+"&channel=" + SDKManager.getInstance().getPlatformName()+"&sdk_type="+ConfigJsonCatchUtil.getSDKType(SDKManager.getInstance().mApplication)+"&doc_type=xieyi";
	}

}
