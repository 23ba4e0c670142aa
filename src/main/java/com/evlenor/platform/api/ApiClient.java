/*
 * Builds request payloads for the game platform's user, payment and anti-addiction endpoints,
 * sends them asynchronously and returns results through callbacks. Each call first fills a
 * JSONObject with its own fields, then getCommonsdkParms appends app and device fields. Newer
 * endpoints post that JSON to a path under getApiUrl() through the inherited postData. Older ones
 * encrypt it under a key derived from a timestamp, put it in the query string built by getUrl or
 * getSpChargeUrl, and fetch it through runThread, which runs the request on ThreadManager's pool
 * and delivers the string on the main looper. Login and register store their mode in the static
 * mCacheLoginType, which saveData later copies into the Session it puts in SessionManager and
 * writes to a user file on a background thread.
 */
package com.evlenor.platform.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evlenor.platform.entry.PayInfo;
import com.evlenor.platform.entry.Session;
import com.evlenor.platform.entry.User;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.stackview.BaseStackView;
import com.evlenor.platform.util.LogUtil;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.device.DeviceUtils;
import com.evlenor.utils.device.EmulatorUtil;
import com.evlenor.utils.device.PhoneInfoManager;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.threadpool.ThreadManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evlenor.platform.Constants.AMOUNT_MULTIPLIER;
import static com.evlenor.platform.Constants.LOGIN_TYPE_ACCOUNT;
import static com.evlenor.platform.Constants.LOGIN_TYPE_AUTO;
import static com.evlenor.platform.Constants.LOGIN_TYPE_PHONE;
import static com.evlenor.platform.Constants.LOGIN_TYPE_TAPTAP;
import static com.evlenor.platform.Constants.OS_ANDROID;
import static com.evlenor.platform.Constants.SDK_ANDROID;
import static com.evlenor.platform.Constants.SDK_VERSION;

/**
 * Works as a process-wide client reached through getInstance, though the public constructor also
 * allows separate instances that share the static login-mode and game fields.
 */
public class ApiClient extends HttpsRequest {

	/**
	 * Created on the first getInstance call; every later call returns it, whatever context is then
	 * passed.
	 */
	private static ApiClient appClient;

    /**
     * Always the application context, or null when constructed with null, so a long-lived instance
     * keeps no Activity alive.
     */
    protected Context mContext;


	protected static String gameId;
	public static String fromId;
	/**
	 * Mode of the most recent register or login call. saveData copies it into Session.loginType,
	 * so saveData must run after the call whose mode it should record.
	 */
	public static int mCacheLoginType = LOGIN_TYPE_ACCOUNT;
	/**
	 * Last decrypted charge-check response from runChargeCheck. It keeps its previous value when
	 * decryption throws.
	 */
	private String chargeCheckResult;

	public String getChargeCheckResult() {
		return chargeCheckResult;
	}

	public void setChargeCheckResult(String chargeCheckResult) {
		this.chargeCheckResult = chargeCheckResult;
	}

	/**
	 * The superclass and mContext both receive the application context, for the same reason as the
	 * field.
	 */
	public ApiClient(Context context) {
		super(context != null ? context.getApplicationContext() : null);
		mContext = context != null ? context.getApplicationContext() : null;
	}
	
	/**
	 * The context argument only matters on the first call, when it creates the shared instance.
	 */
	public static ApiClient getInstance(Context context){
		if(appClient == null){
			appClient = new ApiClient(context);
		}
		return appClient;
	}
	/**
	 * Adds app and device fields to the caller's object in place, overwriting any key of the same
	 * name. from_id and appid both take getQxFromId. A JSONException midway leaves the object
	 * partly filled and is only printed, so the request is still sent.
	 */
	public void getCommonsdkParms(JSONObject map) {
		try {

			String gameName = ManifestUtil.getAppName(mContext);
			String model = DeviceUtils.getPhoneType();
			String mac = DeviceUtils.getMacAddress(mContext);


			map.put("game_name", gameName);
			map.put("model", model);
			map.put("mac", mac);
			map.put("channel", com.evlenor.platform.Constants.getChannelName());
			map.put("from_id", ConfigJsonCatchUtil.getQxFromId(mContext));
			map.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
			map.put("appid", ConfigJsonCatchUtil.getQxFromId(mContext));
			map.put("game_version", ManifestUtil.getGameVersion(mContext));
			map.put("sdk_version", SDK_VERSION);
			map.put("os", OS_ANDROID);
			map.put("sdk_type", ConfigJsonCatchUtil.getSDKType(mContext));
			map.put("screen", DeviceUtils.getResolution(mContext));
			map.put("os_version", Build.VERSION.RELEASE);
			map.put("imei", DeviceUtils.getImeiFirstCode(mContext));
			map.put("oaid", DeviceUtils.getOaidCode(mContext));
			map.put("utma", DeviceUtils.getUtma(mContext));
			map.put("simulator", EmulatorUtil.emulatorDetectUtilCheck() ? "1" : "0");
			map.put("android_id", DeviceUtils.getAndroidId(mContext));
			LoggerUtil.d("getBaseParams:" + maskSecrets(map));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * 复制参数并隐藏密码、令牌等敏感字段，仅用于日志输出
	 * @param ob
	 * @return
	 */
	static String maskSecrets(JSONObject ob) {
		// Works on a copy made by round-tripping through toString, so masking never changes the
		// request being sent. Keys are replaced only when present, so no masked key is added. data
		// is masked because the LOGIN_TYPE_TAPTAP branch stores kid and mac_key there. Returns ""
		// when the copy fails.
		try {
			JSONObject logOb = new JSONObject(ob.toString());
			if (logOb.has("password")) logOb.put("password", "***");
			if (logOb.has("new_pwd")) logOb.put("new_pwd", "***");
			if (logOb.has("old_pwd")) logOb.put("old_pwd", "***");
			if (logOb.has("real_name")) logOb.put("real_name", "***");
			if (logOb.has("id_number")) logOb.put("id_number", "***");
			if (logOb.has("stoken")) logOb.put("stoken", "***");
			if (logOb.has("data")) logOb.put("data", "***");
			return logOb.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Returns "" if reading the release string throws.
	 */
	public static String getPhoneSystem() {
		String value = "";
		try {
			value = android.os.Build.VERSION.RELEASE;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return value;
	}

	/**
	 * <p>功能描述: 获取真实参数Tip:（空代表未取到）</p>
	 * @param origin_parm
	 * @return
	 */
	private String getRealParm(String origin_parm) {
		String value = "";
		try {
			if(origin_parm.equals("imei")){
				value = PhoneInfoManager.getImeiFirstCode(mContext);
			}
			else if(origin_parm.equals("oaid")){
				value = PhoneInfoManager.getOaidCode(mContext);
			}
			else if(origin_parm.equals("mac")){
				value = PhoneInfoManager.getMacAddress(mContext);
			}
			else if(origin_parm.equals("device")){
				value = ApiClient.getDeviceCode(mContext);
			}
			else if(origin_parm.equals("screen")){
				value = PhoneInfoManager.getDisplay(mContext);
			}
			else if(origin_parm.equals("model")){
				value = PhoneInfoManager.getPhoneType();
				// A model longer than 20 characters is cut to its first 19. A 25-character model
				// becomes 19 characters, while one of exactly 20 is kept whole.
				if((value != null) && (value.length() > 20)){
					value = value.substring(0,19);
				}
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/**
	 * <p>功能描述: 组装device参数</p>
	 * @param mContext
	 * @return
	 */
	public static String getDeviceCode(Context mContext){
		// 生成一个包含 android_id,phoneType,displayMsg 的 device
		return EncoderUtil.encodeByMD5(DeviceUtils.getAndroidId(mContext) + getPhoneType() + getDisplay(mContext));
	}

	public static String getPhoneType() {
		String value = "";
		try {
			value = android.os.Build.MODEL;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return value;
	}
	/**
	 * Reads the default display's current metrics, so a 1080 by 2340 screen gives "1080*2340". The
	 * context must provide the window service.
	 */
	public static String getDisplay(Context ctx) {

		WindowManager manager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		return "" + width + "*" + height + "";
	}
	/**
	 * A non-empty API URL from ConfigJsonCatchUtil takes priority. Otherwise BASIC_GAMECENTER_URL
	 * is used.
	 */
	public String getApiUrl(){
		String url;
		if(!TextUtils.isEmpty(ConfigJsonCatchUtil.getApiUrl(mContext))){
			url = ConfigJsonCatchUtil.getApiUrl(mContext);
		}else{
			url = com.evlenor.platform.Constants.BASIC_GAMECENTER_URL;
		}
		return url;
	}
	/**
	 * 游戏平台用户注册-账号密码
	 * @param account
	 * @param password
	 * @param callBack
	 */
	public void register(final String account,final String password,final ResultInfoCallBack callBack){
		// Account registration passes empty phone-code fields and no real-name data.
		register(LOGIN_TYPE_ACCOUNT,account,password,"","","","",false, "", "",callBack);
	}

	/**
	 * 游戏平台用户注册-手机验证码
	 * @param phone
	 * @param code
	 * @param codeSign
	 * @param callBack
	 */
	public void register(final String phone,final String code,final String codeSign,final String codeTimeout,final ResultInfoCallBack callBack){
		// Phone registration leaves account and password empty. An empty codeTimeout falls back to
		// BaseStackView.timeout2 in the main overload.
		register(LOGIN_TYPE_PHONE,"","",phone,code,codeSign,codeTimeout,false, "", "",callBack);
	}
    /**
     * 游戏平台用户实名注册-账号密码
     * @param account
     * @param password
     * @param callBack
     */
    public void registerRealName(final String account,final String password,final String real_name,final String id_number,final ResultInfoCallBack callBack){
        register(LOGIN_TYPE_ACCOUNT,account,password,"","","","",true, real_name, id_number,callBack);
    }

    /**
     * 游戏平台用户实名注册-手机验证码
     * @param phone
     * @param code
     * @param codeSign
     * @param callBack
     */
    public void registerRealName(final String phone,final String code,final String codeSign,final String codeTimeout,final String real_name,final String id_number,final ResultInfoCallBack callBack){
        register(LOGIN_TYPE_PHONE,"","",phone,code,codeSign,codeTimeout,true, real_name, id_number,callBack);
    }

	/**
	 * Account mode sends account and password. Every other mode sends phone as account, plus code,
	 * signature and code_timeout. Real-name fields are added only when isRealName is true. The
	 * ResultInfo is passed on unchanged. On a JSONException nothing is posted and callBack is
	 * never called.
	 */
	public void register(final int type,final String account,final String password,final String phone,final String code,
						  final String codeSign,final String codeTimeout,boolean isRealName,String real_name,String id_number,final ResultInfoCallBack callBack){
		// Recorded before anything can throw, so the mode changes even when the request is never
		// sent.
		mCacheLoginType = type;
		try {
			
			JSONObject ob = new JSONObject();
			
			String ts = System.currentTimeMillis()/1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS+md5TS);
			
			ob.put("mode", type);
			
			if(type == LOGIN_TYPE_ACCOUNT){
				ob.put("account", account);
				ob.put("password", password);
			}else{
				ob.put("account", phone);
				ob.put("code", code);
				ob.put("signature", codeSign);
				FLoggerUtil.d("codeTimeout:" + codeTimeout + " timeout_new:" + BaseStackView.timeout2);
				ob.put("code_timeout", TextUtils.isEmpty(codeTimeout) ? BaseStackView.timeout2 : codeTimeout);
			}
			if(isRealName){
				ob.put("real_name", real_name);
				ob.put("id_number", id_number);
			}
			
			// Common fields are added last, so a common key replaces a call-specific key of the
			// same name.
			getCommonsdkParms(ob);
			String url = getApiUrl() + "/user/register";
			
			FLoggerUtil.d("register params: " + maskSecrets(ob));
			
			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 游戏平台登陆-自动登录
	 * @param stoken
	 * @param lastUserId
	 * @param lastLoginTime
	 * @param callBack
	 */
	public void phoneAutoLogin(final String stoken,final String lastUserId,final String lastLoginTime,final ResultInfoCallBack callBack){
		// The auto-login branch reads the stoken from the account slot and lastUserId from the
		// password slot.
		login(LOGIN_TYPE_AUTO,stoken,lastUserId,"","","","",lastLoginTime,callBack);
	}
	/**
	 * 游戏平台登陆-密码登录
	 * @param userName
	 * @param password
	 * @param callBack
	 */
	public void login(final String userName,final String password,final ResultInfoCallBack callBack){
		login(LOGIN_TYPE_ACCOUNT,userName,password,"","","","","",callBack);
	}
	/**
	 * 游戏平台登陆-手机验证码
	 * @param phone
	 * @param code
	 * @param codeSign
	 * @param callBack
	 */
	public void login(final String phone,final String code,final String codeSign,final String codeTimeout,final ResultInfoCallBack callBack){
		login(LOGIN_TYPE_PHONE,"","",phone,code,codeSign,codeTimeout,"",callBack);
	}
	
	/**
	 * 游戏平台登陆-第三方登陆
	 * @param type
	 * @param accessToken
	 * @param openId
	 * @param callBack
	 */
	public void login(final int type,final String accessToken,final String openId,final ResultInfoCallBack callBack){
		// accessToken and openId fill the account and password slots. They are sent only when type
		// matches a branch that reads those slots; any other type takes the phone-code branch with
		// empty phone fields.
		login(type,accessToken,openId,"","","","","",callBack);
	}
	
	/**
	 * Picks fields by mode: LOGIN_TYPE_AUTO sends stoken, user_id and time, LOGIN_TYPE_ACCOUNT
	 * sends account and password, and LOGIN_TYPE_TAPTAP wraps the two slots as a JSON string under
	 * data. Every other mode takes the phone-code branch.
	 */
	public void login(final int type,final String account,final String password,final String phone,final String code,
			final String codeSign,final String codeTimeout,final String lastLoginTime,final ResultInfoCallBack callBack){
		mCacheLoginType = type;
		try {
			JSONObject ob = new JSONObject();
			
			
			ob.put("mode", type);
			
			if(type == LOGIN_TYPE_AUTO){
				ob.put("stoken", account);
				ob.put("user_id", password);
				ob.put("time", lastLoginTime);
			}else if(type == LOGIN_TYPE_ACCOUNT){
				ob.put("account", account);
				ob.put("password", password);
			}else if(type == LOGIN_TYPE_TAPTAP){
                // taptap 参数: data 为包含 kid 与 mac_key 的 json 字符串
				JSONObject taptap = new JSONObject();
				taptap.put("kid", account);
				taptap.put("mac_key",password);
				ob.put("data", taptap.toString());
				LoggerUtil.d("taptap params: " + maskSecrets(ob));
			}
			else{
				ob.put("account", phone);
				ob.put("code", code);
				ob.put("signature", codeSign);
				FLoggerUtil.d("codeTimeout:" + codeTimeout + " timeout_new:" + BaseStackView.timeout2);
				ob.put("code_timeout", TextUtils.isEmpty(codeTimeout) ? BaseStackView.timeout2 : codeTimeout);
			}
			// Logged before the common fields are added, so this line shows only the call-specific
			// fields.
			LoggerUtil.d("login1 params: " + maskSecrets(ob));
			
			getCommonsdkParms(ob);

			String url = getApiUrl() + "/user/login";


			FLoggerUtil.d("login2 params: " + maskSecrets(ob));


			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}
				
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Derives the key from a one-off value: tsTemp is the MD5 of the current milliseconds plus a
	 * random number, and the key is getEvenStr of MD5(tsTemp) written twice. Only tsTemp is sent
	 * as ts, so the receiver can rebuild the key by hashing it again, the same scheme
	 * decryptResponseResult uses. Extra entries may overwrite p or ts, and one failing entry stops
	 * the copying of the rest.
	 */
	private HashMap<String, String> generateParameterMap(JSONObject pStr,
														 JSONObject otherHeadParams) {
		String temp = System.currentTimeMillis() + "";
		String tsTemp = EncoderUtil.encodeByMD5(temp
				+ EncoderUtil.ranNumber());
		String ts = EncoderUtil.encodeByMD5(tsTemp);
		String key = EncoderUtil.getEvenStr(ts + ts);
		String p = EncryptionUtil.encrypt(pStr.toString(), key);
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("p", p);
		parameterMap.put("ts", tsTemp);
		if (otherHeadParams != null) {
			try {
				Iterator<String> sIterator = otherHeadParams.keys();
				while (sIterator.hasNext()) {
					String head = sIterator.next();
					parameterMap.put(head, otherHeadParams.getString(head));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return parameterMap;
	}

	/**
	 * Builds an encrypted ct/ac query URL, then posts the plain JSON to it with an empty callback,
	 * so the caller never sees the result.
	 */
	public void login(final int type,final String account,final String password,final String phone,final String code,
					  final String codeSign,final String codeTimeout){
		try {
			JSONObject ob = new JSONObject();
			
			String ts = System.currentTimeMillis()/1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS+md5TS);
			
			ob.put("mode", type);
			
			if(type == LOGIN_TYPE_ACCOUNT){
				ob.put("account", account);
				ob.put("password", password);
			}else{
				ob.put("account", phone);
				ob.put("code", code);
				ob.put("signature", codeSign);
				FLoggerUtil.d("codeTimeout:" + codeTimeout + " timeout_new:" + BaseStackView.timeout2);
				ob.put("code_timeout", TextUtils.isEmpty(codeTimeout) ? BaseStackView.timeout2 : codeTimeout);
			}
			FLoggerUtil.d("code_timeout1:" + ob.optString("code_timeout"));
			getCommonsdkParms(ob);
			FLoggerUtil.d("login3 params: " + maskSecrets(ob));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ct", "user");
			map.put("ac", "login");
			// p is encrypted under a key derived from the ts sent alongside it, so the receiver
			// can rebuild the key from ts.
			map.put("p", EncryptionUtil.encrypt(ob.toString(), key));
			map.put("ts", ts);

			String url = getUrl(map);
			FLoggerUtil.d("login url: " + url);

			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自动登录-某个游戏的所有sdk账号
	 * @param type
	 * @param account
	 * @param callBack
	 */
	public String quickLogin(final int type,final String account,final ResultInfoCallBack callBack){
		String url = null;
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis()/1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS+md5TS);

			ob.put("account", account);
			ob.put("mode", type);

			getCommonsdkParms(ob);
			url = getApiUrl() + "/user/login";


			FLoggerUtil.d("auto login params: " + ob.toString());
			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * 忘记密码修改密码
	 * @param phone
	 * @param new_password
	 * @param code
	 * @param code_sign
	 * @param code_timeout
	 * @param callBack
	 */
	public void forgetPasswordUpdate(final String phone,final String new_password,final String code,final String code_sign
	, final String code_timeout,final ResultInfoCallBack callBack){
		try {
			JSONObject paramJson = new JSONObject();

			paramJson.put("phone", phone);
			paramJson.put("new_pwd", new_password);
			paramJson.put("code", code);
			paramJson.put("signature", code_sign);
			paramJson.put("code_timeout", code_timeout);

			getCommonsdkParms(paramJson);
			String url = getApiUrl() + "/user/forgot_pwd";


			FLoggerUtil.d("auto login params: " + maskSecrets(paramJson));
			postData(url, paramJson, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 第三方平台登录
	 * 
	 * @param openid
	 * @param unionid
	 * @param fromId
	 * @param callBack
	 */
	public void platformlogin(String openid, String unionid,String fromId,
							  final ApiCallBack callBack) {
		String url = null;
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis() / 1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS + md5TS);

			ob.put("account", unionid);
			ob.put("password", "password");
			ob.put("unionid", unionid);
			ob.put("mode", 5);
			JSONObject ext = new JSONObject();
			ext.put("openid", openid);

			ob.put("ext", ext);
			ob.put("openid", openid);

			getCommonsdkParms(ob);

			FLoggerUtil.d("platformlogin params: " + ob.toString());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ct", "user");
			map.put("ac", "login");
			map.put("p",
					EncryptionUtil.encrypt(ob.toString(), key));
			map.put("ts", ts);

			url = getUrl(map);
			FLoggerUtil.d("login url: " + url);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		try {
			runThread(url, null, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * javascript需要获取支付url，用支付webView加载url进行充值
	 * 
	 * @param charge
	 * @param callBack
	 */
	public void h5orderCreateUrl(PayInfo charge, final ApiCallBack callBack) {

		JSONObject ob = new JSONObject();
		
		// Common fields go in first here, so the order fields below replace any common key of the
		// same name.
		getCommonsdkParms(ob);
		try {
			ob.put("user_id", charge.getUid());

			ob.put("app_package", mContext.getPackageName());
			ob.put("app_name", ManifestUtil.getLabelRes(mContext));
			ob.put("sdk", SDK_ANDROID);
			// Scales the amount by AMOUNT_MULTIPLIER before sending.
			ob.put("amount", charge.getAmount() * AMOUNT_MULTIPLIER);
			ob.put("order_id", charge.getOrderId());
			ob.put("server_id", charge.getServerId());
			ob.put("server_name", charge.getServerName());
			ob.put("role_id", charge.getRoleId());
			ob.put("role_name", charge.getRoleName());
			ob.put("role_level", charge.getRoleLevel());
			ob.put("callback_info", charge.getCallbackInfo());
			ob.put("notify_url", charge.getCallbackURL());
			ob.put("product_name", charge.getProductName());
			ob.put("cp_order_id",charge.getCpOrderId());
			ob.put("extra",charge.getExtra());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getSpChargeUrl(generateParameterMap(ob,null));

		FLoggerUtil.d("charge url: " + url);

		callBack.onFinish(url);
	}

	/**
	 * Copies fields with optString, so a missing field becomes "". openid is written twice, and
	 * the second write, from the charge object's openid, replaces the uid value.
	 */
	public void charge(final JSONObject charge, final ApiCallBack callBack) {
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis() / 1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS + md5TS);

			ob.put("appid", charge.optString("appid"));
			ob.put("openid", charge.optString("uid"));
			ob.put("uid", charge.optString("uid"));
			ob.put("fee", charge.optString("fee"));
			ob.put("server_id", charge.optString("server_id"));
			ob.put("server_name", charge.optString("server_name"));
			ob.put("role_id", charge.optString("role_id"));
			ob.put("callback_info", charge.optString("callback_info"));
			ob.put("notify_url", charge.optString("notify_url"));
			ob.put("timestamp", charge.optString("timestamp"));
			ob.put("sign", charge.optString("sign"));
			ob.put("openkey", charge.optString("openkey"));
			ob.put("openid", charge.optString("openid"));
			ob.put("pf", charge.optString("pf"));
			ob.put("pfkey", charge.optString("pfkey"));
			ob.put("zoneid", charge.optString("zoneid"));
			ob.put("pay_token", charge.optString("pay_token"));

			getCommonsdkParms(ob);
			ob.put("sdk", SDK_ANDROID);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ct", "sdk");
			FLoggerUtil.d("charge ob: " + ob.toString());
			map.put("p",
					EncryptionUtil.encrypt(ob.toString(), key));
			map.put("ts", ts);
			map.put("ac", "midas");

			// Encrypted parameters go in the pay URL's query string. The raw response string
			// reaches callBack on the main thread.
			String url = getSpChargeUrl(map);
			FLoggerUtil.d("charge url: " + url);
			runThread(url, null, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Reports the anti-addiction interval and age for user_id. It logs a masked copy and a
	 * reproducible curl line, then posts the unmasked object.
	 */
	public void sendAntiAddictionTime(final int mintime,final String user_id,final String age, final ResultInfoCallBack callBack) {
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis()/1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS+md5TS);

			ob.put("user_id", user_id);
			ob.put("interval",mintime);
			ob.put("age",age);

			getCommonsdkParms(ob);
			String url = getApiUrl() + "/addiction/report";

			// Mask sensitive fields before logging
			JSONObject logOb = new JSONObject(ob.toString());
			if (logOb.has("imei")) logOb.put("imei", "***");
			if (logOb.has("mac")) logOb.put("mac", "***");
			if (logOb.has("oaid")) logOb.put("oaid", "***");
			if (logOb.has("utma")) logOb.put("utma", "***");
			if (logOb.has("android_id")) logOb.put("android_id", "***");

			// Build curl command for debugging
			String curlBody = logOb.toString().replace("\\", "\\\\").replace("\"", "\\\"");
			LoggerUtil.d("addiction/report url: " + url);
			LoggerUtil.d("addiction/report params(masked): " + logOb.toString());
			LoggerUtil.d("addiction/report curl: curl -X POST \"" + url + "\" -H \"Content-Type: application/json\" -d \"" + curlBody + "\"");

			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){

				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 轮询获取订单状态
	 * @param jsonObject
	 * @param callBack
	 */
	public void getOrderState(final JSONObject jsonObject, final ApiCallBack callBack) {
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis() / 1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS + md5TS);

			ob.put("uid", jsonObject.optString("uid"));
			ob.put("order_id",jsonObject.optString("order_id"));

			getCommonsdkParms(ob);
			ob.put("sdk", SDK_ANDROID);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ct", "order");
			FLoggerUtil.d("charge ob: " + ob.toString());
			map.put("p",
					EncryptionUtil.encrypt(ob.toString(), key));
			map.put("ts", ts);
			map.put("ac", "checkPayStatus");

			String url = getSpChargeUrl(map);
			FLoggerUtil.d("getOrderState url: " + url);
			runThread(url, null, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送广告日志（当前不做任何处理）
	 *
	 * @param jsonObject
	 */
	public void sendAdvertLog(JSONObject jsonObject) {
	}


	/**
	 * user_id is taken from the current SessionManager session's sessionId, so saveData must
	 * already have stored a session.
	 */
	public void chargeCheck(final int charge_money,final String user_id, final ResultInfoCallBack callBack){
		try {
			JSONObject ob = new JSONObject();

			String ts = System.currentTimeMillis()/1000 + "";
			String md5TS = EncoderUtil.encodeByMD5(ts);
			String key = EncoderUtil.getEvenStr(md5TS+md5TS);

			ob.put("user_id", SessionManager.getInstance().getSession().sessionId);
			ob.put("charge_money", charge_money);

			getCommonsdkParms(ob);
			String url = getApiUrl() + "/pay/charge_check";


			FLoggerUtil.d("chargeCheck login params: " + ob.toString());

			postData(url, ob, new HttpsRequest.ResultInfoCallBack(){
				@Override
				public void onFinish(ResultInfo info) {
					callBack.onFinish(info);
				}

			});


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps runThread and decrypts the reply. An empty or offline response becomes "", which fails
	 * JSON parsing, so callBack receives null and chargeCheckResult keeps its old value.
	 */
	public void runChargeCheck(String url ,Object info,final ApiCallBack callBack){
		runThread(url, info,new ApiCallBack() {

			@Override
			public void onFinish(String json) {
				if (TextUtils.isEmpty(json)) {
					json = "";
				}
				LoggerUtil.d("response result:" + json);
				FLoggerUtil.d("response result:" + json);
				String responseResult = null;
				try {
					responseResult = decryptResponseResult(json);
					setChargeCheckResult(responseResult);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				callBack.onFinish(responseResult);
			}
		});
	}

	/**
	 * Does nothing when json is null. For LOGIN_TYPE_TAPTAP, the account passed in replaces the
	 * parsed name. loginType comes from mCacheLoginType, not modeId.
	 */
	public void saveData(int modeId,String account, String password, String json) {
		Log.e("TAP_LOGIN", "=== ApiClient.saveData, type=" + modeId + ", account=" + account + " ===");
		if(json != null){
			User user = User.parseJson(json);
			String userName = user.getName();

			if(modeId == LOGIN_TYPE_TAPTAP){
				userName=account;
			}
				
			Session session = new Session();
			session.loginJson = json;							
			session.phone = user.getPhone();
			session.sessionId = user.getUid();
			session.sign = user.getSign();
			session.timestamp = user.getTimestamp();
			session.userName = userName;
			session.password = password;
			session.stoken = user.getStoken();
			session.chargeLimit = user.getChargeLimit();
			session.realNameStatus = user.getRealNameStatus();
			session.loginRealNameCfg = user.getLoginRealNameCfg();
			session.chargeLimitViewCfg = user.getChargeLimitViewCfg();
			session.gmUrl = user.getGmUrl();
			session.age = user.getAge();
			session.real_pi = user.getReal_pi();
			session.loginType = mCacheLoginType;

			// Only mode 6 sets autoLogin to 1; every other mode sets 0.
			if(modeId == 6){
				session.autoLogin = 1;
			}else{
				session.autoLogin = 0;
			}

			// The in-memory session is set synchronously, before the file write queued by
			// syncSession.
			SessionManager.getInstance().setSession(session);
			
			syncSession(session);
		}

	}
	
	/**
	 * 在后台线程保存会话到本地
	 * @param session
	 */
	public void syncSession(final Session session){
		ThreadManager.getInstance().execute(new Runnable() {
		    @Override
		    public void run() {
		    	saveUserDataFileCache(session);
		    }
		 });
	}


	/**
	 * 保存用户信息到本地
	 */
	private void saveUserDataFileCache(Session session) {
		UserInfoInCache userInfoInCache = new UserInfoInCache(session.userName, session.password);
		userInfoInCache.setPhone(session.phone);
		userInfoInCache.setStoken(session.stoken);
		userInfoInCache.setUserId("" + session.sessionId);
		userInfoInCache.setLoginTimeStr(session.timestamp);
		userInfoInCache.setLoginType(session.loginType);
		UserFileUtil.getInstance(mContext).saveUser(userInfoInCache, mContext);
	}

	/**
	 * 读取json文件
	 * 
	 * @param in
	 * @return
	 */
	protected String readJsonData(InputStream in) {
		if (in == null)
			return "";
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String tempStr;
		try {
			while ((tempStr = br.readLine()) != null) {
				sb.append(tempStr);
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Values are appended exactly as given, with no URL encoding, and null or empty values become
	 * "". Order follows HashMap iteration, so {ct=user, ac=login} may yield ?ac=login&ct=user.
	 */
	protected String getUrl(HashMap<String, String> params) {
		String url = com.evlenor.platform.Constants.BASIC_GAMECENTER_URL;
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			StringBuffer key_value = null;
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
				if (key_value == null) {
					key_value = new StringBuffer();
					key_value.append("?");
				} else {
					key_value.append("&");
				}
				key_value.append(key);
				key_value.append("=");
				key_value.append(value);
			}
			url = url + key_value.toString();
		}
		return url;
	}

	/**
	 * A configured pay URL gets "/wap/pay" appended. Otherwise BASIC_CHARGE_URL is used. The query
	 * string is built as in getUrl.
	 */
	protected String getSpChargeUrl(HashMap<String, String> params) {
		String url ;
		if(!TextUtils.isEmpty(ConfigJsonCatchUtil.getPayUrl(mContext))){
			 url = ConfigJsonCatchUtil.getPayUrl(mContext)+"/wap/pay";
		}else{
			url = com.evlenor.platform.Constants.BASIC_CHARGE_URL;
		}

		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			StringBuffer key_value = null;
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
				if (key_value == null) {
					key_value = new StringBuffer();
					key_value.append("?");
				} else {
					key_value.append("&");
				}
				key_value.append(key);
				key_value.append("=");
				key_value.append(value);
			}
			url = url + key_value.toString();
		}
		return url;
	}

	/**
	 * Builds the query string as getUrl does, on LOG_SEND_URL.
	 */
	protected String getLogUrl(HashMap<String, String> params) {
		String url = com.evlenor.platform.Constants.LOG_SEND_URL;
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			StringBuffer key_value = null;
			while (it.hasNext()) {
				String key = it.next();
				String value = params.get(key);
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
				if (key_value == null) {
					key_value = new StringBuffer();
					key_value.append("?");
				} else {
					key_value.append("&");
				}
				key_value.append(key);
				key_value.append("=");
				key_value.append(value);
			}
			url = url + key_value.toString();
		}
		return url;
	}

	/**
	 * Any exception during the lookup counts as connected, so the request is still attempted.
	 */
	public static boolean isNetworkConnected(Context context) {

		NetworkInfo ni;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			ni = connectivity.getActiveNetworkInfo();
		} catch (Exception e) {
			return true;
		}
		return ni != null && ni.isConnectedOrConnecting();

	}

	/**
	 * True only when the active network's extra info equals one of three APN names, ignoring case.
	 */
	private static boolean isCmwapType(Context context) {
		boolean cmwap = false;
		String type = "";
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo != null)
				type = activeNetInfo.getExtraInfo();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(type))
			return false;
		if ("cmwap".equalsIgnoreCase(type) || "3gwap".equalsIgnoreCase(type)
				|| "uniwap".equalsIgnoreCase(type)) {
			cmwap = true;
		}
		return cmwap;
	}

	/**
	 * Prefers the active network's non-empty extra info over its type name. Returns null with no
	 * active network.
	 */
	public static String getNetworkTypeName(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return null;
		String wapType = ni.getExtraInfo();
		if (wapType != null && wapType.length() > 0)
			return wapType;
		return ni.getTypeName();
	}

	
	/**
	 * Offline, the callback gets "" at once on the calling thread. Online, the Handler is bound to
	 * the main looper, so the callback always runs on the main thread, with a null result turned
	 * into "".
	 */
	public void runThread(final String queryurl, final Object info, final ApiCallBack callBack){
		if (!isNetworkConnected(mContext)) {
			if (callBack != null) {
				callBack.onFinish("");
			}
			return;
		}
		
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callBack != null) {
					if (msg.obj == null)
						msg.obj = "";
					callBack.onFinish(msg.obj.toString());
				}
			}
		};
		
		ThreadManager.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				Message msg = new Message();
				// info is cast to Map unchecked. Null passes through, but a non-Map object throws
				// in the worker and no message is sent.
				msg.obj = HttpUtil.httpPostForJson(queryurl, (Map)info);
				handler.sendMessage(msg);
			}
		});
		
	}
	/**
	 * Expects {"data":{"d":...,"ts":...}} and rebuilds the key from ts by the same MD5 and
	 * getEvenStr scheme the requests use. Throws JSONException when data, d or ts is missing.
	 */
	public String decryptResponseResult(String responseResult) throws JSONException {
		JSONObject responseJson = new JSONObject(responseResult);
		JSONObject data = responseJson.getJSONObject("data");//sp 返回的数据
		String d = data.getString("d");//解析的加密数据
		String ts = data.getString("ts");//解析的密钥

		//解密
		String md5TS = EncoderUtil.encodeByMD5(ts);
		String key = EncoderUtil.getEvenStr(md5TS + md5TS);
		String decrypt = EncryptionUtil.decrypt(d, key);
		FLoggerUtil.d("decrypt result: " + decrypt);
		return decrypt;
	}

	/**
	 * 日志发送结果处理
	 * @param type
	 * @param result
	 */
	private void dealLogSendResult(int type, String result) {
		if (TextUtils.isEmpty(result))
			return;
		try {
			FLoggerUtil.d(result, "sendLog");
			JSONObject ob = new JSONObject(result);
			String code = ob.getString("code");
			if ("0".equals(code)) {
				if (type == 1) {
					LogUtil.resetFloatViewLog(mContext);
				} else if (type == 2) {
					LogUtil.resetLoginRegisterLog(mContext);
				} else if (type == 3) {
					LogUtil.resetMenulog(mContext);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取SDK的某些版本号
	 * @param mContext
	 * @param callBack
	 */
	public void getSdkVersionMsg(Context mContext,final HttpsRequest.HttpCallBack callBack){
		gameId = "填写gameid";
		
		JSONObject ob = new JSONObject();
		
		String ts = System.currentTimeMillis()/1000 + "";
		String md5TS = EncoderUtil.encodeByMD5(ts);
		String key = EncoderUtil.getEvenStr(md5TS+md5TS);

		getCommonsdkParms(ob);
		FLoggerUtil.d("update params: " + ob.toString());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ct", "init");
		map.put("ac", "update");
		map.put("p",
				EncryptionUtil.encrypt(ob.toString(), key));
		map.put("ts", ts);
		String url = getUrl(map);
		FLoggerUtil.d("update url: " + url);
		runThread(url,null,callBack);
	}

	/**
	 * Separate from HttpsRequest.ResultInfoCallBack. Each posting method wraps the caller's
	 * instance and passes the ResultInfo on unchanged.
	 */
	public interface ResultInfoCallBack {
		void onFinish(ResultInfo info);
	}

}
