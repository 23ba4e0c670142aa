/*
 * Runs the plain phone register screen: it wires its links and buttons to the caller's click
 * listener through LoginActivity operation tags, requests a verification code for the typed
 * number, and registers an account from the phone number and code. phoneRegister checks phone and
 * code, then the agreement box, before sending the request with the inherited sign and timeout. It
 * then hands the outcome to dealLoginOrRegisterResult.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

public class PhoneRegisterView extends BaseStackView {
    private EditText phoneNumber;
    private TextView getCode;
    private EditText code;
    private CheckBox acceptAgreement;
    /**
     * Stored so the register result can be handed on with the same listener the controls were
     * wired with.
     */
    private View.OnClickListener listener;

    public PhoneRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "gowan_register_phone");
        this.listener = listener;
        initView(context, listener);
    }

    /**
     * Every view is looked up by resource name. If an id is absent from the inflated layout,
     * findViewById gives null and the setTag call on that view throws.
     */
    private void initView(Activity context, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_number"));
        code = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_code"));
        acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_acceptAgreement"));
        TextView phoneLogin = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_login"));
        TextView help = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_help"));
        TextView agreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_agreement"));
        TextView secret = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_secret"));
        getCode = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_get_code"));
        Button phoneRegisterBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_phone_register"));

        phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
        phoneLogin.setOnClickListener(listener);

        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);

        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);

        secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
        secret.setOnClickListener(listener);

        getCode.setTag(LoginActivity.OPERATE_GET_CODE);
        getCode.setOnClickListener(listener);

        phoneRegisterBtn.setTag(LoginActivity.OPERATE_PHONE_REGISTER);
        phoneRegisterBtn.setOnClickListener(listener);
    }

    /**
     * Sends a code only for a number that phoneValidation accepts. The dialog closes in the
     * callback before dealSendCode reports the result on the get-code control.
     */
    public void waitCode(Activity context) {
        if (phoneValidation(context, phoneNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context, "", false);
            ApiClientAccount.getInstance(context).sendCode(phoneNumber.getText().toString(), 2, new ApiClient.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo result) {
                    dialog.dismiss();
                    dealSendCode(context, result, getCode);
                }
            });
        }
    }

    /**
     * The agreement check runs only after phone and code pass validation. The request carries the
     * number, code, sign and timeout, and the result is passed on with 3.
     */
    public void phoneRegister(final Activity context) {
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
            if (acceptAgreementValidation(context, acceptAgreement)) {
                final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
                // Both inherited timeout values are logged, but only timeout is sent with the
                // request.
                FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
                ApiClient.getInstance(context).register(phoneNumber.getText().toString(), code.getText().toString(), sign, timeout,
                        new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        dialog.dismiss();
                        dealLoginOrRegisterResult(3, context, result, listener);
                    }
                });
            }
        }
    }
}
