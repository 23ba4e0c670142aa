/*
 * Builds and posts account requests to the SDK's API: phone binding and unbinding, SMS codes,
 * real-name checks, password changes and user info. Each request method fills a JSONObject with
 * its own fields and lets getCommonsdkParms add the shared SDK fields. It then appends an endpoint
 * path to getApiUrl and posts through postData, which hands the ResultInfo straight to the
 * caller's callback. The user id comes from a static uid that getInstance copies from
 * GowanService.mSession, so the instance should be fetched through getInstance once a session
 * exists. parseJsonData separately decrypts the "d" payload of a response.
 */
package com.evlenor.platform.api;

import android.content.Context;

import com.evlenor.platform.GowanService;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.verify.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static com.evlenor.platform.Constants.MODE_OLD_PWD;
import static com.evlenor.platform.Constants.MODE_PHONE_CODE;
import static com.evlenor.platform.Constants.POS_AMEND_PWD;
import static com.evlenor.platform.Constants.POS_BIND_PHONE;
import static com.evlenor.platform.Constants.POS_UNBIND_PHONE;

/**
 * 帐号相关接口：绑定/解绑手机、实名认证、修改密码、用户信息等
 */
public class ApiClientAccount  extends ApiClient{
	/**
	 * Session id as text, shared by all request methods and refreshed on every getInstance call;
	 * it stays unset if no session existed at that time.
	 */
	private static String uid;

	static ApiClientAccount apiClientAccount = null;
	
	public ApiClientAccount(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Creates the instance only once and keeps the first Context, so later Contexts are ignored,
	 * yet uid is re-read from the session on every call.
	 */
	public static ApiClientAccount getInstance(Context context){
		if(apiClientAccount == null){
			apiClientAccount = new ApiClientAccount(context);
		}
		
		if(GowanService.mSession != null){
			uid = GowanService.mSession.sessionId+"";
		}

		return apiClientAccount;
	}
	/**
	 * 绑定手机
	 * @param phone 手机号
	 * @param code 验证码 ， 后台返回
	 */
	public void bindPhone(final String phone, final String code, String code_sign, final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			// If uid is still null, JSONObject.put removes the key, so user_id is left out of the
			// request.
			parm.put("user_id", uid);
			parm.put("phone", phone);
			parm.put("code", code);
			parm.put("signature", code_sign);
			// getCommonsdkParms writes the shared SDK fields into this same object before it is
			// logged and sent.
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/user/bind_phone";
			FLoggerUtil.d("request params: "+parm.toString());
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			// Any exception while building or posting is only printed, so the callback is then
			// never called.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Expects a body shaped like {"data":{"d":...,"ts":...}}. The MD5 of ts is written twice in a
	 * row, StringUtils.getEvenStr derives the key from that, and EncryptionUtil.decrypt opens d.
	 * Returns null when there is no data field, when JSON parsing fails (logged), or when any
	 * other Throwable occurs (silently swallowed).
	 */
	public String parseJsonData(String json){
		String ret = null;
		try{
			JSONObject jObject = new JSONObject(json);
			if(jObject.has("data")){
				String encrypt_data =  jObject.getJSONObject("data").getString("d");
				String ts=EncoderUtil.encodeByMD5(jObject.getJSONObject("data").getString("ts"));
				String key=ts+ts;
				ret = EncryptionUtil.decrypt(encrypt_data,StringUtils.getEvenStr(key));
				FLoggerUtil.d("parseJsonData = " + ret);
			}
		}catch (JSONException e) {
			FLoggerUtil.d("parseJsonData exception ");
			e.printStackTrace();
		}catch(Throwable th){
			
		}
		return ret;
	}
	
	
	/**
	 * 实名认证
	 * @param real_name 真实姓名
	 * @param id_number 身份证号
	 * @param pos 场景
	 */
	public void realName(String real_name, String id_number, int pos, final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			parm.put("user_id", uid);
			parm.put("real_name",real_name);
			parm.put("id_number", id_number);
			parm.put("pos", pos);
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/user/real_name";
			FLoggerUtil.d("real_name params: "+maskSecrets(parm));
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	 
	/**
	 * 
	 * 发送验证码到手机
	 * @param phone 手机号
	 * @param pos 场景
	 * @param callBack 回调
	 */
	public void sendCode(final String phone, int pos, final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			// Only the bind, unbind and password-change scenes send user_id, and they read it
			// straight from the live session rather than from uid; if mSession is null, the
			// exception is caught below and no request or callback follows.
			if(pos == POS_BIND_PHONE || pos == POS_UNBIND_PHONE || pos == POS_AMEND_PWD){
				parm.put("user_id", GowanService.mSession.sessionId);
			}
			
			parm.put("phone", phone);
			parm.put("pos", pos);
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/sms/send";
			FLoggerUtil.d("sms send params: "+parm.toString());
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 解绑定手机
	 * @param phone 手机号
	 * @param code 验证码 ， 后台返回
	 */
	public void unbindPhone(String phone, final String code, String code_sign, final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			// String concatenation turns a null uid into the text "null", so unlike the other
			// methods the key is sent rather than dropped.
			parm.put("user_id", ""+uid);
			parm.put("phone", phone);
			parm.put("code", code);
			parm.put("signature", code_sign);
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/user/unbind_phone";
			FLoggerUtil.d("request params: "+parm.toString());
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * 修改密码或找回密码
	 * @param mode 0是修改密码 1是找回密码
	 * @param new_password 新密码
	 * @param old_password 旧密码
	 * @param code 验证码
	 */
	public void updatePassword(int mode, String new_password, String old_password, String code, String code_sign, String code_timeout, final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			parm.put("user_id", uid);
			parm.put("mode", mode);
			
			// The mode picks the fields. MODE_OLD_PWD sends the old and new passwords, and
			// MODE_PHONE_CODE sends the new password with the SMS code, its signature and its
			// timeout. Any other mode sends only user_id, mode and the common fields.
			if(mode ==MODE_OLD_PWD){
				parm.put("new_pwd", new_password);
				parm.put("old_pwd", old_password);
			}else if(mode ==MODE_PHONE_CODE){
				parm.put("new_pwd", new_password);
				parm.put("code", code);
				parm.put("signature", code_sign);
				parm.put("code_timeout", code_timeout);
			}
				
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/user/password";
			FLoggerUtil.d("request params: "+maskSecrets(parm));
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 获取用户信息
	 */
	public void userInfo(final ApiClient.ResultInfoCallBack callBack){
		JSONObject parm = new JSONObject();
		try {
			parm.put("user_id", uid);
			getCommonsdkParms(parm);
			
			String url = getApiUrl() + "/user/user_info";
			FLoggerUtil.d("user_info params: "+parm.toString());
			postData(url, parm, new HttpsRequest.ResultInfoCallBack() {
				
				@Override
				public void onFinish(ResultInfo resultInfo) {
					callBack.onFinish(resultInfo);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
