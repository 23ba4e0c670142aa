/*
 * Runs the real-name phone register screen: it wires the screen's controls to the caller's click
 * listener through LoginActivity operation tags, requests a verification code on demand, and
 * submits a registration combining phone, code, real name and ID number. realNameRegister applies
 * three checks in a fixed order: phone and code, then name and ID number, then the agreement. It
 * sends the request only when all three pass. The inherited sign and timeout values are read at
 * submit time and travel with the request.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

public class PhoneRealNameRegisterView extends BaseStackView {
    private EditText phoneNumber;
    private TextView getCode;
    private EditText code;
    private EditText realName;
    private EditText idNumber;
    private CheckBox acceptAgreement;
    /**
     * Stored so the register result can be handed to dealLoginOrRegisterResult with the same
     * listener the controls use.
     */
    private View.OnClickListener listener;

    public PhoneRealNameRegisterView(Activity context, View.OnClickListener listener) {
        super(context, "gowan_register_real_name_phone");
        this.listener = listener;
        initView(context, listener);
    }

    private void initView(Activity context, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_phone_number"));
        code = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_phone_code"));
        realName = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name"));
        idNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_id_number"));
        acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_acceptAgreement"));
        // The declared variable type must match the widget the layout holds. findViewById casts
        // its result to the assigned type, so the orientation picks the matching branch. Both
        // branches attach the same tag and listener.
        int orientation = context.getResources().getConfiguration().orientation;
        // 竖屏布局中该控件为TextView，横屏布局中为Button
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            TextView phoneLogin = contentView.findViewById(ResUtils.getResId(
                    context, "id", "gowan_register_real_name_phone_login"));
            phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            phoneLogin.setOnClickListener(listener);
        } else {
            Button phoneLogin = contentView.findViewById(ResUtils.getResId(
                    context, "id", "gowan_register_real_name_phone_login"));
            phoneLogin.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            phoneLogin.setOnClickListener(listener);
        }
        TextView help = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_help"));
        TextView agreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_agreement"));
        getCode = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_phone_get_code"));
        Button phoneRegisterBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_real_name_phone_register"));


        help.setTag(LoginActivity.OPERATE_HELP);
        help.setOnClickListener(listener);

        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);

        getCode.setTag(LoginActivity.OPERATE_GET_CODE);
        getCode.setOnClickListener(listener);

        phoneRegisterBtn.setTag(LoginActivity.OPERATE_PHONE_REAL_NAME_REGISTER);
        phoneRegisterBtn.setOnClickListener(listener);
    }

    /**
     * The nested checks run in order, and any failure skips the request. Only after all three pass
     * is the progress dialog shown; it is dismissed in the callback before the result is handed on
     * with 5.
     */
    public void realNameRegister(final Activity context) {
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(),
                code.getText().toString())) {
            if (realNameAndIdNumberValidation(context, realName.getText().toString(),
                    idNumber.getText().toString())) {
                if (acceptAgreementValidation(context, acceptAgreement)) {
                    final Dialog dialog = DialogHelper.showProgress(context, "账号注册中", false);
                    // The phone, the code and the inherited sign and timeout come before the real
                    // name and ID number in this call.
                    ApiClient.getInstance(context).registerRealName(phoneNumber.getText().toString(), code.getText().toString(), sign, timeout,
                            realName.getText().toString(), idNumber.getText().toString(),
                            new ApiClient.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo result) {
                            dialog.dismiss();
                            dealLoginOrRegisterResult(5, context, result, listener);
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike the phone login screen, no agreement tick is needed before requesting a code. The
     * numeric argument 2 matches the plain phone register screen.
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
}
