/*
 * Hosts the SDK login screens as swappable stack views inside one FrameLayout. On creation it
 * loads the remembered user and opens auto login, token login or phone login; after that, every
 * click comes to onClick and is dispatched by the integer tag on the clicked view. Jump codes
 * build or reuse a screen and swap it in through replaceView, which also updates currentView,
 * while action codes forward to the screen that owns the form. Real-name results come back through
 * onActivityResult, which either passes the session's loginJson to notifyLoginSuccess2 or shows
 * the real-name prompt again on an empty view.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.BaseHintDialog;
import com.evlenor.platform.ui.stackview.AccountLoginView;
import com.evlenor.platform.ui.stackview.AccountRealNameRegisterView;
import com.evlenor.platform.ui.stackview.AccountRegisterView;
import com.evlenor.platform.ui.stackview.AutoLoginView;
import com.evlenor.platform.ui.stackview.BaseStackView;
import com.evlenor.platform.ui.stackview.PasswordForgetUpdateView;
import com.evlenor.platform.ui.stackview.PhoneLoginView;
import com.evlenor.platform.ui.stackview.PhoneRealNameRegisterView;
import com.evlenor.platform.ui.stackview.PhoneRegisterView;
import com.evlenor.platform.ui.stackview.RealNameView;
import com.evlenor.platform.ui.stackview.TokenLoginView;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.expand.CopyUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.ui.DimensionUtil;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * One container serves every screen; replaceView swaps its single child, and hideView and
     * showView toggle the container as a whole.
     */
    private FrameLayout containerView;



    //预留用户token一键登录
    private TokenLoginView tokenLoginView;

    /**
     * Screen views are held in fields so that action tags can reach the view owning the form; most
     * are built on the first jump and reused, and a few are rebuilt on every jump.
     */
    private PhoneLoginView phoneLoginView;
    private PhoneRegisterView phoneRegisterView;
    private AccountLoginView accountLoginView;
    private AccountRegisterView accountRegisterView;
    private RealNameView realNameView;


    private AccountRealNameRegisterView accountRealNameRegisterView;
    private PhoneRealNameRegisterView phoneRealNameRegisterView;
    private PasswordForgetUpdateView passwordForgetUpdateView;



    private AutoLoginView autoLoginView;//自动登录
    private BaseStackView emptyView;//空界面
    /**
     * Last view passed to replaceView, compared by identity in onBackPressed and when choosing the
     * real-name cancel target.
     */
    private BaseStackView currentView;

    /**
     * 切换账号
     */
    public static final int OPERATE_JUMP_TOKEN_LOGIN = 29;
    /**
     * Codes that onClick matches against the clicked view's Integer tag; a tag with no matching
     * case is ignored.
     */
    public static final int OPERATE_SWITCH_ACCOUNT = 1;
    public static final int OPERATE_JUMP_PHONE_LOGIN = 2;
    public static final int OPERATE_SELECT_ACCOUNT = 3;
    public static final int OPERATE_JUMP_FORGET_PASSWORD = 4;
    public static final int OPERATE_ACCOUNT_LOGIN = 5;
    public static final int OPERATE_JUMP_ACCOUNT_REGISTER = 6;
    public static final int OPERATE_HELP=7;
    public static final int OPERATE_JUMP_PHONE_REGISTER = 8;
    public static final int OPERATE_DECLARE_REGISTER_AGREEMENT = 9;
    public static final int OPERATE_ACCOUNT_REGISTER = 10;
    public static final int OPERATE_JUMP_ACCOUNT_LOGIN = 11;
    public static final int OPERATE_GET_CODE = 12;


    /**
     * 手机号码登录
     */
    public static final int OPERATE_PHONE_LOGIN = 13;
    public static final int OPERATE_PHONE_REGISTER = 14;
    public static final int OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER = 15;
    public static final int OPERATE_JUMP_PHONE_REAL_NAME_REGISTER = 16;
    public static final int OPERATE_ACCOUNT_REAL_NAME_REGISTER = 17;
    public static final int OPERATE_PHONE_REAL_NAME_REGISTER = 18;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_REGISTER = 19;
    public static final int OPERATE_JUMP_REAL_NAME_ADD_LOGIN = 20;
    public static final int OPERATE_REAL_NAME_ADD = 21;


    public static final int OPERATE_SHOW_LOGIN_NOTICE = 22;
    public static final int OPERATE_SHOW_LOGIN_REAL_NAME = 23;
    public static final int OPERATE_SHOW_LOGIN_WX = 24;
    public static final int OPERATE_FORGET_PASSWORD_UPDATE  = 25;
    public static final int OPERATE_JUMP_ACCOUNT_RELOGIN = 26;
    public static final int QUICK_LOGIN = 27;
    public static final int OPERATE_QUICK_TRY_GAME = 28;
    public static final int OPERATE_DECLARE_REGISTER_SECRET = 91;
    public static final int OPERATE_DECLARE_SECRET_DIALOG = 92;
    public static final int OPERATE_TAP_LOGIN = 30;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initLoginView, which places the first screen into it.
        containerView = new FrameLayout(this);
        initLoginView();


    }

    /**
     * Chooses the first screen after autoLoadUser has filled the session: a remembered name with
     * an stoken shows AutoLoginView only while isAPPFirstLogin is set, a name otherwise shows a
     * new TokenLoginView, and no name marks SessionManager logged out and shows PhoneLoginView.
     * isAPPFirstLogin is cleared after every branch, so a later run for the same remembered user
     * takes the token login branch unless the flag is set again.
     */
    private void initLoginView() {


        LoggerUtil.d("展示sdk ui");
            getIntent().getIntExtra("type",0);

            if(!SdkCenterManger.getInstance().isChangeUser){
                SdkCenterManger.getInstance().isChangeUser=true;
            }
          // Must come before the checks below, which read the session this call registers.
          GowanService.autoLoadUser(this);

              if(SessionManager.getInstance().getSession()!=null&&!TextUtils.isEmpty(SessionManager.getInstance().getSession().userName)){

                  if(!TextUtils.isEmpty(  SessionManager.getInstance().getSession().stoken)&&SdkCenterManger.getInstance().isAPPFirstLogin){
                      LoggerUtil.d("自动登录");
                           //自动登录
                      if (autoLoginView == null) {
                          autoLoginView = new AutoLoginView(this, this);
                      }

                      replaceView(autoLoginView);
                  }else{
                      LoggerUtil.d("切换账号登录");
                      // Token login is rebuilt on each pass, while the auto login view is kept
                      // once created.
                      tokenLoginView  = new TokenLoginView(this, this);
                      replaceView(tokenLoginView);
                  }
              }else{
                  SessionManager.getInstance().setLogin(false);
                  phoneLoginView = new PhoneLoginView(this, this);
                  replaceView(phoneLoginView);
              }
              SdkCenterManger.getInstance().isAPPFirstLogin=false;

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Undoes any hideView from QUICK_LOGIN each time the activity resumes.
        showView();
        LoggerUtil.d("show sdkui");
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    /**
     * Records the new view as currentView; a caller that needs the previous screen, such as the
     * real-name jump, must read currentView before calling this.
     */
    private void replaceView(BaseStackView view) {
        // A view can have only one parent, so the old child is removed before a cached view's
        // contentView is added back; adding it while it is still attached would throw
        // IllegalStateException.
        containerView.removeAllViews();
        containerView.addView(view.contentView);
        setContentView(containerView);
        containerView.requestFocus();
        currentView = view;
        // Translucent grey behind the screen, in ARGB with alpha 0x99.
        containerView.setBackgroundColor(Color.parseColor("#99999999"));
    }

    private void hideView() {
        containerView.setVisibility(View.GONE);
    }

    private void showView() {
        containerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed to int, so a view routed here with no tag throws NullPointerException
        // and a non-Integer tag throws ClassCastException.
        switch ((int) v.getTag()) {
            case OPERATE_SWITCH_ACCOUNT:
                //切换账号
                if(autoLoginView!=null){
                    autoLoginView.switchAccount(this);
                }
                break;
            // Always builds a new PhoneLoginView and overwrites the field, so later phone login,
            // code, quick try and tap actions reach this new instance.
            case OPERATE_JUMP_PHONE_LOGIN:
                //手机号登录

                phoneLoginView = new PhoneLoginView(this, this);
                replaceView(phoneLoginView);
                break;
            case OPERATE_SELECT_ACCOUNT:
                //选择账号
                if(accountLoginView!=null){
                    accountLoginView.selectAccount(this);
                }
                break;
            case OPERATE_JUMP_FORGET_PASSWORD:
                //忘记密码
                recordLog(this,5);
                if (passwordForgetUpdateView == null) {
                    passwordForgetUpdateView = new PasswordForgetUpdateView(this, this);
                }
                replaceView(passwordForgetUpdateView);
                break;
            // Action cases like this one forward only when the owning view exists; a tag that
            // arrives before its screen was ever built does nothing.
            case OPERATE_ACCOUNT_LOGIN:
                //登录
                if(accountLoginView!=null){
                    accountLoginView.accountLogin(this);

                }

                break;
            case OPERATE_JUMP_ACCOUNT_REGISTER:
                recordLog(this,2);
                //注册
                if (accountRegisterView == null) {
                    accountRegisterView = new AccountRegisterView(this, this);
                }

                replaceView(accountRegisterView);
                break;
            case OPERATE_HELP: {
                recordLog(this,6);
                // The help value is used as a link when it starts with http and otherwise as text
                // shown in a dialog; it must be non-null, since startsWith is called on it.
                if (InitManager.getInstance().getInitResult().getHelpUrl().startsWith("http") || InitManager.getInstance().getInitResult().getHelpUrl().startsWith("https")) {
                    Intent intent = new Intent(this, WebviewPageActivity.class);
                    intent.putExtra("webview_url", InitManager.getInstance().getInitResult().getHelpUrl());
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                } else {
                    //弹出帮助对话框
                    final BaseHintDialog helpDialog = new BaseHintDialog(this);
                    int contentWidth=DimensionUtil.dip2px(this,280);
                    LinearLayout.LayoutParams mContentViewLayoutParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    helpDialog.setDialog(mContentViewLayoutParams,"帮助",InitManager.getInstance().getInitResult().getHelpUrl(), "一键复制", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the EncoderUtil.getEvenStr form of the help value rather than
                            // the value as displayed.
                            String copyContent= EncoderUtil.getEvenStr(InitManager.getInstance().getInitResult().getHelpUrl());
                            CopyUtil.copy(getApplicationContext(),copyContent);
                            ToastUtil.getToastUtil().showToast("已复制到粘贴板");
                            helpDialog.dismiss();
                        }
                    });
                    helpDialog.show();
                    helpDialog.setCanceledOnTouchOutside(true);
                }
                break;
            }
            case OPERATE_JUMP_PHONE_REGISTER:

                recordLog(this,4);
                //手机号注册
                if (phoneRegisterView == null) {
                    phoneRegisterView = new PhoneRegisterView(this, this);
                }
                replaceView(phoneRegisterView);

                break;
            case OPERATE_DECLARE_REGISTER_AGREEMENT: {
                //用户协议
                recordLog(this,7);
                Intent intent = new Intent(this, WebviewPageActivity.class);
                try {
                    // Only an exception from this call falls back to the init result's agreement
                    // URL; a null return is passed on as it is.
                    intent.putExtra("webview_url",PlatformSDKInitInfo.getInstance().getXieyiUrl());
                }catch (Exception e){
                    intent.putExtra("webview_url", InitManager.getInstance().getInitResult().getAgreementUrl());
                }
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            }
            case OPERATE_DECLARE_REGISTER_SECRET: {
                //隐私协议
                Intent intent = new Intent(this, WebviewPageActivity.class);
                try {
                    // Same fallback rule as the user agreement, using the privacy URLs.
                    intent.putExtra("webview_url",PlatformSDKInitInfo.getInstance().getYinsiUrl());
                }catch (Exception e){
                    intent.putExtra("webview_url", InitManager.getInstance().getInitResult().getSecretUrl());
                }
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            }
            case OPERATE_DECLARE_SECRET_DIALOG: {
                //适龄提示
                Intent  intent = new Intent(this, WebviewPageActivity.class);
                // The age notice URL comes straight from Constants, with no fallback.
                intent. putExtra("webview_url", Constants.getSdkAgeWarnUrl());
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
            }
            case OPERATE_ACCOUNT_REGISTER:
                if(accountRegisterView!=null){
                    accountRegisterView.accountRegister(this);
                }
                break;
            case OPERATE_JUMP_ACCOUNT_LOGIN:
                recordLog(this,1);
                //账号密码登录
                if(accountLoginView==null){
                    accountLoginView = new AccountLoginView(this, this);
                }
                replaceView(accountLoginView);
                break;

            case OPERATE_GET_CODE:
                int resId = v.getId();
                // Several screens share OPERATE_GET_CODE, so the clicked view's resource id,
                // looked up by name, picks whose code countdown starts; that screen's field must
                // already be set, and an id that matches none does nothing.
                if (resId == ResUtils.getResId(this, "id", "gowan_login_phone_get_code")) {
                    phoneLoginView.waitCode(this);
                } else if (resId==ResUtils.getResId(this, "id", "gowan_register_phone_get_code")){
                    phoneRegisterView.waitCode(this);
                }else if(resId==ResUtils.getResId(this, "id", "gowan_register_real_name_phone_get_code")){
                    phoneRealNameRegisterView.waitCode(this);
                }else if(resId==ResUtils.getResId(this, "id", "gowan_password_forget_get_code")){
                    passwordForgetUpdateView.waitCode(this);
                }
                break;
            case OPERATE_PHONE_LOGIN:
                //手机号登录
                if(phoneLoginView!=null){
                    phoneLoginView.phoneLogin(this);
                }
                break;
            case OPERATE_PHONE_REGISTER:
                //注册账号
                if(phoneRegisterView!=null){
                    phoneRegisterView.phoneRegister(this);
                }
                break;
            case OPERATE_JUMP_ACCOUNT_REAL_NAME_REGISTER:
                // Real-name register screens are cached and reused on later jumps.
                if (accountRealNameRegisterView == null) {
                    accountRealNameRegisterView = new AccountRealNameRegisterView(this, this);
                }
                replaceView(accountRealNameRegisterView);
                break;
            case OPERATE_JUMP_PHONE_REAL_NAME_REGISTER:
                if (phoneRealNameRegisterView == null) {
                    phoneRealNameRegisterView = new PhoneRealNameRegisterView(this, this);
                }
                replaceView(phoneRealNameRegisterView);
                break;
            case OPERATE_ACCOUNT_REAL_NAME_REGISTER:
                //注册账号
                if(accountRealNameRegisterView!=null){
                    accountRealNameRegisterView.realNameRegister(this);
                }
                break;
            case OPERATE_PHONE_REAL_NAME_REGISTER:
                //注册账号
                if(phoneRealNameRegisterView!=null){
                    phoneRealNameRegisterView.realNameRegister(this);
                }
                break;
            case OPERATE_JUMP_REAL_NAME_ADD_REGISTER:
                // The page is worked out before the view is built, because its constructor sets the
                // cancel target from it, and before replaceView, which overwrites currentView. The
                // page codes are token login 0, phone login 2, account login 1, and any other view 0.
                int loginPage = 0;
                if (currentView == phoneLoginView) {
                    loginPage = 2;
                } else if (currentView == accountLoginView) {
                    loginPage = 1;
                }
                realNameView = new RealNameView(this, this, loginPage);
                //实名类型
                realNameView.realNameType = 1;
                replaceView(realNameView);
                break;
            case OPERATE_JUMP_REAL_NAME_ADD_LOGIN:
                // Hands the real-name step to AccountActivity instead of a screen in this
                // container.
                AccountActivity.startAccountActivity(this, Constants.ACCOUNT_PAGE_INDEX, Constants.ACCOUNT_OPEN_VIEW_REAL_NAME, "2");
                break;
            case OPERATE_REAL_NAME_ADD:
                //补充实名
                if(realNameView!=null){
                    realNameView.addRealName(this);
                }
                break;
            case OPERATE_SHOW_LOGIN_NOTICE:
                //显示登录公告
                if (emptyView == null) {
                    emptyView = new BaseStackView(this);
                }
                replaceView(emptyView);
                emptyView.showLoginNotice(this);
                break;
            case OPERATE_SHOW_LOGIN_REAL_NAME:
                if (emptyView == null) {
                    emptyView = new BaseStackView(this);
                }
                replaceView(emptyView);
                emptyView.showLoginRealName(this, this);
                break;
            case OPERATE_FORGET_PASSWORD_UPDATE:
                //重设密码
                if(passwordForgetUpdateView!=null){
                    passwordForgetUpdateView.updatePwd(this);
                }

                break;
            case OPERATE_JUMP_ACCOUNT_RELOGIN:
                // Unlike OPERATE_JUMP_ACCOUNT_LOGIN, this always builds a fresh AccountLoginView
                // and replaces the cached one.
                accountLoginView = new AccountLoginView(this, this);
                replaceView(accountLoginView);
                break;
            case QUICK_LOGIN://快速登录
                //隐藏界面
                hideView();
                break;
            case OPERATE_QUICK_TRY_GAME:
                //快速试玩注册
                if(phoneLoginView!=null){
                    phoneLoginView.quickRegister(this);
                }
                break;
            case OPERATE_JUMP_TOKEN_LOGIN:
                //token登录

                GowanService.autoLoadUser(this);
                tokenLoginView  = new TokenLoginView(this, this);
                replaceView(tokenLoginView);
                break;
            case OPERATE_TAP_LOGIN:
                //TapTap登录
                if (phoneLoginView != null) {
                    phoneLoginView.tapLogin(this);
                }
                break;
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with any non-null data counts as a passed real-name check, whatever the
        // result code; every other result, including a cancel with no data, shows the real-name
        // prompt again. The success path reads loginJson from the current session, so a session
        // must be registered.
        if (requestCode == 0 && data != null) {
            LoggerUtil.d("实名验证成功");
            if (emptyView == null) {
                emptyView = new BaseStackView(this);
            }
            replaceView(emptyView);
            emptyView.notifyLoginSuccess2(this, SessionManager.getInstance().getSession().loginJson, this);
        } else {
            LoggerUtil.d("实名验证失败");
            if (emptyView == null) {
                emptyView = new BaseStackView(this);
            }
            replaceView(emptyView);
            emptyView.showLoginRealName(this, this);
        }
    }

    /**
     * Adds one to a per-page visit counter stored under "log2_" plus the page type, e.g. type 5
     * uses key log2_5; the codes passed here are 1 account login, 2 account register, 4 phone
     * register, 5 forget password, 6 help and 7 user agreement.
     */
    private void recordLog(Context mContext,int pageType){
        int times=SpUtils.getIntValue(mContext,"log2_"+pageType);
        SpUtils.setIntValue(mContext,"log2_"+pageType,times+1);
    }

    @Override
    protected void onPause() {
        super.onPause();
      
    }


    /**
     * Replaces the default behaviour, so Back never closes this activity; it only cancels the
     * pending auto login when that screen is current.
     */
    @Override
    public void onBackPressed() {

        if(currentView!=null){
            if (autoLoginView != null&&currentView==autoLoginView) {
                autoLoginView.cancelTask();
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

}
