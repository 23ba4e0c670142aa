/*
 * Builds the parameter sets that the SDK's HTTPS requests send. getBaseParams fills a string map
 * with app, channel, device and configuration fields. getRoleParams and getOrderParams add the
 * logged-in user's role or order data, and getH5PayParams builds a separate web-payment map.
 * getAdBaseParams calls getBaseParams and getRoleParams for fresh maps and copies selected keys
 * into an ad-view event record. Values come from the User and SDKManager singletons, the manifest
 * and device utilities at call time, and each builder mutates and returns the map it is given, or
 * a new one when given null.
 */
package com.evlenor.common.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evlenor.common.api.config.Constants;
import com.evlenor.common.api.module.fromid.ReadFromIdApi;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.CommonSdkClientConfigInfo;
import com.evlenor.common.model.User;
import com.evlenor.common.service.SDKManager;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.device.DeviceUtils;
import com.evlenor.utils.device.EmulatorUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient extends HttpsRequest {
	/**
	 * The Context given to the constructor, used by every manifest and device lookup below.
	 */
	Context mContext;

	public BaseClient(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 将Map转Json
	 * 
	 * @param dataMaps
	 * @return
	 */
	protected JSONObject map2Json(HashMap<String, String> dataMaps) {
		// Copies each entry into a new JSONObject, and a null map gives an empty object. If
		// org.json's put throws, for example on a null key, the exception is printed and the
		// entries copied so far are returned.
		JSONObject jsonData = new JSONObject();
		try {
			if (dataMaps != null) {
				Iterator<Entry<String, String>> it = dataMaps.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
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

	protected String encode(String realString) {
		// Null or empty input becomes the literal "none" rather than an empty string, so an
		// encoded field is never blank. Other input is URL-encoded with the one-argument
		// URLEncoder.encode, which uses the platform default charset.
		if (TextUtils.isEmpty(realString)) {
			return "none";
		}
		return URLEncoder.encode(realString);
	}

	protected String getRealString(String string) {
		// Null, empty and the placeholder "无" all map to an empty string. getRealStringInt below
		// applies the same test but yields "0", which getRoleParams uses for the numeric balance
		// field.
		if (TextUtils.isEmpty(string) || string.equals("无")) {
			return "";
		} else {
			return string;
		}
	}

	protected String getRealStringInt(String string) {
		if (TextUtils.isEmpty(string) || string.equals("无")) {
			return "0";
		} else {
			return string;
		}
	}

	/**
	 * 获取第三方渠道的名字
	 *
	 * @return
	 */
	public String getChannelName() {
		// Read from the SDKManager singleton on every call rather than cached here.
		return SDKManager.getInstance().getPlatformName();
	}

	/**
	 * 获取第三方渠道的版本号
	 *
	 * @return
	 */
	public String getChannelVersion() {
		return SDKManager.getInstance().getPlatformVersion();
	}

	public HashMap<String, String> getOtherParams(HashMap<String, String> map) {
		// getBaseParams already creates a map on null, so this only adds the base fields on top of
		// caller-supplied extras.
		if (map == null) {
			map = new HashMap<>();
		}
		return getBaseParams(map);
	}

	/**
	 * 基础信息
	 * 
	 * @param map
	 * @return
	 */
	public HashMap<String, String> getBaseParams(HashMap<String, String> map) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		// The returned instance is not kept, so only the call itself has any effect here.
		CommonSdkClientConfigInfo.getInstance();// 获取应用配置信息
		// 应用名称
		String gameName = ManifestUtil.getAppName(mContext);
		String model = DeviceUtils.getPhoneType();
		String mac = DeviceUtils.getMacAddress(mContext);
		// 有ac时对参数进行编码，其他的不用进行编码

		if (map.containsKey("ac")) {
			gameName = encode(gameName);
			model = encode(model);
			mac = encode(mac);
		}
		map.put("game_name", gameName);
		// 机型
		map.put("model", model);// 手机型号

		// mac地址
		map.put("mac", mac);
		// 渠道名称
		String channel = getChannelName();
		map.put("channel", channel);

		String appIdStr = "";
		// Prefers the from_id already stored on the User singleton and falls back to
		// ReadFromIdApi. The same value is written under both appid and from_id.
		if (TextUtils.isEmpty(User.getInstance().from_id)) {
			appIdStr = ReadFromIdApi.getRealFromId(mContext);
		} else {
			appIdStr = User.getInstance().from_id;
		}
		map.put("appid", appIdStr);
		map.put("from_id", appIdStr);
		map.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
		map.put("bundle_id", ManifestUtil.getPackageName(mContext));
		map.put("game_version", ManifestUtil.getGameVersion(mContext));// 游戏版本
		map.put("version_code", ManifestUtil.getVersionCode(mContext) + "");
		map.put("sdk_version", Constants.SDK_Version);
		// Fixed at "1" here and in getH5PayParams; getAdBaseParams turns "1" into "android".
		map.put("os", "1");// 操作系统
		String sdkType = ConfigJsonCatchUtil.getSDKType(mContext);
		map.put("sdk_type", sdkType);

		String screen = DeviceUtils.getResolution(mContext);
		map.put("screen", screen);
		map.put("os_version", Build.VERSION.RELEASE);
		String imei = DeviceUtils.getImeiFirstCode(mContext);
		map.put("imei", imei);
		String oaidStr = DeviceUtils.getOaidCode(mContext);
		map.put("oaid", oaidStr);
		map.put("utma", DeviceUtils.getUtma(mContext));
//		是否模拟器 1为模拟器 0不是模拟器
		map.put("simulator", EmulatorUtil.emulatorDetectUtilCheck() ? "1" : "0");
		map.put("android_id", DeviceUtils.getAndroidId(mContext));
		LoggerUtil.d("getBaseParams:" + map);
		return map;
	}

	/**
	 * 支付请求参数
	 * 
	 * @param info
	 * @param map
	 * @return
	 * @throws JSONException
	 */
	protected JSONObject getOrderParams(CQOrder info, JSONObject map) throws JSONException {
		// Unlike the other builders, this returns null and leaves the map untouched when the User
		// singleton has no userId, so callers must handle null before sending. info is
		// dereferenced without a check and must be non-null.
		if (map == null) {
			map = new JSONObject();
		}
		if (TextUtils.isEmpty(User.getInstance().userId)) {
			return null;
		}
		map.put("user_id", User.getInstance().userId);
		map.put("server_id", info.getServerId());
		map.put("server_name", info.getServerName());
		map.put("role_id", info.getRoleId());
		map.put("role_name", info.getRoleName());
		map.put("role_level", info.getRoleLevel());
		map.put("amount", info.getAmount() + "");
		map.put("notify_url", info.getCallbackURL());
		map.put("cp_order_id", info.getCpOrderId());
		map.put("cp_product_id", info.getProductId());
		map.put("product_name", info.getProductName());
		map.put("extra", info.getExtra());
		return map;
	}

	/**
	 * 请求角色信息参数
	 * 
	 * @param map
	 * @param info
	 * @return
	 */
	protected HashMap<String, String> getRoleParams(HashMap<String, String> map, CQRoleData info) {
		// Both arguments may be null. A missing info is replaced by a fresh CQRoleData so that the
		// getters below can still be called.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		if (info == null) {
			info = new CQRoleData();
		}
		map.put("user_id", User.getInstance().userId);
		map.put("role_id", getRealString(info.getRoleId()));
		map.put("role_name", getRealString(info.getRoleName()));
		map.put("role_level", getRealString(info.getRoleLevel()));
		map.put("vip_level", getRealString(info.getVipLevel()));
		map.put("balance", getRealStringInt(info.getUserMoney()));
		map.put("server_id", getRealString(info.getServceId()));
		map.put("server_name", getRealString(info.getServceName()));
		map.put("guild_name", getRealString(info.getPartyname()));
		// Party id and power are concatenated with "" first, so values that are not strings are
		// converted to text before the placeholder check.
		map.put("guild_id", getRealString(info.getPartyid() + ""));
		map.put("fighting", getRealString(info.getPower() + ""));

		// These three keys are defaults only. Values the caller already put in the map are kept;
		// otherwise the keys become "", "0" and "0".
		if (!map.containsKey("phone")) {
			map.put("phone", "");
		}
		if (!map.containsKey("is_bind_phone")) {
			map.put("is_bind_phone", "0");
		}
		if (!map.containsKey("is_realname")) {
			map.put("is_realname", "0");
		}

		return map;
	}

	/**
	 * 网页支付
	 * 
	 * @param map
	 * @param info
	 * @return
	 */
	protected HashMap<String, String> getH5PayParams(HashMap<String, String> map, CQOrder info) {
		// Builds its own device and app fields rather than calling getBaseParams, and some sources
		// differ. game_name comes from getLabelRes, and from_id always comes from ReadFromIdApi,
		// ignoring User.from_id. game_id comes from the config singleton, and no value is
		// URL-encoded. info must be non-null.
		if (map == null) {
			map = new HashMap<String, String>();
		}
		CommonSdkClientConfigInfo config = CommonSdkClientConfigInfo.getInstance();
		map.put("uid", getRealString(info.getUid()));
		map.put("server_id", info.getServerId());
		map.put("server_name", info.getServerName());
		map.put("role_id", info.getRoleId());
		map.put("user_name", info.getRoleName());
		map.put("fee", info.getAmount() + "");
		// The order id is sent under callback_info.
		map.put("callback_info", info.getOrderId());
		map.put("app_package", ManifestUtil.getPackageName(mContext));
		map.put("app_name", ManifestUtil.getAppName(mContext));
		map.put("device", DeviceUtils.getDevice());
		map.put("system_language", DeviceUtils.getLanguage(mContext));
		map.put("operator", DeviceUtils.getOper(mContext));

		map.put("game_name", ManifestUtil.getLabelRes(mContext));// 应用名称
		// 机型
		map.put("model", DeviceUtils.getPhoneType());
		// mac地址
		map.put("mac", DeviceUtils.getMacAddress(mContext));

		map.put("from_id", ReadFromIdApi.getRealFromId(mContext));// 应用ID
		map.put("game_id", config.getGameId());
		map.put("game_version", ManifestUtil.getGameVersion(mContext));// 游戏版本
		map.put("version_code", ManifestUtil.getVersionCode(mContext) + "");
		map.put("sdk_version", Constants.SDK_Version);
		map.put("os", "1");// 操作系统
		map.put("screen", DeviceUtils.getResolution(mContext));
		map.put("os_version", Build.VERSION.RELEASE);
		map.put("imei", DeviceUtils.getImeiFirstCode(mContext));
		map.put("deviceId", DeviceUtils.getDevice());
		map.put("utma", DeviceUtils.getUtma(mContext));
//		是否模拟器 1为模拟器 0不是模拟器
		map.put("simulator", EmulatorUtil.emulatorDetectUtilCheck() ? "1" : "0");
		map.put("android_id", DeviceUtils.getAndroidId(mContext));
		return map;
	}

	/**
	 * Starts from getBaseParams(null) and getRoleParams(null, ...) so that the caller's map
	 * receives only the keys copied below. Those two calls read the same singletons, so the ad
	 * record matches what an ordinary request would send at the same moment.
	 */
	protected HashMap<String, Object> getAdBaseParams(HashMap<String, Object> dicAdBaseParams) {
		if (dicAdBaseParams == null) {
			dicAdBaseParams = new HashMap<>();
		}
		Map<String, String> dicBase = getBaseParams(null);
		Map<String, String> roleDict = getRoleParams(null, SDKManager.getInstance().mCQRoleData);

		dicAdBaseParams.put("platform_user_id", User.getInstance().platformUserId);
		dicAdBaseParams.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
		dicAdBaseParams.put("user_id", User.getInstance().userId);
		dicAdBaseParams.put("user_guid", User.getInstance().userId);

		dicAdBaseParams.put("sub_package_id", dicBase.get("from_id"));
		// getBaseParams always sets os to "1", so this yields "android", and legacy_os keeps the
		// raw "1".
		dicAdBaseParams.put("os", dicBase.get("os").toString().equals("1") ? "android" : "ios");
		dicAdBaseParams.put("legacy_os", dicBase.containsKey("os") ? dicBase.get("os").toString() : "");
		dicAdBaseParams.put("os_version", dicBase.containsKey("os_version") ? dicBase.get("os_version").toString() : "");
		dicAdBaseParams.put("os_language", DeviceUtils.getLanguage(mContext));// 系统语言
		dicAdBaseParams.put("utma", dicBase.containsKey("utma") ? dicBase.get("utma").toString() : "");
		dicAdBaseParams.put("imei", dicBase.containsKey("imei") ? dicBase.get("imei").toString() : "");
		dicAdBaseParams.put("screen_size", dicBase.containsKey("screen") ? dicBase.get("screen").toString() : "");
		dicAdBaseParams.put("sdk_type", dicBase.containsKey("sdk_type") ? dicBase.get("sdk_type").toString() : "");
		dicAdBaseParams.put("sdk_version", dicBase.containsKey("sdk_version") ? dicBase.get("sdk_version").toString() : "");
		// Epoch milliseconds at the moment the record is built, as a decimal string.
		dicAdBaseParams.put("client_event_at", String.valueOf(System.currentTimeMillis()));
		// getBaseParams never sets idfa or idfv, so both fields are sent as empty strings.
		dicAdBaseParams.put("idfa", dicBase.containsKey("idfa") ? dicBase.get("idfa").toString() : "");
		dicAdBaseParams.put("idfv", dicBase.containsKey("idfv") ? dicBase.get("idfv").toString() : "");
		dicAdBaseParams.put("event_type", "ad_view");
		// Role fields come from the role data stored on SDKManager. When none is stored,
		// getRoleParams substitutes an empty CQRoleData, and its getRealString results fill these
		// fields.
		dicAdBaseParams.put("user_role_id", roleDict.containsKey("role_id") ? roleDict.get("role_id").toString() : "");
		dicAdBaseParams.put("user_role_name", roleDict.containsKey("role_name") ? roleDict.get("role_name").toString() : "");
		dicAdBaseParams.put("user_server_id", roleDict.containsKey("server_id") ? roleDict.get("server_id").toString() : "");
		dicAdBaseParams.put("user_server_name", roleDict.containsKey("server_name") ? roleDict.get("server_name").toString() : "");
		dicAdBaseParams.put("package_version", ManifestUtil.getVersionName(mContext));
		dicAdBaseParams.put("platform", "gowan"); // 平台名称

		dicAdBaseParams.put("sub_platform", "app_store"); // 子平台名称
		dicAdBaseParams.put("platform_host", "gowan"); // 平台主体
		dicAdBaseParams.put("platform_device_id", dicBase.get("utma"));
		dicAdBaseParams.put("platform_user_id_type", "userid"); // 用户识别标识的类型
		dicAdBaseParams.put("ad_serve_broker", "topon"); // 广告服务方
		dicAdBaseParams.put("legacy_channel", User.getInstance().sdkChannel); // 渠道名称
		dicAdBaseParams.put("user_agent", System.getProperty("http.agent")); // 用户代理
		// Fixed values, not read from the device; ip is likewise sent empty.
		dicAdBaseParams.put("network_type", "4G"); // 网络类型
		dicAdBaseParams.put("cell_operator", DeviceUtils.getOperName(mContext)); // 运营商
		dicAdBaseParams.put("ip", "");

		return dicAdBaseParams;
	}

}
