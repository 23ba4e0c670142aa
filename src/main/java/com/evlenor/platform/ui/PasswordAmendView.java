/*
 * A password-change screen with two tabs: one sets a new password using an SMS code sent to the
 * session's phone, and the other uses the old password. Both tabs submit through
 * apiUpdatePassword, using the mode that the pressed button set. Each tab's content sits in a
 * ViewStub that is inflated the first time it is shown and after that is only switched between
 * visible and gone. The session decides which phone panel appears and fills the old-password
 * field, and a successful update writes the new password back into the session. A main-looper
 * handler and a CountDownTimer drive the get-code button label, and both are stopped when the view
 * detaches.
 */
package com.evlenor.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.Constants;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONObject;

public class PasswordAmendView extends BaseAccountView implements View.OnClickListener {
    /**
     * Text colour for the selected tab label, read from a named colour resource in init; an
     * unselected label is set to black.
     */
    int color = 0;
    public AccountActivity mAccountActivity;
    TextView checkPhoneView;
    TextView checkUserPwdView;
    private EditText et_newPassword;
    private EditText et_oldPassword;
    private EditText et_username;
    private LinearLayout ll_phone;
    private LinearLayout ll_phone_nodata;
    View userPwdView;
    /**
     * Blocks a second submit while a request is in flight. It is set just before apiUpdatePassword
     * and cleared first thing in that method's callback, whatever the result.
     */
    private boolean isUpdatePwdSending;
    /**
     * new_password, old_password, code, code_sign and code_timeout are the last values read from
     * the inputs or from the send-code reply, and all are passed together to updatePassword.
     * code_sign keeps the value from the last successful code request until another one replaces
     * it.
     */
    private String new_password = "";
    private String old_password = "";
    private String code = "";
    private String code_sign = "";
    private String code_timeout = "";
    private Button btnPhoneUpdatePwd;
    private Button btnUserUpdate;
    private Button btnGetCode;
    private EditText et_code;
    private EditText et_code_newpwd;
    private boolean isSendCode;
    private CountDownTimer countDownTimer;
    /**
     * Set by UpdateClick just before a submit. It is read by apiUpdatePassword for the request and
     * again in its callback to choose the success dialog.
     */
    private int mode;
    /**
     * Bound to the main looper so that messages posted from network callbacks update widgets on
     * the UI thread. A MSG_CODE_COUNTDOWN message carries an int: -1 restores the retry label, and
     * any other value is shown as seconds. A MSG_SEND_CODE_ERR message carries the server's
     * message string, which is shown as a toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == Constants.MSG_CODE_COUNTDOWN) {
                if (btnGetCode != null) {
                    // The obj is unboxed from an Integer; the -1 case is posted by the success
                    // path of apiUpdatePassword.
                    int time = (int) msg.obj;
                    if (time == -1) {
                        btnGetCode.setText("重新获取");
                    } else {
                        btnGetCode.setText(time + "秒");
                    }
                }
            } else if (msg.what == Constants.MSG_SEND_CODE_ERR) {
                String message = (String) msg.obj;
                ToastUtil.getToastUtil().showToast(message);
            }

        }
    };

    /**
     * The three framework constructors leave mAccountActivity null. Only the two-argument
     * (context, activity) constructor sets it, and the bind-phone button relies on it.
     */
    public PasswordAmendView(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordAmendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public PasswordAmendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public PasswordAmendView(Context context, AccountActivity accountActivity) {
        super(context);
        this.mAccountActivity = accountActivity;
        init(context, accountActivity);
    }

    /**
     * Resolves the layout, ids and colour by name with getIdentifier in the host package, so the
     * resources must exist under exactly these names. The layout is inflated into this view
     * itself. The phone tab starts selected.
     */
    private void init(Context context, AccountActivity accountActivity) {
        this.color = getContext().getResources().getColor(getResources().getIdentifier("gowan_gonelue_nav", "color", getContext().getPackageName()));
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("gowan_password_amend", "layout", getContext().getPackageName()), this);
        checkPhoneView = findViewById(getResources().getIdentifier("gowan_check_phone", "id", getContext().getPackageName()));
        checkUserPwdView = findViewById(getResources().getIdentifier("gowan_check_userpwd", "id", getContext().getPackageName()));
        checkPhoneView.setTextColor(color);
        initPhoneView();
        checkPhoneView.setOnClickListener(this);
        checkUserPwdView.setOnClickListener(this);
        // The refresh hook puts the view back on the phone tab: it highlights the phone label,
        // turns the other label black and runs initPhoneView again, so the session phone is read
        // afresh.
        setOnRefreshView(new OnRefreshView() {
            public void onRefreshView() {
                checkPhoneView.setTextColor(color);
                checkUserPwdView.setTextColor(Color.BLACK);
                initPhoneView();
                LoggerUtil.d("PasswordAmendView.refreshBindView");
            }
        });
    }

    /**
     * Hides both phone panels first so that only the one matching the current session phone is
     * left visible. A null or empty phone chooses the no-data panel, which offers binding a phone.
     */
    private void initPhoneView() {
        if (ll_phone_nodata != null) {
            ll_phone_nodata.setVisibility(GONE);
        }
        if (ll_phone != null) {
            ll_phone.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
            initPhoneDataView();
        } else {
            initPhoneNoDataView();
        }
    }

    private void initPhoneDataView() {
        // A null ll_phone means the stub has not been inflated yet. A ViewStub removes itself from
        // the layout once inflated, so the lookup must run only once and the widget references
        // found here are reused on later calls.
        if (ll_phone == null) {
            ViewStub viewStub = findViewById(getResources().getIdentifier("viewstub_phone_data", "id", getContext().getPackageName()));
            viewStub.inflate();
            btnPhoneUpdatePwd = findViewById(getResources().getIdentifier("gowan_phone_update_pwd", "id", getContext().getPackageName()));
            btnGetCode = findViewById(getResources().getIdentifier("gowan_get_code", "id", getContext().getPackageName()));
            TextView tv_mobile = findViewById(getResources().getIdentifier("gowan_tv_mobile", "id", getContext().getPackageName()));
            et_code = findViewById(getResources().getIdentifier("gowan_et_code", "id", getContext().getPackageName()));
            et_code_newpwd = findViewById(getResources().getIdentifier("gowan_et_newpwd", "id", getContext().getPackageName()));
            ll_phone = findViewById(getResources().getIdentifier("gowan_ll_phone", "id", getContext().getPackageName()));
            // The phone number is written only when the stub is first inflated; later calls only
            // make the panel visible again.
            tv_mobile.setText(SessionManager.getInstance().getSession().phone);
            // Both buttons get their own UpdateClick instance, and UpdateClick tells them apart by
            // comparing the clicked view.
            btnGetCode.setOnClickListener(new UpdateClick());
            btnPhoneUpdatePwd.setOnClickListener(new UpdateClick());
        }
        ll_phone.setVisibility(VISIBLE);
    }


    private void initPhoneNoDataView() {
        if (ll_phone_nodata == null) {
            ViewStub viewStub = findViewById(getResources().getIdentifier("viewstub_phone_nodata", "id", getContext().getPackageName()));
            viewStub.inflate();
            ll_phone_nodata = findViewById(getResources().getIdentifier("gowan_ll_phone_nodata", "id", getContext().getPackageName()));
            Button go_bind_phone = findViewById(getResources().getIdentifier("gowan_go_bind_phone", "id", getContext().getPackageName()));
            go_bind_phone.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Needs mAccountActivity, which only the two-argument (context, activity) constructor sets.
                    mAccountActivity.pushView2Stack(new BindPhoneView(getContext(), mAccountActivity));
                }
            });
        }
        ll_phone_nodata.setVisibility(VISIBLE);
    }

    /**
     * Inflates the old-password panel once. If the session password is non-null, login types 2 and
     * 0 get a placeholder text in the field and the session password is set to ""; other types
     * show the stored password. The field is disabled in both cases. The username is shown only as
     * a hint, in a disabled field.
     */
    private void initUserPwdDataView() {
        if (userPwdView == null) {
            ViewStub viewStub = findViewById(getResources().getIdentifier("viewstub_pwd_data", "id", getContext().getPackageName()));
            viewStub.inflate();
            et_username = findViewById(getResources().getIdentifier("gowan_et_username", "id", getContext().getPackageName()));
            userPwdView = findViewById(getResources().getIdentifier("gowan_ll_userpwd", "id", getContext().getPackageName()));
            btnUserUpdate = findViewById(getResources().getIdentifier("gowan_user_update_pwd", "id", getContext().getPackageName()));
            et_newPassword = findViewById(getResources().getIdentifier("gowan_et_newPassword", "id", getContext().getPackageName()));
            et_oldPassword = findViewById(getResources().getIdentifier("gowan_et_oldPassword", "id", getContext().getPackageName()));
            btnUserUpdate.setOnClickListener(new UpdateClick());
            if (SessionManager.getInstance().getSession().password != null) {
                if (SessionManager.getInstance().getSession().loginType == 2
                        || SessionManager.getInstance().getSession().loginType == 0) {
                    et_oldPassword.setText("手机号登录不展示密码");
                    SessionManager.getInstance().getSession().password = "";

                } else {
                    et_oldPassword.setText(SessionManager.getInstance().getSession().password);
                }
                et_oldPassword.setEnabled(false);
            }
            et_username.setHint(SessionManager.getInstance().getSession().userName);
            et_username.setEnabled(false);
        }
        userPwdView.setVisibility(VISIBLE);
    }

    /**
     * Tab switch: both labels go black and every panel inflated so far is hidden, then only the
     * tapped tab is highlighted and its panel is inflated or shown.
     */
    public void onClick(View v) {
        checkPhoneView.setTextColor(Color.BLACK);
        checkUserPwdView.setTextColor(Color.BLACK);
        if (ll_phone != null) {
            ll_phone.setVisibility(GONE);
        }
        if (ll_phone_nodata != null) {
            ll_phone_nodata.setVisibility(GONE);
        }
        if (userPwdView != null) {
            userPwdView.setVisibility(GONE);
        }
        if (v == checkPhoneView) {
            checkPhoneView.setTextColor(color);
            initPhoneView();
        } else if (v == checkUserPwdView) {
            checkUserPwdView.setTextColor(color);
            initUserPwdDataView();
        }
    }

    /**
     * Each tick keeps the button unclickable and shows whole seconds left, using integer division;
     * for example, 59500 ms left shows "59秒". onFinish clears isSendCode so another code can be
     * requested, restores the retry label and makes the button clickable again.
     */
    private void countDownTimer(final Activity activity, final Button codeTxt) {
        countDownTimer = new CountDownTimer(Constants.COUNTDOWN_MILLIS_IN_FUTURE, Constants.COUNTDOWN_COUNT_DOWN_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                if (codeTxt != null) {
                    codeTxt.setClickable(false);
                    codeTxt.setText(String.valueOf(millisUntilFinished / 1000) + "秒");
                }
            }

            public void onFinish() {
                if (codeTxt != null) {
                    isSendCode = false;
                    codeTxt.setText("重新获取");
                    codeTxt.setClickable(true);
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }.start();
    }

    /**
     * Shows a progress dialog and calls updatePassword with the current mode and stored fields. A
     * null result shows a generic error, and a non-zero code shows the server message. On success,
     * the new password is stored in the session's password and newPassword, the inputs are
     * cleared, and a dialog is shown that depends on the mode.
     */
    private void apiUpdatePassword() {
        loadDialog = DialogHelper.showProgress(getContext(), "", false);
        loadDialog.show();
        ApiClientAccount.getInstance(getContext()).updatePassword(mode, new_password, old_password, code, code_sign, code_timeout, new ApiClient.ResultInfoCallBack() {
            public void onFinish(ResultInfo info) {
                // Cleared before any branch so that a failed request can be submitted again.
                isUpdatePwdSending = false;
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (info == null) {
                    showUpdatePwdErr();
                } else if (info.code != 0) {
                    showUpdatePwdErr(info.msg);
                } else {
                    // Re-enables code requests and posts -1 so the get-code button shows the retry
                    // label. The running CountDownTimer is left as it is.
                    isSendCode = false;
                    Message msg = new Message();
                    msg.what = Constants.MSG_CODE_COUNTDOWN;
                    msg.obj = -1;
                    handler.sendMessage(msg);
                    SessionManager.getInstance().getSession().password = new_password;
                    SessionManager.getInstance().getSession().newPassword = new_password;
                    new_password = "";
                    old_password = "";
                    if (et_newPassword != null) {
                        et_newPassword.setText("");
                    }
                    if (et_oldPassword != null) {
                        // The old-password field now shows the new password just written to the
                        // session.
                        et_oldPassword.setText(SessionManager.getInstance().getSession().password);
                    }
                    if (et_code != null) {
                        et_code.setText("");
                    }
                    if (et_code_newpwd != null) {
                        et_code_newpwd.setText("");
                    }
                    if (mode == Constants.MODE_EMAIL) {
                        showEmailDialogOk();
                    } else {
                        // In any mode other than MODE_EMAIL, closing the success dialog pops this
                        // view through accountActivity, not mAccountActivity.
                        showUpdatePwdOk(new HintDialogCallback() {
                            public void dismiss() {
                                if (accountActivity != null) {
                                    accountActivity.popViewFromStack();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Drops pending handler messages and cancels the countdown so that nothing updates widgets
     * after the view leaves the window. Each step swallows any Throwable so that detaching always
     * finishes.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable e) {
        }
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * One click handler for all three action buttons; it dispatches by comparing the clicked view
     * with btnUserUpdate, btnPhoneUpdatePwd and btnGetCode.
     */
    class UpdateClick implements OnClickListener {

        public void onClick(View view) {
            // Old-password checks run in this order: old password not empty, no space in either
            // password, new password not empty, new password differs from the session password,
            // and new password at least 6 characters. For example, "abc 12" fails on the space
            // before its length is checked.
            if (view == btnUserUpdate) {
                mode = Constants.MODE_OLD_PWD;
                new_password = et_newPassword.getText().toString();
                old_password = et_oldPassword.getText().toString();
                if (TextUtils.isEmpty(old_password)) {
                    ToastUtil.getToastUtil().showToast("旧密码不能为空");
                } else if (old_password.contains(" ")
                        || new_password.contains(" ")) {
                    ToastUtil.getToastUtil().showToast("密码不能有空格");

                } else if (TextUtils.isEmpty(new_password)) {
                    ToastUtil.getToastUtil().showToast("新密码不能为空");
                } else if (new_password.equals(SessionManager.getInstance().getSession().password)) {
                    ToastUtil.getToastUtil().showToast("新密码与旧密码不能一致");
                } else if (new_password.length() < 6) {
                    showPasswordLengthShort();
                } else {
                    if (isUpdatePwdSending) {
                        return;
                    }
                    isUpdatePwdSending = true;
                    apiUpdatePassword();
                }
            } else if (view == btnPhoneUpdatePwd) {
                // Phone-code checks run in this order: code not empty, new password at least 6
                // characters, a signature from a successful send-code, and new password differs
                // from the session password. For example, "12345" gets the length toast even if no
                // code was ever requested.
                mode = Constants.MODE_PHONE_CODE;
                code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.getToastUtil().showToast("验证码不能为空");
                } else {
                    new_password = et_code_newpwd.getText().toString();
                    if (new_password.length() < 6) {
                        showPasswordLengthShort();
                    } else if (TextUtils.isEmpty(code_sign)) {
                        ToastUtil.getToastUtil().showToast("请获取验证码");
                    } else if (new_password.equals(SessionManager.getInstance().getSession().password)) {
                        ToastUtil.getToastUtil().showToast("新密码与旧密码不能一致");
                    } else {
                        if (isUpdatePwdSending) {
                            return;
                        }
                        isUpdatePwdSending = true;
                        apiUpdatePassword();
                    }
                }
            } else if (btnGetCode == view) {
                // isSendCode stays true from the request until the send fails, the countdown
                // ends or a password update succeeds.
                if (isSendCode) {
                    return;
                }
                isSendCode = true;
                loadDialog = DialogHelper.showProgress(getContext(), "", false);
                loadDialog.show();
                // Requests a code for the session phone with the POS_AMEND_PWD purpose; the
                // progress dialog stays up until the callback runs.
                ApiClientAccount.getInstance(getContext()).sendCode(SessionManager.getInstance().getSession().phone, Constants.POS_AMEND_PWD, new ApiClient.ResultInfoCallBack() {
                    public void onFinish(ResultInfo info) {
                        try {
                            if (loadDialog != null) {
                                loadDialog.dismiss();
                            }
                            // If info is null, this dereference throws, and the catch below also
                            // sets isSendCode back to false.
                            if (info.code != 0) {
                                isSendCode = false;
                                Message msg = new Message();
                                msg.what = Constants.MSG_SEND_CODE_ERR;
                                msg.obj = info.msg;
                                handler.sendMessage(msg);
                            } else {
                                JSONObject jsonData = new JSONObject(
                                        info.data);
                                // The signature is kept in code_sign and the reply's timeout in
                                // code_timeout; phone-mode submission refuses to proceed without
                                // the signature. A parse or response exception is
                                // printed and allows another request.
                                code_sign = jsonData
                                        .getString("signature");
                                code_timeout = jsonData.optString("timeout");
                                ToastUtil.getToastUtil().showToast(info.msg);
                                // Starts the countdown on the get-code button; isSendCode stays
                                // true until onFinish runs.
                                countDownTimer(accountActivity, btnGetCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isSendCode = false;
                        }

                    }

                });
            }
        }
    }
}
