/*
 * Drives the forgot-password screen: it binds the screen's controls to a shared click listener,
 * requests an SMS code for the typed phone number, then submits the new password and, on success,
 * logs in straight away. Each clickable view carries a LoginActivity operation tag so the listener
 * supplied by the caller can tell which control fired, and that listener decides when waitCode and
 * updatePwd run. updatePwd reads the inherited sign and timeout values and refuses to submit while
 * sign is empty. It also chains a second network call, the login, inside the first call's
 * callback.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgetUpdateView extends BaseStackView {
    private EditText phoneNumber;
    private TextView getCode;
    private EditText code;
    private EditText etNewPwd;
    /**
     * Kept so that the automatic login after a successful password change can hand the same
     * listener to dealLoginOrRegisterResult.
     */
    private View.OnClickListener listener;

    public PasswordForgetUpdateView(Activity context, View.OnClickListener listener) {
        super(context, "gowan_password_forget");
        this.listener = listener;
        initView(context, listener);
    }

    /**
     * Looks up each widget by resource name through ResUtils. If a looked-up id is absent from the
     * inflated layout, findViewById yields null and the setTag call on that view below throws.
     */
    private void initView(Context context, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_number"));
        code = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_code"));
        etNewPwd = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_et_newpwd"));
        TextView phoneRegister = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_phone_register"));
        ImageView backAccountLogin = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_back_accountlogin"));
        TextView help = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_help"));
        getCode = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_password_forget_get_code"));
        Button pwdUpdateBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_password_update_pwd"));


        // Despite the variable name, this link is tagged to jump to account login, while the back
        // arrow further down jumps to phone login.
        phoneRegister.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        phoneRegister.setOnClickListener(listener);

        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);

        getCode.setTag(LoginActivity.OPERATE_GET_CODE);
        getCode.setOnClickListener(listener);

        pwdUpdateBtn.setTag(LoginActivity.OPERATE_FORGET_PASSWORD_UPDATE);
        pwdUpdateBtn.setOnClickListener(listener);

        backAccountLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
        backAccountLogin.setOnClickListener(listener);
    }

    /**
     * Asks the server for a code only after phoneValidation accepts the number. The progress
     * dialog is dismissed in the callback before dealSendCode reports the outcome on the get-code
     * control.
     */
    public void waitCode(Activity context) {
        if (phoneValidation(context, phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "", false);
            // The numeric argument differs per screen: 7 here, 1 on the phone login screen and 2
            // on both register screens.
            ApiClientAccount.getInstance(context).sendCode(phoneNumber.getText().toString(), 7, new ApiClient.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo result) {
                    dialog.dismiss();
                    dealSendCode(context, result, getCode);
                }
            });
        }
    }

    public void updatePwd(final Activity context) {
        // An empty inherited sign blocks the submit with a toast asking the user to fetch a
        // verification code first, and no request is sent.
        if (TextUtils.isEmpty(sign)) {
            ToastUtil.getToastUtil().showToast("请先获取验证码");
            return;
        }
        // Only the number and the code are validated. The request then sends the number, the new
        // password text, the code, sign and timeout together.
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "更改密码中", false);
            FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
            ApiClient.getInstance(context).forgetPasswordUpdate(phoneNumber.getText().toString(), etNewPwd.getText().toString(), code.getText().toString(),
                    sign, timeout, new ApiClient.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo result) {
                            dialog.dismiss();
                            try {
                                // A non-zero code shows the server's msg and stops. Zero means
                                // result.data is parsed as JSON, and password and user_name are
                                // read from it; optString gives an empty string for an absent key.
                                if (result.code != 0) {
                                    ToastUtil.getToastUtil().showToast(result.msg);
                                } else {
                                    String password = new JSONObject(result.data).
                                            optString("password");
                                    String account = new JSONObject(result.data).
                                            optString("user_name");
                                    // This dialog shadows the outer one, which was already
                                    // dismissed. The login uses the typed phone number with the
                                    // returned password, and account and password are passed on to
                                    // dealLoginOrRegisterResult with 0.
                                    final Dialog dialog = DialogHelper.showProgress(context, "登录中", false);
                                    ApiClient.getInstance(context).login(phoneNumber.getText().toString(), password, new ApiClient.ResultInfoCallBack() {
                                        @Override
                                        public void onFinish(ResultInfo result) {
                                            dialog.dismiss();
                                            dealLoginOrRegisterResult(0, context,
                                                    result, account, password, listener);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // Unparseable result.data only prints the stack trace, so no login
                                // is attempted and no message is shown.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
