/*
 * Runs the phone-number login screen: it prefills the last session's phone, wires every control to
 * the caller's click listener through LoginActivity operation tags, and decides which entries show
 * from init config, the channel and whether a session token exists. The listener then calls back
 * into waitCode, phoneLogin, tapLogin or quickRegister. Those last three pass through
 * acceptAgreementValidation. When the agreement box is unticked, it shows a consent dialog and,
 * after consent, ticks the box and repeats the original action. The static formatMessage builds
 * styled clickable text for display.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.distribute.IChannel;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.RegisterDialog;
import com.evlenor.platform.ui.dialog.XieyiAgreeDialog;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

public class PhoneLoginView extends BaseStackView {
    private EditText phoneNumber;
    private TextView getCode;
    private EditText code;
    private CheckBox acceptAgreement;
    Button phoneLoginBtn;
    /**
     * Held for the result handling after a login or register, which needs the same listener the
     * controls were wired with.
     */
    private View.OnClickListener listener;

    public PhoneLoginView(Activity context, View.OnClickListener listener) {
        super(context, "gowan_login_phone");
        this.listener = listener;
        initView(context, listener);
    }

    private void initView(Context context, View.OnClickListener listener) {
        phoneNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_number"));
        // 账号有手机登录过,直接填写到编辑框
        if (SessionManager.getInstance().getSession() != null && !TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
            phoneNumber.setText(SessionManager.getInstance().getSession().phone);
        }
        code = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_code"));
        acceptAgreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_acceptAgreement"));
        TextView phoneRegister = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_phone_register"));
        if (InitManager.getInstance().getInitResult() != null) {
            InitManager.getInstance().getInitResult().getPhoneLoginCfg();
        }
        getCode = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_get_code"));
        phoneLoginBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_game_login"));
        ImageView backBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_back_quicklogin"));
        Button accountLoginBtn = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_phone_account_login"));
        TextView agreement = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_account_agreement"));
        TextView secret = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_register_account_secret"));
        TextView quickLogin = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_quicklogin"));
        TextView tapLogin = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_login_taptap_login"));
        // 注册入口的目标页面由初始化配置决定
        if (InitManager.getInstance().getInitResult() != null && InitManager.getInstance().getInitResult().getRegUiCfg() == 1) {
            // A regUiCfg of 1 sends the register link to the real-name register screen. Any other
            // value, or a missing init result, sends it to the plain phone register screen.
            phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REAL_NAME_REGISTER);
        } else {
            phoneRegister.setTag(LoginActivity.OPERATE_JUMP_PHONE_REGISTER);
        }
        phoneRegister.setOnClickListener(listener);

        getCode.setTag(LoginActivity.OPERATE_GET_CODE);
        getCode.setOnClickListener(listener);

        phoneLoginBtn.setTag(LoginActivity.OPERATE_PHONE_LOGIN);
        phoneLoginBtn.setOnClickListener(listener);
        // The TapTap entry is optional in the layout. It is shown and wired only when SDKManager
        // returns a channel that reports TapTap support; otherwise it is hidden.
        if (tapLogin != null) {
            IChannel channel = SDKManager.getInstance().getCommonInterfaceImpl(context);
            if (channel != null && channel.supportTapLogin()) {
                tapLogin.setTag(LoginActivity.OPERATE_TAP_LOGIN);
                tapLogin.setOnClickListener(listener);
                tapLogin.setVisibility(View.VISIBLE);
            } else {
                tapLogin.setVisibility(View.GONE);
            }
        }
        // The back button leads to token login, so it is offered only when the current session
        // holds a non-empty stoken; otherwise it is hidden and left unwired.
        if (SessionManager.getInstance().getSession() != null
                && !TextUtils.isEmpty(SessionManager.getInstance().getSession().stoken)) {
            backBtn.setTag(LoginActivity.OPERATE_JUMP_TOKEN_LOGIN);
            backBtn.setOnClickListener(listener);
        } else {
            //隐藏返回按钮
            backBtn.setVisibility(View.GONE);
        }

        //跳转账号登录
        accountLoginBtn.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
        accountLoginBtn.setOnClickListener(listener);

        agreement.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_AGREEMENT);
        agreement.setOnClickListener(listener);

        secret.setTag(LoginActivity.OPERATE_DECLARE_REGISTER_SECRET);
        secret.setOnClickListener(listener);
        // The quick-try entry is hidden but still tagged and wired, so making it visible is enough
        // to enable it.
        quickLogin.setVisibility(View.GONE);
        quickLogin.setTag(LoginActivity.OPERATE_QUICK_TRY_GAME);
        quickLogin.setOnClickListener(listener);
    }

    /**
     * Unlike phoneLogin, this path opens no consent dialog. An unticked box just shows a toast
     * asking the user to tick the service agreement and privacy policy, and no code is requested.
     */
    public void waitCode(Activity context) {

        if (acceptAgreement.isChecked()) {
            if (phoneValidation(context, phoneNumber.getText().toString())) {
                final Dialog dialog = DialogHelper.showProgress(context, "", false);
                // 1 is the numeric argument this screen passes to sendCode; the register screens
                // pass 2 and the forgot-password screen 7.
                ApiClientAccount.getInstance(context).sendCode(phoneNumber.getText().toString(), 1, new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        dialog.dismiss();
                        dealSendCode(context, result, getCode);
                    }
                });
            }
        } else {
            ToastUtil.getToastUtil().showToast("需勾选<游戏网络服务协议><隐私政策>");
        }
    }

    /**
     * Returns true when the box is ticked. Otherwise it opens the consent dialog and returns
     * false, so the caller stops. On confirm it ticks the box and reruns the action chosen by
     * type: 1 runs quickRegister, 2 runs tapLogin, and any other value runs phoneLogin. Because
     * the box is now ticked, the rerun passes this check. For example, an unticked phoneLogin
     * followed by confirm calls phoneLogin again, which revalidates phone and code and then logs
     * in.
     */
    protected boolean acceptAgreementValidation(final Activity context, CheckBox box,
                                                int type) {
        if (!box.isChecked()) {
            XieyiAgreeDialog xieyiAgreeDialog = new XieyiAgreeDialog(context, false, true);
            xieyiAgreeDialog.show();
            xieyiAgreeDialog.setOnConfirmListener(new XieyiAgreeDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    // The field is ticked rather than the box parameter. Every call in this class
                    // passes acceptAgreement, so both are the same view.
                    acceptAgreement.setChecked(true);
                    if (type == 1) {
                        quickRegister(context);
                    } else if (type == 2) {
                        tapLogin(context);
                    } else {
                        phoneLogin(context);
                    }
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wraps str in a SpannableString whose characters from start up to start plus addNum get a
     * ClickableSpan drawn in a fixed link color with the shadow cleared. The end is clamped to the
     * text length. For example, with "abcdef", start 4 and addNum 5, endIndex is 9, clamped to 6,
     * so "ef" is styled.
     */
    public static SpannableString formatMessage(Context context, String str, int start, int addNum) {

        // 文本为空或起始位置超出文本长度时，返回原文显示
        if (TextUtils.isEmpty(str) || start >= str.length()){
            return new SpannableString(str);
        }
        // 1利用传入的str创建一个SpannableString对象，即把资源上的东西转移到SpannableString上
        SpannableString ss = new SpannableString(str);
        // 2获取到所需要改变的文本在 整段文本中的位置索引值
        int startIndex = start;
        int endIndex = startIndex + addNum;
        if (endIndex > str.length()){
            endIndex = str.length();
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the
        // span.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //文本颜色
                ds.setColor(0xFF2196F3);
                //去掉阴影
                ds.clearShadowLayer();
            }
        },startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Phone and code are checked before the agreement, so an invalid number or code never opens
     * the consent dialog. The code, the inherited sign and timeout go to login with the number,
     * and the result is handed on with 2.
     */
    public void phoneLogin(final Activity context) {
        if (phoneAndCodeValidation(context, phoneNumber.getText().toString(), code.getText().toString())) {
            if (acceptAgreementValidation(context, acceptAgreement, 0)) {
                final Dialog dialog = DialogHelper.showProgress(context, "账号登录中", false);
                FLoggerUtil.d("timeout:" + timeout + " timeout_new:" + timeout2);
                ApiClient.getInstance(context).login(phoneNumber.getText().toString(), code.getText().toString(), sign, timeout, new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        dialog.dismiss();
                        dealLoginOrRegisterResult(2, context, result, listener);
                    }
                });
            }
        }
    }

    /**
     * Checks consent first, then fetches the channel again and re-tests TapTap support rather than
     * relying on the visibility set in initView. A channel without support gets a toast saying
     * TapTap login is not supported.
     */
    public void tapLogin(final Activity context) {

        if (acceptAgreementValidation(context, acceptAgreement, 2)) {
            IChannel channel = SDKManager.getInstance().getCommonInterfaceImpl(context);
            if (channel != null && channel.supportTapLogin()) {
                channel.tapLogin(context);
            } else {
                ToastUtil.getToastUtil().showToast("当前渠道不支持TapTap登录");
            }
        }

    }

    /**
     * Collects a user name and password from RegisterDialog, then registers them. The same
     * credentials are passed on with a successful result.
     */
    public void quickRegister(final Activity context) {
        if (acceptAgreementValidation(context, acceptAgreement, 1)) {
            RegisterDialog registerDialog = new RegisterDialog(context, false, true, "", "");
            registerDialog.show();
            registerDialog.setOnConfirmListener(new RegisterDialog.TipsActionListener() {
                @Override
                public void onConfirm(String userName, String password) {
                    ApiClient.getInstance(context).register(userName, password,
                            new ApiClient.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo result) {
                            // Only a zero result code is passed to dealLoginOrRegisterResult; a
                            // failure shows its message. No progress dialog is shown for this request.
                            if (result.code == 0) {
                                dealLoginOrRegisterResult(1, context,
                                        result, userName, password, listener);
                            } else {
                                ToastUtil.getToastUtil().showToast(result.msg);
                            }
                        }
                    });
                }
            });
        }
    }
}
