/*
 * Real-name account registration page. initView always fills in a random account name, and fills
 * in a random password only when the init config turns that on. It then tags each button with its
 * LoginActivity operation and routes all of them to the shared listener. realNameRegister checks
 * the account and password, then the name and ID number, then agreement acceptance. It sends all
 * four values in one request and passes the reply to dealLoginOrRegisterResult.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.expand.AllCapTransformationMethod;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

/**
 * 账号实名注册：账号、密码、姓名、身份证号，布局 "gowan_register_real_name_account"。
 * 帮助(7)、协议(9)、隐私(91)、注册(17)、返回账号登录(11) 交给 LoginActivity 按 tag 处理。
 */
public class AccountRealNameRegisterView extends BaseStackView {

	private EditText userName;
	private EditText password;
	private EditText realName;
	private EditText idNumber;
	private CheckBox acceptAgreement;
	/**
	 * Kept so the request callback can hand it to dealLoginOrRegisterResult after initView has
	 * long returned.
	 */
	private View.OnClickListener listener;

	public AccountRealNameRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "gowan_register_real_name_account");
		this.listener = listener;
		initView(context);
	}

	private void initView(Context context) {
		userName = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod());
		password = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_password"));
		realName = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_real_name"));
		idNumber = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_real_name_id_number"));
		acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_acceptAgreement"));

		// Pre-filled on every construction; the user can overwrite it before registering.
		userName.setText(Utils.getRandomUserNameOrPassword());
		//控制随机密码显示与否 1=开启
		if (InitManager.getInstance().getInitResult() != null
				&& InitManager.getInstance().getInitResult().getRegAutoPwdCfg() == 1) {
			password.setText(Utils.getRandomUserNameOrPassword());
		}

		TextView help = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_help"));
		TextView agreement = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_agreement"));
		TextView secret = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_secret"));
		Button registerBtn = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_register"));
		Button loginBtn = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_login"));

		help.setTag(LoginActivity.OPERATE_HELP);
		help.setOnClickListener(listener);

		agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
		agreement.setOnClickListener(listener);

		secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
		secret.setOnClickListener(listener);

		registerBtn.setTag(LoginActivity.OPERATE_ACCOUNT_REAL_NAME_REGISTER);
		registerBtn.setOnClickListener(listener);

		loginBtn.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
		loginBtn.setOnClickListener(listener);
	}

	public void realNameRegister(final Activity context) {
		// Captured as finals because the callback passes them on together with the server result.
		final String account = userName.getText().toString();
		final String pwd = password.getText().toString();
		// Each check is nested, so the first failure ends the method, later checks do not run, and
		// no request is sent unless all three pass.
		if (userNameAndPasswordValidation(1, context, account, pwd)) {
			if (realNameAndIdNumberValidation(context, realName.getText().toString(),
					idNumber.getText().toString())) {
				if (acceptAgreementValidation(context, acceptAgreement)) {
					final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
					ApiClient.getInstance(context).registerRealName(account, pwd,
							realName.getText().toString(), idNumber.getText().toString(),
							new ApiClient.ResultInfoCallBack() {
								@Override
								public void onFinish(ResultInfo result) {
									// Closed before the result is handled, on every reply.
									dialog.dismiss();
									dealLoginOrRegisterResult(4, context, result, account, pwd, listener);
								}
							});
				}
			}
		}
	}
}
