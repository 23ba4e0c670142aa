/*
 * Shows one phone screen that switches between a bind mode and an unbind mode, chosen by whether
 * the session already holds a phone number. A get-code tap checks the number and asks the server
 * for an SMS code. For unbinding it first asks for confirmation in a dialog. The signature the
 * server returns is kept in codeSign and sent with the phone and code when the user submits.
 * Results arrive through ApiClient callbacks, which close the shared loadDialog, update the
 * session, show a result dialog and flip the screen to the other mode. A main-looper handler and a
 * CountDownTimer set the get-code button labels, and both are stopped when the view is detached.
 */
package com.evlenor.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.Constants;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.BaseHintDialog;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneView extends BaseAccountView implements View.OnClickListener {
    /**
     * Submit button; its label and which request it sends follow isBindPhone.
     */
    private Button bindView;
    private Button btnGetCode;
    private Button btnGetCodeUnbind;
    private EditText etPhoneNumber;
    private EditText etCode;
    private TextView hintView;
    int color = 0;
    /**
     * Code text read on submit, kept alongside phoneNumber for the async request.
     */
    String code;

    /**
     * Holds only the latest timer, so onDetachedFromWindow can cancel the one still running.
     */
    private CountDownTimer countDownTimer;
    private boolean isBindPhone;//当前视图是否是绑定视图
    private boolean isRefreshBindView;
    /**
     * Set before a bind or unbind request is sent; dealApiResult clears it only when a non-null
     * result arrives.
     */
    private boolean isSendBindPhoneing;//是否正在提交绑定或解绑请求
    /**
     * Guards sendBindPhone against a second request; cleared in the sendSMS callback's finally
     * block and whenever either mode is set up again.
     */
    private boolean isSendCode;//是否正在发送绑定手机的验证码

    //校验码，由服务端返回，绑定和解绑时需要携带
    private String codeSign;

    //加载框
    Dialog loadDialog;

    /**
     * Captured at submit so that dealApiResult can write the submitted number into the session
     * after the async call returns.
     */
    String phoneNumber;
    /**
     * Kept in a field so both confirm-dialog listeners in sendBindPhone can dismiss it.
     */
    BaseHintDialog hintDialog;

    /**
     * Bound to the main looper, so messages sent from network callbacks on any thread update the
     * buttons on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Countdown messages carry the seconds left as an Integer in obj, e.g. 30 gives "30秒".
            // The value -1 marks the end and sets the "retry" label instead; the message type
            // picks the bind or unbind button.
            if (msg.what == Constants.MSG_CODE_COUNTDOWN || msg.what == Constants.MSG_UNBIND_CODE_COUNTDOWN) {
                int time = (int) msg.obj;
                if (time == -1){
                    if (msg.what == Constants.MSG_CODE_COUNTDOWN) {
                        btnGetCode.setText("重新获取");
                    }else {
                        btnGetCodeUnbind.setText("重新获取");
                    }
                    return;
                }
                if (msg.what == Constants.MSG_CODE_COUNTDOWN) {
                    btnGetCode.setText(time + "秒");
                } else {
                    btnGetCodeUnbind.setText(time + "秒");
                }
            } else if (msg.what == Constants.MSG_SEND_CODE_ERR) {
                String message = (String) msg.obj;
                ToastUtil.getToastUtil().showToast(message);
            } else if (msg.what == Constants.MSG_REFRESH_CODE_BTN) {
                if ((int) msg.obj == Constants.FLAG_BIND) {
                    btnGetCode.setText("获取验证码");
                } else {
                    btnGetCodeUnbind.setText("获取验证码");

                }
            }
        }
    };

    private AccountActivity accountActivity;

    /**
     * Each constructor calls init. Only the AccountActivity one sets accountActivity, so the other
     * two leave title changes and navigation skipped.
     */
    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BindPhoneView(Context context, AccountActivity activity) {
        super(context);
        this.accountActivity = activity;
        init(context);
    }

    /**
     * Views are looked up by resource name through getIdentifier. refreshBindStatus must run last,
     * because the mode setup writes to all of these views.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("gowan_bound_phone", "layout",
                getContext().getPackageName()), this);
        bindView = findViewById(getResources()
                .getIdentifier("gowan_btn_bind", "id", getContext().getPackageName()));
        btnGetCode = findViewById(getResources()
                .getIdentifier("gowan_get_code", "id", getContext().getPackageName()));
        btnGetCodeUnbind = findViewById(getResources()
                .getIdentifier("gowan_get_code_unbind", "id", getContext().getPackageName()));
        etPhoneNumber = findViewById(getResources()
                .getIdentifier("gowan_phone_number", "id", getContext().getPackageName()));
        etCode = findViewById(getResources()
                .getIdentifier("gowan_et_code", "id", getContext().getPackageName()));
        hintView = findViewById(getResources()
                .getIdentifier("gowan_hint", "id", getContext().getPackageName()));

        bindView.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnGetCodeUnbind.setOnClickListener(this);

        refreshBindStatus();
    }

    /**
     * A null or empty session phone gives the bind mode; any other value gives the unbind mode.
     * getSession() must not be null here.
     */
    public void refreshBindStatus(){
        if (TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)){
            refreshBindView(true);
        }else {
            refreshBindView(false);
        }

    }

    /**
     * 刷新绑定解绑视图展示
     *
     * @param isBind 当前是绑定还是解绑视图
     */
    private void refreshBindView(boolean isBind) {
        if (isBind) {
            initBindView();
        } else {
            initUnBindView();
        }
    }


    /**
     * 展示绑定手机视图
     */
    private void initBindView() {
        // Clearing isSendCode lets the user request a code again right after the mode changes.
        isSendCode = false;
        isBindPhone = true;
        hintView.setText("绑定手机可提升账户安全等级\n请按提示输入进行验证绑定");
        bindView.setText("绑定手机");

        if (accountActivity != null) {
            accountActivity.setTitle("绑定手机");
        }
        // Bind mode starts with empty inputs and lets the user type a number.
        etCode.setText("");
        etPhoneNumber.setText("");
        etPhoneNumber.setEnabled(true);
        btnGetCode.setText("获取验证码");
        btnGetCode.setVisibility(View.VISIBLE);
        btnGetCodeUnbind.setVisibility(View.GONE);

    }

    /**
     * 展示手机解绑视图
     */
    private void initUnBindView() {
        isSendCode = false;
        LoggerUtil.d("初始化解绑视图");
        isBindPhone = false;
        hintView.setText("您的账号已绑定手机\n解除绑定会降低账户的安全等级");
        bindView.setText("解除绑定");
        if (accountActivity != null) {
            accountActivity.setTitle("解除绑定");
        }
        etCode.setText("");
        // Unbind mode fills in the bound number and locks the field, so the code and the unbind
        // request both use the session's number.
        etPhoneNumber.setText(SessionManager.getInstance().getSession().phone);
        etPhoneNumber.setEnabled(false);
        btnGetCodeUnbind.setText("获取验证码");
        // Only one get-code button is visible at a time; sendSMS starts the countdown on the
        // button that matches the flag.
        btnGetCode.setVisibility(View.GONE);
        btnGetCodeUnbind.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity against the three stored buttons.
        if (v == bindView) {
            phoneNumber = etPhoneNumber.getText().toString();
            code = etCode.getText().toString();
            // Checks run in order: empty phone, bad format, then empty code. The first failure
            // shows a toast and returns before any network call.
            if (phoneNumber.isEmpty()) {
                ToastUtil.getToastUtil().showToast("手机号码不能为空");
                return;
            }
            if (!checkPhoneNumber(phoneNumber)) {
                ToastUtil.getToastUtil().showToast("手机号码不正确");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.getToastUtil().showToast("验证码不能为空");
                return;
            }
            isSendBindPhoneing = true;
            // codeSign is still null if no code was requested earlier in this view, and it is
            // passed on as it is.
            if (isBindPhone) {
                // loadDialog is replaced on every request; dealApiResult closes whichever dialog
                // is current.
                loadDialog = DialogHelper.showProgress(getContext(), "", false);
                loadDialog.show();
                ApiClientAccount.getInstance(getContext()).bindPhone(phoneNumber, code, codeSign, new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        dealApiResult(result);
                    }
                });
            } else {
                loadDialog = DialogHelper.showProgress(getContext(), "", false);
                loadDialog.show();
                ApiClientAccount.getInstance(getContext()).unbindPhone(phoneNumber, code, codeSign, new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        dealApiResult(result);
                    }
                });
            }
        } else if (v == btnGetCode) {
            sendBindPhone(Constants.FLAG_BIND);
        } else if (v == btnGetCodeUnbind) {
            sendBindPhone(Constants.FLAG_UNBIND);
        }
    }

    /**
     * Handles the bind or unbind response: closes the progress dialog, hides the keyboard, then
     * branches on a null result, an error code, or success.
     */
    private void dealApiResult(ResultInfo result) {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }

        try {
            // Failures to reach the input method service are caught and printed, so they cannot
            // stop the result from being handled.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result shows the generic error dialog for the current mode.
        if (result == null) {
            if (isBindPhone) {
                showBindPhoneErr();
            } else {
                showUnBindPhoneErr();
            }
        } else {
            // A non-zero code shows the server's message and leaves the screen in its current
            // mode.
            if (result.code != 0) {
                ToastUtil.getToastUtil().showToast(result.msg);
            } else {
                if (isBindPhone) {
                    //绑定手机回调
                    if (SessionManager.getInstance().getSession() != null) {
                        // Storing the number lets the later refreshBindView call and
                        // refreshBindStatus see the account as bound.
                        SessionManager.getInstance().getSession().phone = phoneNumber;
                    }
                    showBindPhoneOk(new HintDialogCallback() {
                        @Override
                        public void dismiss() {
                            if (accountActivity != null) {
                                accountActivity.popViewFromStack();
                            }
                        }
                    });
                } else {
                    //解绑手机回调
                    SessionManager.getInstance().getSession().phone = "";
                    // Removes the phone stored in the user file on the device as well as in the
                    // session.
                    UserFileUtil.getInstance(accountActivity).deleteUserPhone(accountActivity);
                    try {
                        // Missing keys give "" through optString; missing data or data that
                        // cannot be parsed shows the server's message instead.
                        JSONObject jsonObject = new JSONObject(result.data);
                        // The success data carries user_name and password, which are shown to the
                        // user in the unbind result dialog.
                        String user_name = jsonObject.optString("user_name");
                        String password = jsonObject.optString("password");
                        showUnBindPhoneOk(user_name,password,new HintDialogCallback() {
                            @Override
                            public void dismiss() {
                                if (accountActivity != null) {
                                    accountActivity.popViewFromStack();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.getToastUtil().showToast(result.msg);
                    }
                }
                // Flips the mode, e.g. after a bind succeeds the unbind view appears prefilled
                // with the number just stored in the session.
                isRefreshBindView = true;
                refreshBindView(!isBindPhone);
            }
            // Reached for any non-null result, whether it succeeded or failed.
            isSendBindPhoneing = false;
        }
    }

    /**
     * 发送验证码
     *
     * @param flag 发送验证码视图flag，1：当前是绑定视图，2，当前是解绑视图
     */
    private void sendBindPhone(final int flag) {
        LoggerUtil.d("点击发送验证码 " + flag);
        // While a code request is still in flight, further taps are ignored.
        if (isSendCode) {
            return;
        }
        // In unbind mode this reads the locked field, which holds the session's number.
        final String phoneNumber = etPhoneNumber.getText().toString();
        if (!checkPhoneNumber(phoneNumber)) {
            ToastUtil.getToastUtil().showToast("手机号码不正确");
            return;
        }
        if (flag == Constants.FLAG_UNBIND){
            // Unbinding needs confirmation first. The first listener sends the SMS; the second
            // pops this view and opens the password-change view.
            hintDialog = showUnBindPhoneHint(SessionManager.getInstance().getSession().userName, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                    sendSMS(flag, phoneNumber);
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintDialog.dismiss();
                    if (accountActivity != null) {
                        accountActivity.popViewFromStack();
                        //进入修改密码视图
                        accountActivity.gotoUpdatePWD();
                    }
                }
            });
        }else {
            sendSMS(flag,phoneNumber);
        }


    }

    /**
     * Maps FLAG_BIND to POS_BIND_PHONE and any other flag to POS_UNBIND_PHONE, then sends the code
     * request.
     */
    private void sendSMS(int flag,String phoneNumber){
        isSendCode = true;
        loadDialog = DialogHelper.showProgress(getContext(), "", false);
        loadDialog.show();
        int pos = flag == Constants.FLAG_BIND ? Constants.POS_BIND_PHONE : Constants.POS_UNBIND_PHONE;
        ApiClientAccount.getInstance(getContext()).sendCode(phoneNumber, pos,
                new ApiClient.ResultInfoCallBack() {
                    @Override
                    public void onFinish(ResultInfo result) {
                        try {
                            if (loadDialog != null) {
                                loadDialog.dismiss();
                            }
                            // A null result or a missing "signature" key throws, which is caught
                            // below; codeSign keeps its old value and no countdown starts.
                            if (result.code == 0) {
                                JSONObject jsonData = new JSONObject(result.data);
                                // The signature is kept for the later bind or unbind submit in
                                // onClick.
                                codeSign = jsonData.getString("signature");
                                ToastUtil.getToastUtil().showToast(result.msg);
                                // The countdown runs on the button matching the flag that started
                                // the request.
                                if (flag == Constants.FLAG_BIND) {
                                    countDownTimer(accountActivity, btnGetCode);
                                } else {
                                    countDownTimer(accountActivity, btnGetCodeUnbind);
                                }
                            } else {
                                // The server's error text goes through the handler so the toast is
                                // shown from the main looper.
                                Message msg = new Message();
                                msg.what = Constants.MSG_SEND_CODE_ERR;
                                msg.obj = result.msg;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every outcome, including caught exceptions, so the get-code
                            // button never stays blocked.
                            isSendCode = false;
                        }
                    }
                });
    }

    /**
     * 验证手机号码合法性
     */
    private boolean checkPhoneNumber(String phone) {
        // Returns false for null or empty input, otherwise defers to Utils.phoneValidation.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        if (!Utils.phoneValidation(phone)) {
            return false;
        }
        return true;
    }

    /**
     * 倒计时操作
     */
    private void countDownTimer(final Activity activity, final Button codeTxt) {
        // Each tick makes the button unclickable and shows whole seconds by integer division, e.g.
        // 59400 ms gives "59秒". onFinish shows "retry" and makes the button clickable again.
        countDownTimer = new CountDownTimer(Constants.COUNTDOWN_MILLIS_IN_FUTURE, Constants.COUNTDOWN_COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (codeTxt != null) {
                    codeTxt.setClickable(false);
                    codeTxt.setText(millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                if (codeTxt != null) {
                    codeTxt.setText("重新获取");
                    codeTxt.setClickable(true);
                }
                // Cancels only if this timer is still the current one, leaving a newer timer
                // untouched.
                if (countDownTimer == this) {
                    countDownTimer.cancel();
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes queued handler messages and cancels the timer so that no callback updates views
        // after detach. Errors in either step are ignored.
        super.onDetachedFromWindow();
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable t) {
        }

        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Throwable t) {
        }

    }
}
