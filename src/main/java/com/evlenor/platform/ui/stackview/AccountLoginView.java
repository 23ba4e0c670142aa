/*
 * Account-and-password login page. The constructor inflates the layout, pre-fills the account from
 * the current session and tags each control with a LoginActivity operation code. It points every
 * control at the one shared listener and then builds the saved-account drop-down. selectAccount
 * toggles that drop-down, keeping the arrow icon pointing up only while the list is shown.
 * accountLogin validates the fields, sends the login request and hands the reply to the base
 * class's dealLoginOrRegisterResult together with the same listener.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.adapter.SelectItemAdapter;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.entry.Session;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.utils.expand.AllCapTransformationMethod;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

import java.util.ArrayList;

/**
 * 账号密码登录，布局 "gowan_login_account"。
 * 下拉箭头(3)、登录(5)、忘记密码(4)、注册(6，实名注册开启时 15)、手机登录(2)、协议(9)、隐私(91)、
 * 返回切换账号(29，有 stoken 时) 都交给 LoginActivity 按 tag 处理。
 */
public class AccountLoginView extends BaseStackView {

	private RelativeLayout userNameLayout;
	private EditText userName;
	private EditText password;
	private CheckBox acceptAgreement;
	private ImageView pullImage;
	/**
	 * Built once in initPopupWindow from the account list as it was at construction; selectAccount
	 * checks it for null before use.
	 */
	private PopupWindow selectPopupWindow;
	/**
	 * Starts false to match the masked transformation set in initView; each tap on the show link
	 * flips it.
	 */
	private boolean showPassword = false;
	/**
	 * Kept in a field because accountLogin passes it to dealLoginOrRegisterResult when the request
	 * finishes, long after initView has returned.
	 */
	private View.OnClickListener listener;

	public AccountLoginView(Activity context, View.OnClickListener listener) {
		super(context, "gowan_login_account");
		this.listener = listener;
		initView(context, listener);
	}

	private void initView(final Activity context, View.OnClickListener listener) {
		userNameLayout = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_username_layout"));
		userName = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_username"));
		// A transformation method only changes what is drawn; getText still returns what was
		// typed, so the name sent to login keeps the user's own case.
		userName.setTransformationMethod(new AllCapTransformationMethod());
		password = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_password"));
		final TextView showPwd = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_show_pwd"));
		pullImage = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_select"));
		acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_acceptAgreement"));
		Button loginBtn = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_login"));
		TextView forgetPwd = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_forget_pwd"));
		TextView register = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_register"));
		TextView phoneLogin = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_account_phone_login"));
		TextView agreement = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_agreement"));
		TextView secret = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_secret"));
		View backBtn = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_back_tokenlogin"));

		// 预填上次登录的账号（LoginActivity 已执行 autoLoadUser）
		Session session = SessionManager.getInstance().getSession();
		// The password is pre-filled as well, so a remembered account can log in with a single
		// tap.
		if (session != null) {
			userName.setText(session.userName);
			password.setText(session.password);
		}

		// Starts masked, which must agree with showPassword being false.
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		showPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPassword = !showPassword;
				if (showPassword) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPwd.setText("隐藏");
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPwd.setText("显示");
				}
				// Puts the cursor back at the end of the text after the switch, so typing carries
				// on appending.
				password.setSelection(password.getText().length());
			}
		});

		pullImage.setImageResource(ResUtils.getResId(context, "drawable", "gowan_login_register_arrow_down"));
		pullImage.setTag(LoginActivity.OPERATE_SELECT_ACCOUNT);
		pullImage.setOnClickListener(listener);

		loginBtn.setTag(LoginActivity.OPERATE_ACCOUNT_LOGIN);
		loginBtn.setOnClickListener(listener);

		forgetPwd.setTag(LoginActivity.OPERATE_JUMP_FORGET_PASSWORD);
		forgetPwd.setOnClickListener(listener);

		// 注册入口的目标页面由初始化配置决定
		if (InitManager.getInstance().getInitResult() != null && InitManager.getInstance().getInitResult().getRegUiCfg() == 1) {
			register.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER);
		} else {
			register.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_REGISTER);
		}
		register.setOnClickListener(listener);

		phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
		phoneLogin.setOnClickListener(listener);

		agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
		agreement.setOnClickListener(listener);

		secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
		secret.setOnClickListener(listener);

		// Token login needs an stoken, so without one the back link is set GONE and takes up no
		// space in the layout.
		if (session != null && !TextUtils.isEmpty(session.stoken)) {
			backBtn.setTag(LoginActivity.OPERATE_JUMP_TOKEN_LOGIN);
			backBtn.setOnClickListener(listener);
		} else {
			backBtn.setVisibility(View.GONE);
		}

		initPopupWindow(context);
	}

	private void initPopupWindow(final Activity context) {
		// The item click handler reads users.get(position), which assumes the adapter shows this
		// same list in the same order.
		final ArrayList<UserInfoInCache> users = UserFileUtil.getInstance(context).getUsers();
		View selectView = LayoutInflater.from(context).inflate(
				ResUtils.getResId(context, "layout", "gowan_login_select"), null);
		ListView listView = selectView.findViewById(ResUtils.getResId(context, "id",
				"gowan_login_select_list_view"));
		TextView tip = selectView.findViewById(ResUtils.getResId(context, "id",
				"login_select_list_view_tip"));
		SelectItemAdapter adapter = new SelectItemAdapter(context, users,
				new SelectItemAdapter.OnDeleteCurrentAccountListener() {
					@Override
					public void onClick(String deletedName) {
						// 删除的是当前填写的账号时，改填下一个保存的账号
						if (deletedName != null && deletedName.equals(userName.getText().toString())) {
							// autoLoadUser reloads the session from the saved accounts, and the
							// next two lines read it back, so they depend on a session being
							// present after the reload. A null deletedName is ignored.
							GowanService.autoLoadUser(context);
							userName.setText(SessionManager.getInstance().getSession().userName);
							password.setText(SessionManager.getInstance().getSession().password);
						}
					}
				});
		listView.setAdapter(adapter);
		// The tip is shown only when the list holds exactly four entries; any other count,
		// including zero, hides it.
		if (listView.getCount() == 4) {
			tip.setVisibility(View.VISIBLE);
		} else {
			tip.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfoInCache userInfoInCache = users.get(position);
				userName.setText(userInfoInCache.getUserName());
				password.setText(userInfoInCache.getUserPassword());
				// Dismissing triggers the OnDismissListener below, which turns the arrow back
				// down.
				selectPopupWindow.dismiss();
			}
		});

		// Focusable true, together with the background drawable set next, lets a touch outside the
		// popup close it.
		selectPopupWindow = new PopupWindow(selectView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				ResUtils.getResId(context, "drawable", "gowan_login_select_bg")));
		// Every dismissal, whether from an item click, from selectAccount or from an outside
		// touch, passes through here, so the arrow is reset in one place.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pullImage.setImageResource(ResUtils.getResId(context, "drawable",
						"gowan_login_register_arrow_down"));
			}
		});
	}

	/**
	 * If the list is open, the arrow turns down and the list closes. Otherwise the arrow turns up
	 * and the list opens anchored below the whole username row rather than the small arrow, so it
	 * lines up under the field.
	 */
	public void selectAccount(Context context) {
		if (selectPopupWindow != null) {
			if (selectPopupWindow.isShowing()) {
				pullImage.setImageResource(ResUtils.getResId(context, "drawable",
						"gowan_login_register_arrow_down"));
				selectPopupWindow.dismiss();
			} else {
				pullImage.setImageResource(ResUtils.getResId(context, "drawable",
						"gowan_login_register_arrow_up"));
				selectPopupWindow.showAsDropDown(userNameLayout);
			}
		}
	}

	public void accountLogin(final Activity context) {
		// Captured as finals so that the callback reports the values typed when login was tapped,
		// even if the fields change while the request is running.
		final String user = userName.getText().toString();
		final String pwd = password.getText().toString();
		// The checks are nested: if the name and password fail, the agreement check never runs,
		// and no request is sent unless both pass.
		if (userNameAndPasswordValidation(0, context, user, pwd)) {
			if (acceptAgreementValidation(context, acceptAgreement)) {
				final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
				ApiClient.getInstance(context).login(user, pwd, new ApiClient.ResultInfoCallBack() {
					@Override
					public void onFinish(ResultInfo result) {
						// The dialog is closed before the result is handled, on every reply
						// whatever its outcome.
						dialog.dismiss();
						dealLoginOrRegisterResult(7, context, result, user, pwd, listener);
					}
				});
			}
		}
	}
}
