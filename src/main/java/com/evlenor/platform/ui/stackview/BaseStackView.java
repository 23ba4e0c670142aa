/*
 * Shared base for the login-flow screens. It inflates a layout by resource name into contentView,
 * checks user input with toast feedback, and turns a login or register server result into a
 * real-name step, a notice step or the final login callback. To route back to the hosting screen
 * it makes a throwaway View, tags it with a LoginActivity operation constant, attaches the
 * caller's click listener and calls performClick, so the listener picks the next step from the
 * tag. saveLoginOrRegisterResult writes global state before choosing that step. SMS-code results
 * fill the static sign and timeout fields and start a countdown on the send-code button.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.LocalConfig;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.entry.LoginNotice;
import com.evlenor.platform.manager.CallbackManager;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evlenor.platform.ui.dialog.TipsDialog;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStackView {

	/**
	 * Root view of the screen: the inflated layout, or an empty View when no layout name is given.
	 */
	public View contentView;
	/**
	 * Seconds left in the send-code countdown. It is static, so every instance and every countdown
	 * shares it, and it goes back to 60 only when a countdown reaches zero.
	 */
	private static int waitTime = 60;

	/**
	 * Static values from the last successful send-code response, set by dealSendCode so that any
	 * screen can read them later.
	 */
	public static String sign;
	public static String timeout;
	public static String timeout2;

	public BaseStackView(Context context) {
		contentView = new View(context);
	}

	public BaseStackView(Activity context, String viewName) {
		initView(context, viewName);
	}

	/**
	 * Finds the layout id by name in the app's own package and inflates it with no parent;
	 * viewName must name an existing layout resource.
	 */
	private void initView(Activity context, String viewName) {
		// 看这个名字在不在 不在new一个view
		if (!TextUtils.isEmpty(viewName)) {
			contentView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier(viewName, "layout", context.getPackageName()), null);
		} else {
			contentView = new View(context);
		}
	}

	/**
	 * Passes null user name and password, so saveData receives no credentials for this result.
	 */
	public boolean dealLoginOrRegisterResult(int type, Activity context, ResultInfo resultInfo, View.OnClickListener callback) {
		return saveLoginOrRegisterResult(type, context, resultInfo, null, null, callback);
	}

	public boolean dealLoginOrRegisterResult(int type, Activity context, ResultInfo resultInfo, String userName, String password, View.OnClickListener callback) {
		return saveLoginOrRegisterResult(type, context, resultInfo, userName, password, callback);
	}

	/**
	 * Returns true when the result was accepted and handed on, either to a real-name step or to
	 * the login callback. It returns false when the call was skipped, rejected or blocked. Checks
	 * run in order: a live activity, the 60-second TapTap window for type 0, then the server code.
	 */
	public boolean saveLoginOrRegisterResult(int type, Activity context, ResultInfo resultInfo, String userName, String password, View.OnClickListener callback) {
		try {
			// ★ Activity已被销毁，静默返回
			boolean isFinishing = context != null && context.isFinishing();
			Log.e("TAP_LOGIN", "=== BaseStackView type=" + type + ", ctx=" + (context != null ? context.getClass().getSimpleName() + "@" + Integer.toHexString(context.hashCode()) : "null") + ", finishing=" + isFinishing + " ===");
			if (context == null || isFinishing) {
				Log.e("TAP_LOGIN", "=== BaseStackView 跳过: " + (context != null ? "finishing" : "null") + " ===");
				return false;
			}
			// 防重复回调：TapTap登录刚完成（60秒内）时，type=0 的结果不再处理
			if (type == 0 && LocalConfig.lastTapTapLoginTime > 0
					&& System.currentTimeMillis() - LocalConfig.lastTapTapLoginTime < 60000) {
				Log.e("TAP_LOGIN", "=== BaseStackView 跳过: TapTap登录刚完成, type=" + type + " ===");
				return false;
			}
			// A non-zero server code shows the server message and returns before any global state
			// changes.
			if (resultInfo.code != 0) {
				ToastUtil.getToastUtil().showToast(resultInfo.msg);
				return false;
			}
			// These flags are set before the JSON is parsed, so they stay set even if parsing
			// later fails. needSystem may still be cleared by the wallow_cfg check below.
			AntiAddictionSystemManager.needSystem = true;
			GowanService.isLogin = true;
			String info = resultInfo.data;
			// The raw data is saved before any branch, so it is stored even when a later step
			// blocks the login and returns false.
			ApiClient.getInstance(context).saveData(type, userName, password, info);// 给下次的自动登录或者其他操作保存下用户信息 有可能是自动登录或者其他
			// 开启防沉迷
			AntiAddictionSystemManager.getInstance(context).openAntiAddictionSystem();
			// A JSONException from here on jumps to the catch and ends in toastFailedResult.
			JSONObject jsonObject = new JSONObject(info);
			if(jsonObject.has("from_id")){
				// A missing or zero from_id leaves ApiClient.fromId as it was.
				int fromId = jsonObject.optInt("from_id",0);
				if(fromId != 0){
					ApiClient.fromId = fromId + "";
				}
			}
			if (jsonObject.has("is_register")) {
				int isRegister = jsonObject.optInt("is_register",0);
				if (isRegister != 0) {
					//通知聚合广告
					Class bdClass;
					try {
						// Looked up by reflection, so the advert class is only used when it is
						// present. Lookup or invoke failures are printed and ignored, and the
						// login continues. getInstance is static and is invoked with a null
						// target.
						bdClass = Class.forName("com.evlenor.common.service.advert.AdvertSdkObserverImpl");
						Method method = bdClass.getDeclaredMethod("getInstance", Context.class);
						Object observer = method.invoke(null,context);
						//反射
						Method report = bdClass.getMethod("reportRegisterEvent",Context.class);
						//解决访问权限
						report.setAccessible(true);
						report.invoke(observer, context);

					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
			// 根据 wallow_cfg 配置控制防沉迷
			if (jsonObject.has("wallow_cfg") && !LocalConfig.igonreAntiAddictionLogin) {
				// Skipped entirely when LocalConfig.igonreAntiAddictionLogin is set. age comes
				// from the top-level object, so a missing age reads as 0 and counts as under 18.
				// Example: status "0" with age 20 clears needSystem; status "2" with age 0 shows
				// the blocking dialog and returns false.
				JSONObject wallowCfg = jsonObject.optJSONObject("wallow_cfg");
				int age = jsonObject.optInt("age");
				String status = wallowCfg.optString("status");
				if (status.equals("0")) {
					// 0：已成年则不用开启防沉迷
					if (age >= 18) {
						AntiAddictionSystemManager.needSystem = false;
					}
				} else if (status.equals("2")) {
					// 2：未成年人阻止进行游戏，并弹窗告知可游戏的时间段
					LoggerUtil.d("object:" + wallowCfg.optString("msg"));
					// Only users under 18 are blocked here. Adults with status "2" fall through to
					// the type checks. The dialog cannot be cancelled, and its close button only
					// sets LocalConfig.oneClickvalue.
					if (age < 18) {
						try {
							new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》" + "、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。" + "其他时间段本游戏将无法为未成年人用户提供游戏服务。").setCancelable(false).setNegativeButton("关闭", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									LocalConfig.oneClickvalue = true;
								}
							}).show();
						} catch (Exception e) {
							LoggerUtil.d(e);
						}
						return false;
					}
				} else if (status.equals("3")) {
					// 二次实名
					dealRealName(1, context, callback);
					// Status "3" always opens the registration real-name step, whatever the login
					// type, and skips the type checks below.
					return true;
				}
			}

			// Types 0, 2, 6 and 7 open login real-name when the session's loginRealNameCfg is
			// non-zero. Types 1 and 3 first open the registration real-name step when the init
			// result's reg UI config is 2, and otherwise use the same session check. Any other
			// type goes straight to success.
			if (type == 0 || type == 2 || type == 6 || type == 7) {
				if (SessionManager.getInstance().getSession().loginRealNameCfg != 0) {
					dealLoginRealName(context, callback);
					return true;
				}
			} else if (type == 1 || type == 3) {
				if (InitManager.getInstance().getInitResult() != null && InitManager.getInstance().getInitResult().getRegUiCfg() == 2) {
					dealRealName(1, context, callback);
					return true;
				} else {
					if (SessionManager.getInstance().getSession().loginRealNameCfg != 0) {
						dealLoginRealName(context, callback);
						return true;
					}
				}
			}
			// The raw server data string is passed unchanged to the login callback.
			notifyLoginSuccess2(context, resultInfo.data, callback);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, since every other path returns inside the try.
		toastFailedResult(type, context, resultInfo.msg);
		return false;
	}

	private void toastFailedResult(int type, Activity context, String msg) {
		StringBuilder sb = new StringBuilder();
		if (TextUtils.isEmpty(msg)) {
			sb.append("网络异常, ");
		}
		sb.append("，" + msg);
		ToastUtil.getToastUtil().showToast(sb.toString());
	}

	/**
	 * Sends the server data to the login callback, marks the session as logged in and finishes the
	 * activity, always in that order.
	 */
	public void notifyLoginSuccess2(Activity context, String resultInfo, View.OnClickListener callback) {
		FLoggerUtil.d("正确的json" + resultInfo);
		CallbackManager.getInstance().getLoginCallBack().callback(resultInfo);
		SessionManager.getInstance().setLogin(true);
		context.finish();
	}

	/**
	 * Builds its own result JSON from the current session rather than from server data. With no
	 * session, no login callback fires, but the notice or the finish still happens.
	 */
	public void notifyLoginSuccess(Activity context, View.OnClickListener callback) {
		if (SessionManager.getInstance().getSession() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ret", 0);
				jsonObject.put("msg", "登录成功");
				jsonObject.put("uid", SessionManager.getInstance().getSession().sessionId + "");
				jsonObject.put("time", SessionManager.getInstance().getSession().timestamp);
				jsonObject.put("sign", SessionManager.getInstance().getSession().sign);
				jsonObject.put("real_pi", SessionManager.getInstance().getSession().real_pi);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CallbackManager.getInstance().getLoginCallBack().callback(jsonObject.toString());
			SessionManager.getInstance().setLogin(true);
		}

		// 到这里所有登录流程已完成 如果弹了实名认证成功 弹窗 再回调
		if (SessionManager.getInstance().getSession() != null && SessionManager.getInstance().getSession().realNameStatus == 1 && CallbackManager.getInstance().getCommonCallBack() != null) {
			// Runs after the login callback and only when the session's realNameStatus is 1 and a
			// common callback is registered; it passes the session age.
			CallbackManager.getInstance().getCommonCallBack().realNameOnFinish(SessionManager.getInstance().getSession().age);
		}
		// 登录成功后 如果还有登录弹窗 则处理 没有就finish
		if (InitManager.getInstance().getInitResult() != null && InitManager.getInstance().getInitResult().getLoginNotice() != null) {
			// When a login notice is configured, the activity stays open and the listener receives
			// the notice operation instead.
			dealLoginNotice(context, callback);
		} else {
			context.finish();
		}
	}

	/**
	 * Routes to the host listener with the OPERATE_SHOW_LOGIN_NOTICE tag by a synthetic click.
	 */
	private void dealLoginNotice(Activity context, View.OnClickListener callback) {
		View view = new View(context);
		view.setTag(LoginActivity.OPERATE_SHOW_LOGIN_NOTICE);
		view.setOnClickListener(callback);
		view.performClick();
	}

	/**
	 * Both confirming and closing the tips dialog finish the activity. When there is no notice,
	 * nothing is shown and the activity is left open.
	 */
	public void showLoginNotice(Activity context) {
		if (InitManager.getInstance().getInitResult() != null && InitManager.getInstance().getInitResult().getLoginNotice() != null) {
			String confirm = "好的, 我知道了";
			LoginNotice notice = InitManager.getInstance().getInitResult().getLoginNotice();
			TipsDialog tipDialog = DialogHelper.showTipsOnlyNoCancel(context, notice.getTitle(), notice.getContent(), confirm);
			tipDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {

				@Override
				public void onConfirm() {
					context.finish();
				}
			});
			tipDialog.setOnCloseListener(new TipsDialog.TipsCloseListener() {

				@Override
				public void onClose() {
					context.finish();
				}
			});

		}
	}

	/**
	 * Expects a body of the form {"data":{"d":…, "ts":…}}; a missing field throws JSONException to
	 * the caller. The key is the MD5 of ts joined to itself, then passed through getEvenStr, and
	 * it decrypts the "d" text.
	 */
	public String decryptResponseResult(String info) throws JSONException {
		JSONObject response = new JSONObject(info);
		JSONObject data = response.getJSONObject("data");
		String responseText = data.getString("d");
		String ts = data.getString("ts");

		// 进行解密操作
		String tsKey = EncoderUtil.encodeByMD5(ts);
		String keyStr = tsKey + tsKey;
		String key = EncoderUtil.getEvenStr(keyStr);
		String content = EncryptionUtil.decrypt(responseText, key);
		FLoggerUtil.d("decrypt result: " + content);
		return content;
	}

	/**
	 * Stops at the first failing check and shows only that check's toast. Type 0 uses the login
	 * user-name rule and every other type uses the register rule.
	 */
	protected boolean userNameAndPasswordValidation(int type, Activity context, String userName, String password) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {// 用户名密码不为空的判断
			ToastUtil.getToastUtil().showToast("用户名密码不能为空");
			return false;
		}
		// The emptiness check above guarantees there is a first character to read.
		if ("_".equals(String.valueOf(userName.charAt(0)))) {
			ToastUtil.getToastUtil().showToast("用户名不能以_开头");
			return false;
		}

		if (type == 0) {// 普通登录界面验证
			if (!Utils.usernameValidationForLogin(userName)) {
				ToastUtil.getToastUtil().showToast("用户名需为5-20位字母或数字或特殊字符#");
				return false;
			}
		} else {
			if (!Utils.usernameValidationForRegister(userName)) {
				ToastUtil.getToastUtil().showToast("用户名需为5-20位字母与数字组合");
				return false;
			}
		}

		if (!Utils.passwordValidation(password)) {
			ToastUtil.getToastUtil().showToast("登录密码需为6-20位字母或数字");
			return false;
		}
		return true;
	}

	protected boolean acceptAgreementValidation(Activity context, CheckBox acceptContract) {
		// An unticked agreement box blocks the action with a toast.
		if (!acceptContract.isChecked()) {
			ToastUtil.getToastUtil().showToast("请勾选<游戏网络服务协议><隐私政策>。");
			return false;
		}
		return true;
	}

	/**
	 * An empty phone is reported as empty before any format check.
	 */
	protected boolean phoneValidation(Activity context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.getToastUtil().showToast("手机号不能为空");
			return false;
		}
		if (!Utils.phoneValidation(phone)) {
			ToastUtil.getToastUtil().showToast("手机号格式错误");
			return false;
		}
		return true;
	}

	/**
	 * Both fields are checked for emptiness before the phone format, so an empty code is reported
	 * even when the phone is malformed.
	 */
	protected boolean phoneAndCodeValidation(Activity context, String phone, String code) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.getToastUtil().showToast("手机号不能为空");
			return false;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.getToastUtil().showToast("验证码不能为空");
			return false;
		}
		if (!Utils.phoneValidation(phone)) {
			ToastUtil.getToastUtil().showToast("手机号格式错误");
			return false;
		}

		return true;
	}

	/**
	 * Empty name, then empty ID number, then ID format, with the first failure reported.
	 */
	protected boolean realNameAndIdNumberValidation(Activity context, String realName, String idNumber) {
		if (TextUtils.isEmpty(realName)) {
			ToastUtil.getToastUtil().showToast("姓名不能为空");
			return false;
		}
		if (TextUtils.isEmpty(idNumber)) {
			ToastUtil.getToastUtil().showToast("身份证号不能为空");
			return false;
		}

		if (!Utils.idNumberValidation(idNumber)) {
			ToastUtil.getToastUtil().showToast("身份证格式错误");
			return false;
		}
		return true;
	}

	/**
	 * Greys out the button, disables it and ticks once a second. Example: with waitTime at 60 it
	 * shows 60s, then 59s a second later, and so on. When the count reaches 0 it resets to 60,
	 * restores the label, colour and background, and makes the button clickable again.
	 */
	protected void setWaitTime(final TextView getCode) {
		getCode.setTextColor(Color.parseColor("#a9aba9"));
		getCode.setBackgroundResource(ResUtils.getResId(getCode.getContext(), "drawable", "gowan_gray_shape"));
		getCode.setClickable(false);
		getCode.setText("等待" + waitTime + "s");
		getCode.postDelayed(new Runnable() {

			@Override
			public void run() {
				waitTime--;
				if (waitTime <= 0) {
					waitTime = 60;
					getCode.setText("获取验证码");
					getCode.setClickable(true);
					getCode.setTextColor(getCode.getResources().getColorStateList(ResUtils.getResId(getCode.getContext(), "drawable", "gowan_text_color_5_selector")));
					getCode.setBackgroundResource(ResUtils.getResId(getCode.getContext(), "drawable", "gowan_org_gray_shape"));
				} else {
					getCode.setText("等待" + waitTime + "s");
					// The runnable reposts itself until the count reaches zero, and the view
					// carries the schedule.
					getCode.postDelayed(this, 1000);
				}
			}
		}, 1000);
		ToastUtil.getToastUtil().showToast("验证码发送成功, 请注意查收。");
	}

	/**
	 * Uses the same registration real-name operation as goLoginRealName.
	 */
	public void showLoginRealName(Activity context, View.OnClickListener callback) {
		goLoginRealName(context, callback);
	}

	/**
	 * Type 1 selects the registration real-name operation; any other value selects the login one.
	 */
	protected void dealRealName(int type, Activity context, View.OnClickListener callback) {
		View realNameView = new View(context);
		if (type == 1) { // 注册
			realNameView.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_REGISTER);
		} else {
			realNameView.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_LOGIN);
		}
		realNameView.setOnClickListener(callback);
		realNameView.performClick();
	}

	/**
	 * Routes to the host listener with the OPERATE_SHOW_LOGIN_REAL_NAME tag.
	 */
	protected void dealLoginRealName(Activity context, View.OnClickListener callback) {
		View realNameView = new View(context);
		realNameView.setTag(LoginActivity.OPERATE_SHOW_LOGIN_REAL_NAME);
		realNameView.setOnClickListener(callback);
		realNameView.performClick();
	}

	protected void goLoginRealName(Activity context, View.OnClickListener callback) {
		View realNameView = new View(context);
		realNameView.setTag(LoginActivity.OPERATE_JUMP_REAL_NAME_ADD_REGISTER);
		realNameView.setOnClickListener(callback);
		realNameView.performClick();
	}

	/**
	 * A non-zero code shows the server message and starts no countdown. A missing signature throws
	 * and shows the failure toast. A missing timeout gives an empty string, and both timeout
	 * fields get the same value.
	 */
	public void dealSendCode(Activity context, ResultInfo resultInfo, TextView getCode) {
		if (resultInfo.code != 0) {
			ToastUtil.getToastUtil().showToast(resultInfo.msg);
			return;
		}
		try {
			JSONObject jsonData = new JSONObject(resultInfo.data);
			sign = jsonData.getString("signature");
			timeout = jsonData.optString("timeout");
			timeout2 = jsonData.optString("timeout");
			FLoggerUtil.d("本次短信验证时间Out为：" + timeout);
			setWaitTime(getCode);
		} catch (JSONException e) {
			e.printStackTrace();
			StringBuilder sb = new StringBuilder();
			sb.append(", ");
			sb.append(resultInfo.msg);
			ToastUtil.getToastUtil().showToast("发送验证码失败" + sb.toString());
		}
	}
}
