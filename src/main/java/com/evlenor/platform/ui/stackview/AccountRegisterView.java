/*
 * Builds the account-registration screen from a named layout and prefills a random username, plus
 * a random password when the init config allows it. Every navigation or submit control is routed
 * to the one supplied click listener, tagged with an operation code. accountRegister is the submit
 * path: it validates the fields and the agreement checkbox, shows a progress dialog and sends the
 * request. After a successful result it tries to save a screenshot of the window to the public
 * DCIM folder and toasts the outcome. The input widgets are shared fields, read at validation time
 * and again inside the network callback.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.expand.AllCapTransformationMethod;
import com.evlenor.utils.expand.PermissionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 账号注册
 */
public class AccountRegisterView extends BaseStackView {

	/**
	 * The transformation set on this field changes only how the text is displayed, so getText
	 * still returns the raw characters that are validated and sent.
	 */
	private EditText userName;
	private EditText password;
	private CheckBox acceptAgreement;
	/**
	 * Shared click handler for every tagged control; it is also passed to the base-class result
	 * handler after registration.
	 */
	private View.OnClickListener listener;

	public AccountRegisterView(Activity context, View.OnClickListener listener) {
		super(context, "gowan_register_account");
		// Must be assigned before initView, because initView attaches this field to the buttons
		// and would otherwise attach null.
		this.listener = listener;
		initView(context);
	}

	private void initView(final Context context) {

		userName = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_username"));
		userName.setTransformationMethod(new AllCapTransformationMethod());
		password = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_password"));
		acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_acceptAgreement"));

		// The username is always randomized, but the password is prefilled only when
		// getRegAutoPwdCfg() is 1. With no init result, the password keeps the layout's content
		// and the phone option keeps its default visibility.
		String autoUserName = Utils.getRandomUserNameOrPassword();
		userName.setText(autoUserName);

		//控制随机密码显示与否
		if(InitManager.getInstance().getInitResult() != null){
			//1=开启
			if(InitManager.getInstance().getInitResult().getRegAutoPwdCfg() == 1){
				String autoPassword = Utils.getRandomUserNameOrPassword();
				password.setText(autoPassword);
			}
		}

		//控制手机注册显示与否
		TextView phoneRegister = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_phone_register"));

		if(InitManager.getInstance().getInitResult() != null){
			//1=开启
			if(InitManager.getInstance().getInitResult().getPhoneLoginCfg() == 1){
				phoneRegister.setVisibility(View.VISIBLE);
			}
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

		// 用户名框后面的清空按钮事件
		ImageView clear = contentView.findViewById(ResUtils.getResId(context, "id",
				"gowan_register_account_clear"));
		// Clears only the username; the password is left as it is.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName.setText("");
			}
		});

		// One listener serves all these controls and tells them apart by the tag, so each tag must
		// be a distinct LoginActivity operation code.
		phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REGISTER);
		phoneRegister.setOnClickListener(listener);

		help.setTag(LoginActivity.OPERATE_HELP);
		help.setOnClickListener(listener);

		agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
		agreement.setOnClickListener(listener);

		secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
		secret.setOnClickListener(listener);

		registerBtn.setTag(LoginActivity.OPERATE_ACCOUNT_REGISTER);
		registerBtn.setOnClickListener(listener);

		loginBtn.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
		loginBtn.setOnClickListener(listener);

	}

	public void accountRegister(final Activity context) {
		// The checks short-circuit, so the agreement checkbox is examined only after the username
		// and password pass validation.
		if (userNameAndPasswordValidation(1, context, userName.getText().toString(),
				password.getText().toString())) {

			if (acceptAgreementValidation(context, acceptAgreement)) {

				final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
				ApiClient.getInstance(context).register(userName.getText().toString(),
						password.getText().toString(), new ApiClient.ResultInfoCallBack() {
							@Override
							public void onFinish(ResultInfo resultInfo) {
								// The dialog is dismissed before the result is handled, whatever
								// the outcome. The field texts are re-read here, so the values
								// passed on are whatever the fields hold when the response
								// arrives.
								dialog.dismiss();
								boolean registered=dealLoginOrRegisterResult(1, context, resultInfo,
										userName.getText().toString(),
										password.getText().toString(), listener);
								if(registered){
									// The screenshot is attempted only with storage write
									// permission and runs on the callback's thread. The toast is
									// posted through runOnUiThread so it shows on the main thread
									// whichever thread delivers the callback.
									if (PermissionUtil.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")){
										final boolean saved = saveScreenshot(context);
										context.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, saved ? "您的帐号密码已经成功截图保存到您的手机相册" : "帐号密码截图保存失败，请牢记您的帐号密码", Toast.LENGTH_LONG).show();
											}
										});
									}else {
										context.runOnUiThread(new Runnable() {
											@Override
											public void run() {

											}
										});
									}

								}

							}
						});
			}
		}
	}

	/**
	 * 截取当前窗口内容，保存到相册，成功返回true
	 */
	private boolean saveScreenshot(Activity mActivity) {
		// 获取windows中最顶层的view
		View decorView = mActivity.getWindow().getDecorView();
		// The drawing cache must be enabled and built before it is read. A null cache, for example
		// from an unmeasured window, makes the method return false without writing anything.
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		//截取图像
		Bitmap cache = decorView.getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		//图片保存路径
		if (bitmap != null) {
			try {
				String mPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
				// A random UUID name gives each save a new file. The exists/delete step only
				// matters on a name collision.
				String filePath = mPhotoPath +"/"+ UUID.randomUUID().toString().trim()+".png";
				File file = new File(filePath);
				FLoggerUtil.d("保存路径为"+filePath);
				if (file.exists()) {
					file.delete();
				}
				FLoggerUtil.d("开始截屏！");
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				FLoggerUtil.d("截图已保存！");

				// The media scan makes the image appear in the gallery. True is returned as soon
				// as the scan is requested, without waiting for it to finish.
				MediaScannerConnection.scanFile(mActivity, new String[] { filePath }, null, null);
				return true;
			} catch (Exception e) {
				// Any failure, such as a missing DCIM directory or an I/O error, is logged here
				// and the method falls through to false.
				FLoggerUtil.d(e);
			}

		}
		return false;
	}

}
