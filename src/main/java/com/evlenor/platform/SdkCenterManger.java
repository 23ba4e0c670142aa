/*
 * A singleton front for the SDK. Most public calls go to the one SdkApiImpl made in the
 * constructor. The class also keeps the init Activity (held weakly), the Application, the init
 * info and a few flags. Payment runs as a chain of asynchronous gates. showChargeView asks
 * ApiClient for a charge check, and the parsed JSON goes through the wallow_cfg check, then the
 * charge-limit check, then the real-name check. The charge view opens only when all three yield
 * true. The limit and real-name gates share one BaseHintDialog field. The session getters fall
 * back to "", false or 0 when SessionManager has no session.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evlenor.platform.api.AnimationCallBack;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.CommonGowanCallBack;
import com.evlenor.platform.api.ExitCallBack;
import com.evlenor.platform.api.InitCallBack;
import com.evlenor.platform.api.LoginCallBack;
import com.evlenor.platform.entry.PayInfo;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.entry.RoleData;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.BaseHintDialog;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:SDK代理类
 *
 */
public class SdkCenterManger {

    /**
     * Created once in the private constructor; almost every public method below simply forwards to
     * it.
     */
    private SdkApiImpl impl;
    private InitCallBack mInitCallBack;
    public Application mApplication;
    public boolean isChangeUser = false;
    public boolean isAPPFirstLogin = true;
    private PlatformSDKInitInfo mInfo;
    /**
     * Created lazily by getInstance; the synchronized getter keeps two threads from each building
     * an instance.
     */
    private static SdkCenterManger instance = null;
    /**
     * Held weakly so the cached Activity can still be garbage-collected after it finishes.
     */
    public WeakReference<Activity> mActivityRef;  //缓存调用init的activity
    /**
     * Read when the limit dialogs open the account page. It is written only in doPayCheckResult,
     * and payCheck passes the field's own value there. So it changes only when doPayCheckResult is
     * called directly.
     */
    private boolean isLandscape ;

    private SdkCenterManger() {
        super();
        this.impl = new SdkApiImpl();
    }

    public void secretAgree(Activity activity, Callback1 secretcallback){
        impl.secretAgree(activity,secretcallback);
    }

    /**
     * Uses the one-argument secretAgree overload of the implementation, so no result callback is
     * involved.
     */
    public void showPrivacy(Activity activity){
        impl.secretAgree(activity);
    }

    /**
     * Caches the Activity, its Application, the init info and the callback before forwarding. A
     * null activity leaves mApplication as it was, for example as set by applicationOnCreate.
     */
    public void init(Activity activity, PlatformSDKInitInfo info, InitCallBack callBack) {
        mActivityRef = new WeakReference<>(activity);
        if (null != activity)
            mApplication = activity.getApplication();
        // showPersonView reads mInfo, so init must run before it.
        mInfo = info;
        mInitCallBack = callBack;
        impl.init(activity, info, callBack);
    }

    public void animation(Activity activity, AnimationCallBack callBack) {
        this.impl.animation(activity, callBack);
    }

    public synchronized static SdkCenterManger getInstance() {
        if (instance == null) instance = new SdkCenterManger();
        return instance;
    }

    public void showloginView(Activity activity, LoginCallBack callBack) {
        this.impl.showloginView(activity, callBack);
    }


    public void loginOut(Activity activity, boolean isCallBack) {
        // Marks a user change before the implementation logs out; nothing here resets the flag.
        isChangeUser = true;
        this.impl.loginOut(activity, isCallBack);
    }


    public void showReloginView(Activity activity, LoginCallBack loginCallBack){
        this.impl.showReloginView(activity, loginCallBack);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        impl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void DoRelease(Context activity) {
        impl.DoRelease(activity);
    }

    public void onStop(Context activity) {
        impl.onStop(activity);
    }

    public void showChargeView(Activity activity, PayInfo info) {
        // Entry point for paying: the charge view opens only after payCheck reports Boolean true
        // through doPay.
        doPay(activity, info, ApiClient.getInstance(activity).getChargeCheckResult());
    }

    public void setLoginOutCallBack(LoginOutCallBack callBack) {
        this.impl.setLoginOutCallBack(callBack);
    }

    public void setDebuggable(boolean isdebuggable) {
        this.impl.setDebuggable(isdebuggable);
    }

    public void showExitView(Activity activity, ExitCallBack callBack) {
        this.impl.showExitView(activity, callBack);
    }

    public void createFloatView(int[] location) {
        this.impl.createFloatView(location);
    }

    public void controlFlowView(Activity context, boolean show) {
        this.impl.controlFlowView(context, show);
    }

    public String getUid() {
        // With no session the uid is an empty string, not null.
        if (SessionManager.getInstance().getSession() == null) return "";
        return SessionManager.getInstance().getSession().sessionId + "";
    }

    private void goPay(Activity activity, PayInfo info){
        // Reached only from doPay once every gate has passed.
        impl.showChargeView(activity, info);
    }

    //第三方游戏上传玩家的游戏信息
    public void submitExtendDataRoleLogin(Activity context, RoleData roleData){
        impl.submitExtendDataRoleLogin(context,roleData);
    }

    //第三方游戏上传玩家的游戏信息
    public void sendExtendDataRoleCreate(Activity context, RoleData roleData){
        impl.sendExtendDataRoleCreate(context,roleData);
    }

    public void sendExtendDataRoleLevelUpdate(Activity context){

    }

    private void doPay(Activity activity, PayInfo info, String decryptResult) {
        payCheck(activity, info, new Callback1() {
            @Override
            public void onCallBack(Object object) {
                // A false, non-Boolean or null result drops the payment quietly; the caller of
                // showChargeView is not told.
                if(object instanceof Boolean && (Boolean)object){
                    goPay(activity, info);
                }
            }
        });
    }

    public void payCheck(Activity activity, PayInfo info, Callback1 payCheckcallback){
        // Requests a charge check for the order's amount and uid. A null result reports false at
        // once; otherwise doPayCheckResult parses it.
        ApiClient.getInstance(activity).chargeCheck(info.getAmount(), info.getUid(), new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                if(result!=null){
                    doPayCheckResult(activity, info, result,isLandscape,payCheckcallback);
                }else{
                    if(payCheckcallback!=null){
                        payCheckcallback.onCallBack(false);
                    }
                }
            }
        });
    }


    /**
     * Runs the three gates in order and reports exactly one outcome per path. Example: if
     * wallow_cfg has status 1 and type 4, it toasts and reports false. If status is 0, checkLimit
     * decides next, and only if that yields true does checkRealName give the final value. It also
     * stores isLandScape for the account-page launches.
     */
    public void doPayCheckResult(Activity activity, PayInfo info, ResultInfo decryptResult,boolean isLandScape,Callback1 payCheckcallback) {
        this.isLandscape = isLandScape;
        FLoggerUtil.d("decryptResult:"+decryptResult);
        try {
            // A missing result or empty data body fails the check rather than passing it.
            if (decryptResult == null || TextUtils.isEmpty(decryptResult.data)) {
                if(payCheckcallback!=null){
                    payCheckcallback.onCallBack(false);
                }
                return;
            }
            // A malformed body, or one without a wallow_cfg object, throws JSONException, which
            // the catch below turns into false.
            JSONObject jsonLimit = new JSONObject(decryptResult.data);
            boolean passAddiction = doPayAddictionConfig(activity, jsonLimit, info);
            if(!passAddiction){
                if(payCheckcallback!=null){
                    payCheckcallback.onCallBack(false);
                }
                return;
            }
            // Nested callbacks keep the order of the gates even when a gate waits for a dialog
            // click before answering.
            checkLimit(activity, jsonLimit,new Callback1() {
                @Override
                public void onCallBack(Object object) {
                    boolean limitPass = false;
                    if(object instanceof Boolean && (Boolean)object){
                        limitPass = true;

                    }
                    if(!limitPass){
                        if(payCheckcallback!=null){
                            payCheckcallback.onCallBack(false);
                        }
                        return;
                    }
                    checkRealName(activity, jsonLimit, new Callback1() {
                        @Override
                        public void onCallBack(Object object) {
                            boolean realNamePass = false;
                            if(object instanceof Boolean && (Boolean)object){
                                realNamePass = true;
                            }
                            if(payCheckcallback!=null){
                                payCheckcallback.onCallBack(realNamePass);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors count as a failed check, so a broken server reply never opens the
            // charge view.
            if(payCheckcallback!=null){
                payCheckcallback.onCallBack(false);
            }
        }

    }

    private void checkLimit(Activity activity, JSONObject jsonLimit, Callback1 callback) {
        try {
            // Without a charge_limit_cfg block there is no limit to enforce, so the gate passes.
            if(!jsonLimit.has("charge_limit_cfg")){
                callback.onCallBack(true);
                return;
            }
            JSONObject limit_cfg = jsonLimit.getJSONObject("charge_limit_cfg");
            // optInt yields 0 for a missing or non-numeric field, so an empty block reads as mode
            // 0 and passes.
            int type = limit_cfg.optInt("type");
            int mode = limit_cfg.optInt("mode");
            // Mode 0 passes. Mode 1 shows a blocking dialog and fails immediately. Mode 2 waits
            // for the user: the left button continues and the right one opens the account page and
            // fails; a limit already exceeded (type not 0) has no such buttons and fails at once.
            // Any other mode passes.
            if(mode==0){
                callback.onCallBack(true);
            } else if(mode==1){
                showChargeCheck(activity, mode, type, null, null);
                callback.onCallBack(false);
            }else if(mode==2){
                showChargeCheck(activity, mode, type, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseHintDialog!=null){
                            baseHintDialog.dismiss();
                        }
                        callback.onCallBack(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseHintDialog!=null){
                            baseHintDialog.dismiss();
                        }
                        AccountActivity.startAccountActivity(activity, 3,isLandscape);
                        callback.onCallBack(false);
                    }
                });
                // With type 0 in mode 2, the callback stays pending until one of the two buttons
                // is pressed.
                if(type!=0){
                    callback.onCallBack(false);
                }
            }else {
                callback.onCallBack(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception here, including from building the dialog, fails the gate.
            callback.onCallBack(false);
        }
    }

    /**
     * Mirrors checkLimit but reads the top-level integer charge_real_name_cfg. Absent or 0 passes,
     * 1 shows a blocking dialog and fails, 2 waits for the left button (pass) or the right one
     * (account page, fail), and other values pass.
     */
    private void checkRealName(Activity activity, JSONObject jsonLimit, Callback1 callback) {
        try {
            if(!jsonLimit.has("charge_real_name_cfg")){
                callback.onCallBack(true);
                return;
            }
            // A present but non-numeric value reads as 0 here and so passes.
            int charge_real_name_cfg = jsonLimit.optInt("charge_real_name_cfg");
            if(charge_real_name_cfg==0){
                callback.onCallBack(true);
            } else if(charge_real_name_cfg==1){
                showChargeCheckRealName(activity, charge_real_name_cfg, null, null);
                callback.onCallBack(false);
            }else if(charge_real_name_cfg==2){
                showChargeCheckRealName(activity, charge_real_name_cfg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseHintDialog!=null){
                            baseHintDialog.dismiss();
                        }
                        callback.onCallBack(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseHintDialog!=null){
                            baseHintDialog.dismiss();
                        }
                        // This four-argument startAccountActivity overload passes no landscape
                        // flag, unlike the one used in checkLimit.
                        AccountActivity.startAccountActivity(activity, 3, 1,null);
                        callback.onCallBack(false);
                    }
                });
            }else {
                callback.onCallBack(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.onCallBack(false);
        }
    }




    /**
     * payCheckLimit is written false by showChargeCheck whenever the limit is reported as exceeded
     * (type not 0).
     */
    boolean payCheckLimit;
    boolean payRealName;
    boolean payAddictionConfig = false;
    /**
     * The one dialog the check methods currently show. Each show method dismisses and replaces it,
     * and every button handler dismisses it before acting.
     */
    BaseHintDialog baseHintDialog=null;
    /**
     * Returns false and toasts the server's msg when wallow_cfg.status is non-zero and type is 3,
     * 4, 5 or 6. A missing or zero status, or any other type, passes. getJSONObject throws if
     * wallow_cfg is absent, and the caller treats that as a failed check.
     */
    private boolean doPayAddictionConfig(Activity activity, JSONObject jsonObject, PayInfo info) throws JSONException {
        JSONObject wallow_cfg_json = jsonObject.getJSONObject("wallow_cfg");
        if (wallow_cfg_json.has("status")) {
            int wallow_cfg_status = wallow_cfg_json.optInt("status");
            if(wallow_cfg_status!=0){
                int wallow_cfg_type = wallow_cfg_json.optInt("type");
                if(wallow_cfg_type==3){
                    ToastUtil.getToastUtil().showToast(wallow_cfg_json.optString("msg"));
                    return false;
                }else if(wallow_cfg_type==4){
                    ToastUtil.getToastUtil().showToast(wallow_cfg_json.optString("msg"));
                    return false;
                }else if(wallow_cfg_type==5){
                    ToastUtil.getToastUtil().showToast(wallow_cfg_json.optString("msg"));
                    return false;
                }else if(wallow_cfg_type==6){
                    ToastUtil.getToastUtil().showToast(wallow_cfg_json.optString("msg"));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Mode 1 shows a single action that opens the account page. Mode 2 shows two bottom buttons
     * wired to leftClick and rightClick. Any other mode only dismisses the previous dialog.
     */
    public void showChargeCheckRealName(final Activity context, int mode, View.OnClickListener leftClick, View.OnClickListener rightClick){
        if(baseHintDialog!=null){
            baseHintDialog.dismiss();
            baseHintDialog=null;
        }
        if(mode==1){
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
            baseHintDialog.setAction("填写我的实名信息");
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseHintDialog!=null){
                        baseHintDialog.dismiss();
                    }
                    AccountActivity.startAccountActivity(context, 3, 1,null);
                }
            });
            baseHintDialog.show();
        }
        if(mode==2){
            baseHintDialog = new BaseHintDialog(context);
            baseHintDialog.setTitle("请完善您的个人信息");
            baseHintDialog.setContent("根据国家政策要求,游戏充值时需使用有效身份证进行实名制验证,请补充提交您的个人信息");
            baseHintDialog.showBottomAction();
            baseHintDialog.setAction("返回游戏", "填写信息");
            baseHintDialog.setBottomActionClick(leftClick,rightClick);
            baseHintDialog.show();
        }

    }


    /**
     * Type 0 asks the user to set a daily limit. Any other type means the limit is exceeded: a
     * close image and one button to the account page are shown, and in mode 2 the passed listeners
     * go unused.
     */
    public void showChargeCheck(final Activity context, int mode, int type, View.OnClickListener leftClick, View.OnClickListener rightClick){
        if(baseHintDialog!=null){
            baseHintDialog.dismiss();
            baseHintDialog=null;
        }
        if(mode==1){
            baseHintDialog = new BaseHintDialog(context);
            // In mode 1 the listeners are ignored; the only action opens the account page without
            // reporting back.
            if(type==0){
                baseHintDialog.setTitle("请设置每日充值限额");
                baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
                baseHintDialog.setAction("前往设置限额");
            }else{
                payCheckLimit = false;
                baseHintDialog.setTitle("超过充值限额");
                baseHintDialog.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
                baseHintDialog.setAction("调整充值限额");
                baseHintDialog.showCloseImage();
            }
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseHintDialog!=null){
                        baseHintDialog.dismiss();
                    }
                    AccountActivity.startAccountActivity(context, 3,isLandscape);
                }
            });
            baseHintDialog.show();
        }else if(mode==2){
            baseHintDialog = new BaseHintDialog(context);
            if(type==0){
                baseHintDialog.setTitle("请设置每日充值限额");
                baseHintDialog.setContent("根据国家政策要求,游戏账号充值前需对每日充值额度进行限定");
                baseHintDialog.setAction("继续充值", "前往设置");
                baseHintDialog.setBottomActionClick(leftClick,rightClick);
                baseHintDialog.showBottomAction();
            }else{
                payCheckLimit = false;
                baseHintDialog.setTitle("超过充值限额");
                baseHintDialog.setContent("您的充值总金额已超过您设置的充值限制，建议前往设置中心进行限额修改");
                baseHintDialog.setAction("调整限额设置");
                baseHintDialog.showCloseImage();
                baseHintDialog.setActionClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseHintDialog!=null){
                            baseHintDialog.dismiss();
                        }
                        AccountActivity.startAccountActivity(context, 3,isLandscape);
                    }
                });
            }

            // Shown for both mode 2 branches; mode values other than 1 and 2 show nothing after
            // the old dialog is dismissed.
            baseHintDialog.show();
        }
    }




    public boolean isRealName(){
        if(SessionManager.getInstance().getSession()==null){
            return false;
        }
        // True only when a session exists and its realNameStatus equals 1; any other status counts
        // as not verified.
        return SessionManager.getInstance().getSession().realNameStatus==1;
    }

    public int getUserAge(){
        if(SessionManager.getInstance().getSession()!=null){
            // Returns 0 when nobody is logged in, which callers cannot tell apart from a stored
            // age of 0.
            return SessionManager.getInstance().getSession().age;
        }else{
            return 0;
        }
    }

    public interface LoginOutCallBack {
        void onFailure(String message, int code);

        void onSuccess(Object object);
    }

    public void applicationOnCreate(Application context) {
        // Lets the host app supply the Application before init; init later overwrites it whenever
        // given a non-null Activity.
        mApplication = context;
    }


    public void initPluginInApplication(Context context) {

    }

    public void setCommonGowanSdkCallBack(CommonGowanCallBack commongowanCallBack) {
        impl.setCommonGowanSdkCallBack(commongowanCallBack);
    }

    /**
     * 显示个人中心框
     */
    public void showPersonView(Activity activity) {
        // Requires both isLogin and a non-null session. mInfo must already be set by init, because
        // its landscape flag is read here.
        if (SessionManager.getInstance().isLogin() && SessionManager.getInstance().getSession() != null) {
            AccountActivity.startAccountActivity(activity, Constants.ACCOUNT_PAGE_INDEX,mInfo.isLandS());
        } else {
            ToastUtil.getToastUtil().showToast("请先登录");
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        impl.onActivityResult(requestCode,resultCode, data);
    }
}
