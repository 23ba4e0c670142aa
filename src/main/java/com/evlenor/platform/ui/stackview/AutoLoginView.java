/*
 * Shows the auto-login screen for the stored session, with the username plus a masked phone number
 * when one exists, and a running loading animation. Two seconds after construction it sends the
 * session's token, id and timestamp to the phone auto-login endpoint. A failed result falls back
 * to switchAccount, which clears the session, reloads users and fires the token-login operation
 * through the shared listener. The isSwitched flag is the shared guard: once switchAccount or
 * cancelTask sets it, the delayed login is skipped and any late response is ignored.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;

/**
 * 自动登录
 *
 */
public class AutoLoginView extends BaseStackView {

    private AsyncTask<Integer, Void, String> autoLoginTask;
    private boolean isSwitched;
    private View.OnClickListener listener;
    private Activity mContext;

    public AutoLoginView(final Activity context, View.OnClickListener listener) {
        super(context, "gowan_login_auto");
        this.listener = listener;
        this.mContext = context;
        initView(context, listener);

        //两秒后自动登录
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin(context);
            }
        }, 2000);
    }

    private void initView(Activity context, View.OnClickListener listener) {

        TextView username = contentView.findViewById(ResUtils.getResId(context, "id",
                "gowan_login_auto_username"));
        ImageView userIcon = contentView.findViewById(ResUtils.getResId(context, "id",
                "gowan_login_auto_usericon"));

        // With no session, the name label keeps the layout's text.
        if(SessionManager.getInstance().getSession() != null){

            if(TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)){
                username.setText(SessionManager.getInstance().getSession().userName);
            }else {
                String phone = SessionManager.getInstance().getSession().phone;
                // Only an 11-character phone is masked: "12345678901" keeps substring(0,3) "123"
                // and substring(7) "8901", giving "123****8901". Other lengths show the plain
                // username.
                if (phone != null && phone.length() == 11){
                    String phonePrefix = phone.substring(0, 3);
                    String phoneSuffix = phone.substring(7);
                    String maskedPhone = phonePrefix+"****"+phoneSuffix;
                    username.setText(SessionManager.getInstance().getSession().userName + "("+maskedPhone+")");
                }else {
                    username.setText(SessionManager.getInstance().getSession().userName);
                }
            }
        }


        ImageView imageView = contentView.findViewById(ResUtils.getResId(context, "id",
                "gowan_loading_img"));
        // The cast requires the layout's loading image to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();


        TextView changeAccount = contentView.findViewById(ResUtils.getResId(context, "id",
                "gowan_login_auto_change_account"));
        changeAccount.setTag(LoginActivity.OPERATE_SWITCH_ACCOUNT);
        changeAccount.setOnClickListener(listener);

    }

    public void autoLogin(final Activity context) {
        if (!isSwitched) {

            // The session is read without a null check, so a session must exist when this runs.
            // The id and timestamp are turned into strings by concatenation with "".
            ApiClient.getInstance(mContext).phoneAutoLogin(SessionManager.getInstance().getSession().stoken,
                    ""+SessionManager.getInstance().getSession().sessionId,
                    ""+SessionManager.getInstance().getSession().timestamp,new ApiClient.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    // Checked again because the user may switch account while the request is in
                    // flight.
                    if (isSwitched) {
                        return;
                    }
                    // Passes mode 6 and the stored credentials to the base-class handler. Any
                    // unsuccessful result sends the user to the account switch.
                    boolean  isLoginSuc = dealLoginOrRegisterResult(6, mContext, resultInfo,SessionManager.getInstance().getSession().userName,SessionManager.getInstance().getSession().password,listener);
                    if (!isLoginSuc) {
                        LoggerUtil.d("onPostExecute");
                        switchAccount(mContext);
                    }
                }
            });
        }
    }

    public void switchAccount(Activity context) {
        FLoggerUtil.d("切换帐号");
        // The flag is set first so a pending callback stops at its isSwitched check.
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
        SessionManager.getInstance().setLogin(false);
        // The session is cleared before autoLoadUser runs.
        SessionManager.getInstance().setSession(null);

        GowanService.autoLoadUser(context);

        // A throwaway view carrying the token-login tag is clicked so the shared listener handles
        // the jump exactly as it would a real button.
        View view = new View(context);
        view.setTag(LoginActivity.OPERATE_JUMP_TOKEN_LOGIN);
        view.setOnClickListener(listener);
        view.performClick();
    }

    public void cancelTask() {
        // Sets the same guard as switchAccount but leaves the session in place and triggers no
        // navigation.
        isSwitched = true;
        if (autoLoginTask != null) {
            autoLoginTask.cancel(true);
        }
    }

}
