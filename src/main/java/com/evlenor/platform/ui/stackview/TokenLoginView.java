/*
 * Shows the quick-login screen for a remembered account. It displays the session's user name with
 * a masked phone, offers a drop-down of cached accounts, and logs in by sending the session's
 * stoken, sessionId and timestamp through phoneAutoLogin. Picking an account in the popup writes
 * that account's credentials into the session, and apiLogin reads them only from there, so the
 * selection decides which account logs in. Login runs only after the agreement check passes. The
 * view also overrides decryptResponseResult to decrypt a response whose key is derived from its
 * timestamp.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.adapter.SelectItemAdapter;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.expand.AllCapTransformationMethod;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenLoginView extends BaseStackView {

	private RelativeLayout userNameLayout;

	private RelativeLayout privacyLayout;

	private TextView userName;

	private CheckBox acceptAgreement;

	/**
	 * The host's listener: it receives the phone-login click and is passed to
	 * dealLoginOrRegisterResult after a successful login.
	 */
	private android.view.View.OnClickListener listener;

	private HideReturnsTransformationMethod method_show;

	private ImageView isShowpwdImage;

	private String pasteData;

	private PopupWindow selectPopupWindow;

	private ImageView pullImage;

	private TextView phoneLogin;

	private boolean flag = false;
	private Activity mActivity;

	public TokenLoginView(Activity context, View.OnClickListener listener) {
		super(context, "jihui_login_token");
		this.listener = listener;
		mActivity = context;
		initView(context, listener);
	}

	private void initView(final Activity context,
			android.view.View.OnClickListener listener) {
		userName = contentView.findViewById(ResUtils.getResId(
				context, "id", "gowan_login_account_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod());

		userNameLayout = contentView.findViewById(ResUtils
				.getResId(context, "id", "gowan_login_account_username_layout"));
		privacyLayout = contentView
				.findViewById(ResUtils.getResId(context, "id",
						"gowan_login_account_privacy_layout"));
		// Without a session the name field stays empty. An 11-character phone is masked by keeping
		// the first 3 and last 4 characters, e.g. 13812345678 becomes name(138****5678); a phone
		// of any other length shows the plain name.
		if (SessionManager.getInstance().getSession()!=null){
			if (TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)){
				userName.setText(SessionManager.getInstance().getSession().userName);
			}else {
				String phone =SessionManager.getInstance().getSession().phone;
				if (phone != null && phone.length() == 11) {

					String phonePrefix = phone.substring(0, 3);
					String phoneSuffix = phone.substring(7);
					String maskedPhone = phonePrefix + "****" + phoneSuffix;
					userName.setText(SessionManager.getInstance().getSession().userName + "("+maskedPhone+")");
				} else {
					userName.setText(SessionManager.getInstance().getSession().userName);
				}
			}
		}


		phoneLogin = contentView.findViewById(ResUtils.getResId(
				context, "id", "gowan_login_account_phone_login"));
		Button loginBtn = contentView.findViewById(ResUtils.getResId(
				context, "id", "gowan_login_account_login"));
		pullImage = contentView.findViewById(ResUtils.getResId(
				context, "id", "gowan_login_account_select"));

		acceptAgreement = contentView
				.findViewById(ResUtils.getResId(context, "id",
						"gowan_register_acceptAgreement"));

		// The tag tells the host listener to switch to the phone login page; the deletion callback
		// below reuses this button by calling performClick.
		phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN); // 使用手机登录tag

		phoneLogin.setOnClickListener(listener);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountLogin(mActivity);
			}
		});
		pullImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAccount(mActivity);
			}
		});

		// The popup is built once, so the cached-account list is read only at construction and
		// captured by the item click listener.
		initPopupWindow(context);
	}

	private void initPopupWindow(final Activity context) {

		// Positions clicked in the list index into this same list object.
		final ArrayList<UserInfoInCache> users = UserFileUtil.getInstance(
				context).getUsers();
		View selectView = LayoutInflater.from(context).inflate(
				ResUtils.getResId(context, "layout", "gowan_login_select"),
				null);
		ListView listView = selectView.findViewById(ResUtils
				.getResId(context, "id", "gowan_login_select_list_view"));
		TextView tip = selectView.findViewById(ResUtils.getResId(
				context, "id", "login_select_list_view_tip"));
		SelectItemAdapter adapter = new SelectItemAdapter(context, users,
				new SelectItemAdapter.OnDeleteCurrentAccountListener() {
					@Override
					public void onClick(String userName) {
						// 删除的是当前显示的账号时，重新加载账号
						if (TokenLoginView.this.userName
								.getText().toString().contains(userName)) {
							GowanService.autoLoadUser(context);
							if (!TextUtils.isEmpty(SessionManager.getInstance()
									.getSession().userName)) {
								TokenLoginView.this.userName
										.setText(SessionManager.getInstance()
												.getSession().userName);
							} else {
								selectPopupWindow.dismiss();
								phoneLogin.performClick();
							}
						}
					}
				});
		listView.setAdapter(adapter);
		// The tip is shown only when the list holds exactly four entries; three or five hide it.
		if (listView.getCount() == 4) {
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UserInfoInCache userInfoInCache = users.get(position);
				String userName = userInfoInCache.getUserName();
				// Writing these session fields is what makes the next login use the chosen
				// account, since apiLogin reads nothing from the UI.
				SessionManager.getInstance().getSession().userName = userName;
				if (TextUtils.isEmpty(userInfoInCache.getPhone())) {
					TokenLoginView.this.userName.setText(userName);
				} else {
					String phone = userInfoInCache.getPhone();
					if (phone != null && phone.length() == 11) {

						String phonePrefix = phone.substring(0, 3);
						String phoneSuffix = phone.substring(7);
						String maskedPhone = phonePrefix + "****" + phoneSuffix;
						TokenLoginView.this.userName.setText(userName + "("+maskedPhone+")");
					} else {
						TokenLoginView.this.userName.setText(userName);
					}
				}
				SessionManager.getInstance().getSession().stoken = userInfoInCache.getStoken();
				// Long.parseLong throws NumberFormatException if the cached user id is not a
				// decimal number; the name has already been written to the session by then.
				SessionManager.getInstance().getSession().sessionId = Long.parseLong(userInfoInCache.getUserId());
				SessionManager.getInstance().getSession().timestamp = userInfoInCache.getLoginTimeStr();
				selectPopupWindow.dismiss();
			}
		});

		selectPopupWindow = new PopupWindow(selectView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(
						ResUtils.getResId(context, "drawable",
								"gowan_login_select_bg")));

		// Resetting the arrow here keeps it pointing down however the popup closes, not only when
		// selectAccount closes it.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pullImage.setImageResource(ResUtils.getResId(
						context,
						"drawable",
						"gowan_login_register_arrow_down"));
			}
		});

	}

	/**
	 * Toggles the popup below the user name row and flips the arrow image to match; it does
	 * nothing until initPopupWindow has created the popup.
	 */
	public void selectAccount(Context context) {
		if (selectPopupWindow != null) {
			if (selectPopupWindow.isShowing()) {
				pullImage.setImageResource(ResUtils.getResId(context,
						"drawable", "gowan_login_register_arrow_down"));
				selectPopupWindow.dismiss();
			} else {
				pullImage.setImageResource(ResUtils.getResId(context,
						"drawable", "gowan_login_register_arrow_up"));
				selectPopupWindow.showAsDropDown(userNameLayout);
			}
		}

	}

	/**
	 * The agreement checkbox must pass the base-class check before any request is made.
	 */
	public void accountLogin(Activity context) {
		if (acceptAgreementValidation(context, acceptAgreement)) {
			apiLogin(context);
		}
	}

	/**
	 * Values are turned into strings by concatenating them with an empty string, so a null
	 * timestamp is sent as the text "null".
	 */
	private void apiLogin(final Activity context) {
		// 请求接口
		ApiClient.getInstance(context).phoneAutoLogin(
				SessionManager.getInstance().getSession().stoken,
				""+SessionManager.getInstance().getSession().sessionId,
				""+SessionManager.getInstance().getSession().timestamp,
				new ApiClient.ResultInfoCallBack() {

					@Override
					public void onFinish(ResultInfo result) {
						// Code 0 hands the result to the shared handler with type 0; any other
						// code only shows the server message.
						if (result.code == 0) {
							dealLoginOrRegisterResult(0, context, result, listener);
						} else {
							ToastUtil.getToastUtil().showToast(result.msg);
						}
					}
				});
	}

	/**
	 * The ciphertext is data.d and the key comes from data.ts: its MD5 is concatenated with itself
	 * and passed to EncoderUtil.getEvenStr. A missing data, d or ts field throws JSONException to
	 * the caller.
	 */
	@Override
	public String decryptResponseResult(String strResponse) throws JSONException {
		// 解密
		JSONObject resultJson = new JSONObject(strResponse);
		JSONObject data = resultJson.getJSONObject("data");// 获取密文地方1
		String responseText = data.getString("d");// 获取密文地方2
		String ts = data.getString("ts");
		String tsKey = EncoderUtil.encodeByMD5(ts);
		String key = EncoderUtil.getEvenStr(tsKey + tsKey);
		String decrypt = EncryptionUtil.decrypt(responseText, key);
		FLoggerUtil.d("decrypt result: " + decrypt);
		return decrypt;
	}

}
