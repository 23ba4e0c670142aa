/*
 * Implements the SdkApi entry points a game calls. init stores the game ids, the environment flag
 * and a weak reference to the activity, and stops early when EmulatorApi.banLogin returns true;
 * otherwise it requests init data and registers a receiver for the change-user broadcast. Login
 * and relogin clear the SessionManager login flag, store the LoginCallBack in CallbackManager and
 * start LoginActivity with type 3. controlFlowView ties the float ball and the anti-addiction
 * timer to the logged-in state. Privacy consent and the splash overlay rely on broadcasts and a
 * delayed Handler message, which DoRelease unregisters and drops.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlenor.platform.api.AnimationCallBack;
import com.evlenor.platform.api.ApiCallBack;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.CommonGowanCallBack;
import com.evlenor.platform.api.ExitCallBack;
import com.evlenor.platform.api.InitCallBack;
import com.evlenor.platform.api.LoginCallBack;
import com.evlenor.platform.api.SdkApi;
import com.evlenor.platform.entry.ClientInfo;
import com.evlenor.platform.entry.PayInfo;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.entry.RoleData;
import com.evlenor.platform.manager.CallbackManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evlenor.platform.sdkfuntion.emulator.EmulatorApi;
import com.evlenor.platform.sdkfuntion.pastelogin.PasteLoginApi;
import com.evlenor.platform.ui.dialog.TipsDialog;
import com.evlenor.platform.ui.floatview.FlyingBall;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.CQLog;
import com.evlenor.utils.futils.LoggerUtil;

import java.lang.ref.WeakReference;

/**
 * SDK对外接口
 */

public class SdkApiImpl implements  SdkApi {
    /**
     * Set through setLoginOutCallBack; while it is null, loginOut still closes the float view and
     * anti-addiction but reports nothing to the game.
     */
    SdkCenterManger.LoginOutCallBack loginOutCallBack;
    //SDK本地参数
    private String fromId;
    private String gameId;
    /**
     * Copied from getDebugEnvironment in init; the same flag also picks the base URL through
     * Constants.
     */
    private Boolean testEnvironment;

    /**
     * Null until init runs, so ChangeUserReceiver treats a broadcast before init like one after
     * the activity was collected.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Only init assigns it, and only to true; no method here sets it back to false.
     */
    private boolean isLands=false;

    /**
     * Holds the callback from the latest secretAgree(activity, callback) call. The consent
     * broadcast and onActivityResult both report true through it, so a later call replaces the
     * listener of an earlier pending one.
     */
    Callback1 secretCallback;
    Callback1 secretCallbackk;
    /**
     * Non-null only while consent is pending. It is nulled after the first matching broadcast or
     * in DoRelease, so the receiver is never unregistered twice.
     */
    BroadcastReceiver secretReceiver;
    BroadcastReceiver secretReceiverr;
 /**
  * Opens the consent screen with no callback and no request code, so completing it reports nothing
  * back through this class.
  */
 public void secretAgree(Activity activity){
     activity.startActivity(new Intent(activity, com.evlenor.common.service.secret.SecretActivity.class));
}
    public void secretAgree(Activity activity,Callback1 callback1) {
        this.secretCallback = callback1;
        this.secretCallbackk = callback1;


        // If consent was already given, the callback fires at once with true. Otherwise it fires
        // later, once, when the consent broadcast arrives.
        if( ClientInfo.isAgreeSecret(activity) == false) {
            //监听广播
            secretReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    // The action carries the package name, so it matches only this app's
                    // broadcast. The receiver unregisters itself before the callback, so a
                    // repeated broadcast cannot call back twice.
                    if(intent.getAction().equals("secretAgreeCallBack"+activity.getPackageName())){
                        activity.unregisterReceiver(secretReceiver);
                        secretReceiver = null;
                        //首次同意并成功回调
                        secretCallback.onCallBack(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("secretAgreeCallBack"+activity.getPackageName());
            registerAppReceiver(activity, secretReceiver, filter);

            Intent secretIntent = new Intent(activity, com.evlenor.common.service.secret.SecretActivity.class);
            // The code travels as an extra because startActivity is used; onActivityResult accepts
            // a result only when both its codes equal this constant.
            secretIntent.putExtra("requestCode", Constants.REQUEST_CODE_SECRET);
            activity.startActivity(secretIntent);
        }else {
            secretCallback.onCallBack(true);
        }
    }

    /**
     * The splash view and its WindowManager are shared between the show step in initSplash and the
     * hide step in the handler.
     */
    RelativeLayout splashView;
    WindowManager windowManager;
    /**
     * Nulled by DoRelease; after that no hide message is sent, so the splash callback never fires.
     */
    private Handler mSplashHandler;

    /**
     * Shows a white full-window overlay with the qx_logo drawable centred, then about 2000 ms
     * later hides it and calls callback1 with null.
     */
    public void initSplash(Activity activity,final Callback1 callback1) {

        // The handler uses the main looper, so handleMessage already runs on the UI thread.
        // runOnUiThread therefore removes the view at once, before callback1 runs on the next
        // line.
        mSplashHandler = new Handler(activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(splashView != null && windowManager != null) {
                            splashView.setVisibility(View.GONE);
                            splashView.removeAllViews();
                            try {
                                // Removing the view is skipped when the activity is finishing or
                                // destroyed, and any exception is only printed, so callback1 still
                                // fires.
                                boolean destroyed = activity.isDestroyed();
                                if (!activity.isFinishing() && !destroyed) {
                                    windowManager.removeView(splashView);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Called whether or not the overlay was ever added, for example when the activity
                // was already finishing at show time.
                callback1.onCallBack(null);
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A repeat call reuses the existing view and skips rebuilding it, but it still
                // schedules a new hide message below.
                if(splashView == null) {
                    splashView = new RelativeLayout(activity);
                    splashView.setBackgroundColor(Color.WHITE);
                    splashView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ImageView imageView = new ImageView(activity);
                    // getIdentifier returns 0 when the drawable is absent;
                    // setBackgroundResource(0) then leaves the image blank on the white overlay.
                    int rid = activity.getResources().getIdentifier("qx_logo","drawable",activity.getPackageName());
                    imageView.setBackgroundResource(rid);
                    RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ivLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    splashView.addView(imageView, ivLayoutParams);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // With FLAG_NOT_FOCUSABLE the overlay takes no key focus, so key input goes to
                    // the window behind it.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.x = 0;
                    params.y = 0;
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    boolean destroyed = false;
                    try {
                        destroyed = activity.isDestroyed();
                        if (!activity.isFinishing() && !destroyed) {
                            windowManager.addView(splashView, params);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(mSplashHandler != null ) {
                    // handleMessage ignores the message code 1; any message triggers the hide.
                    mSplashHandler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        });
    }

    /**
     * The game must forward its activity results here. Only the consent result is handled, and it
     * reports true through secretCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==Constants.REQUEST_CODE_SECRET&&resultCode==Constants.REQUEST_CODE_SECRET){
            //首次同意并成功回调
            secretCallback.onCallBack(true);
        }
    }



    @Override
    public void init(Activity activity, PlatformSDKInitInfo info, InitCallBack initCallBack) {
        // Only a weak reference is kept so the SDK does not hold the activity alive.
        // ChangeUserReceiver ignores broadcasts once it has been collected.
        this.mActivityRef = new WeakReference<>(activity);
        this.fromId = info.getFromId();
        this.gameId = info.getGameId();
        this.testEnvironment = info.getDebugEnvironment();
        if(info.isLandS()){
            isLands=true;
        }
        // On an emulator ban, init returns before fetching init data or registering the
        // change-user receiver. initCallBack is not called here, and showloginView then returns
        // silently.
        if(EmulatorApi.banLogin(activity)) {
            emulatorBanLogin = true;
            return;
        }
        // The base URL is chosen from the debug flag before the ApiClient instance and the
        // init-data request that follow.
        Constants.setCurrentBasicGameCenterUrl(info.getDebugEnvironment());
        ApiClient.getInstance(activity);
        GowanService.getInitData(false, activity, fromId, gameId, info.getResultInfo(), initCallBack);

        //加入监听切换用户回调广播
        changeUserReceiver = new ChangeUserReceiver();
        IntentFilter filter = new IntentFilter("com.evlenor.change.user"+activity.getPackageName());
        filter.addAction("com.evlenor.change.user"+activity.getPackageName());
        registerAppReceiver(activity, changeUserReceiver, filter);

    }

    /**
     * From Android 13 a flag is required for runtime receivers. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app.
     */
    private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void animation(Activity activity, AnimationCallBack callBack) {
    }


    /**
     * 回调对象
     *
     * @param loginOutCallBack
     */

    public void setLoginOutCallBack(SdkCenterManger.LoginOutCallBack loginOutCallBack) {
        this.loginOutCallBack = loginOutCallBack;
    }

    /**
     * Set only by init; once true, every showloginView call returns without opening the login
     * screen.
     */
    private boolean emulatorBanLogin = false;//模拟器，禁止登录
    @Override
    public void showloginView(Activity activity, LoginCallBack loginCallBack) {
        if (emulatorBanLogin) {
            return;
        }
        // This only hides the splash; the pending handler message still removes it from the window
        // later and fires the splash callback.
        if(splashView != null && splashView.getVisibility() == View.VISIBLE) {
            splashView.setVisibility(View.GONE);
        }

        loginRequest(activity, loginCallBack);
    }

    /**
     * The float view and anti-addiction are closed first. isInnerLogout is passed through
     * unchanged; ChangeUserReceiver passes true.
     */
    public void loginOut(Activity activity, boolean isInnerLogout) {

        //回调数据到游戏客户端
        controlFlowView(activity, false);
        if (loginOutCallBack != null) {
            if(isInnerLogout) {
                loginOutCallBack.onSuccess(true);
            } else {
                loginOutCallBack.onSuccess(false);
            }
        }
    }

    /**
     * 登录请求
     *
     * @param loginCallBack
     */
    private void loginRequest(Activity activity, LoginCallBack loginCallBack) {
        // The login flag is cleared before LoginActivity opens, so showFloatWindow and
        // openAntiAddiction do nothing until a new login sets it.
        SessionManager.getInstance().setLogin(false);
        // CallbackManager keeps one login callback, so a later login request replaces an earlier
        // one.
        CallbackManager.getInstance().setLoginCallBack(loginCallBack);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type", 3);
        activity.startActivity(intent);
    }

    public void onStop(Context context) {
        FlyingBall.getInstance().onStop();
    }

    /**
     * Clears the session before releasing, so later guards see the user as logged out.
     */
    @Override
    public void DoRelease(Context context) {
        SessionManager.getInstance().setLogin(false);
        SessionManager.getInstance().setSession(null);
        FlyingBall.getInstance().destroy();
        AntiAddictionSystemManager.release();
        if(secretReceiver !=null) {
            // unregisterReceiver works only on the context that registered the receiver.
            // secretReceiver and changeUserReceiver were registered on the activity, so the same
            // activity should be passed here.
            context.unregisterReceiver(secretReceiver);
            secretReceiver=null;
        }
        if(changeUserReceiver != null){
            context.unregisterReceiver(changeUserReceiver);
            changeUserReceiver = null;
        }

        if(mSplashHandler != null ) {
            // Passing null removes every pending message, which cancels a scheduled splash hide
            // together with its callback.
            mSplashHandler.removeCallbacksAndMessages(null);
            mSplashHandler = null;
        }
    }

    @Override
    public void showChargeView(final Activity activity, final PayInfo info) {
        // The returned result is used directly as the page URL. Amount goes as a String and
        // orientation comes from PayInfo.getLanscape.
        ApiClient.getInstance(activity).h5orderCreateUrl(info, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                Intent intent = new Intent(activity, GowanH5PActivity.class);
                intent.putExtra("url", result);
                intent.putExtra("Lanscape", info.getLanscape());
                intent.putExtra("amount", String.valueOf(info.getAmount()));
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public void setDebuggable(boolean isdebuggable) {
        CQLog.setEnabled(isdebuggable);
    }

    @Override
    public void createFloatView(int[] location) {
    }

    @Override
    public void controlFlowView(Activity activity, boolean isShow) {
        // Showing loads pasted credentials first, then starts anti-addiction and the float ball.
        // Both of these return early unless a login and a session are present.
        if (isShow) {
            PasteLoginApi.getInstance(activity).loadAccountPwd(activity);//加载粘贴的账号密码

            // 进入游戏开启防沉迷
            openAntiAddiction(activity);
            // 显示浮窗
            showFloatWindow(activity, null);
        } else {

            // This upload needs the session, so callers run controlFlowView(false) before clearing
            // it; showReloginView follows that order.
            cancelAntiAddiction(activity);
            cancelFloatWindow(activity);

        }
    }

    /**
     * location is not read; the ball is shown with displayFull only for a logged-in session, and
     * any exception is only printed.
     */
    public void showFloatWindow(Activity context, int[] location) {
        if (!SessionManager.getInstance().isLogin() || SessionManager.getInstance().getSession() == null) {
            return;
        }

        try {
            FlyingBall.getInstance().displayFull(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showFloatWindow, this does not check the login state.
     */
    public void showFlyingBall(Activity activity) {
        FlyingBall.getInstance().init(activity, true);
    }

    public void cancelFloatWindow(Activity activity) {
        // When the activity is finishing, the ball is left untouched.
        if (activity.isFinishing()) {
            return;
        }

        FlyingBall.getInstance().disappear();
    }

    public void openAntiAddiction(Activity context) {
        if (!SessionManager.getInstance().isLogin()
                || SessionManager.getInstance().getSession() == null) {
            return;
        }
        // Starts the anti-addiction timing only for a logged-in session.
        AntiAddictionSystemManager.getInstance(context)
                .openAntiAddictionSystem();//开启防沉迷系统
    }

    public void cancelAntiAddiction(Activity context) {
        if (!SessionManager.getInstance().isLogin()
                || SessionManager.getInstance().getSession() == null) {
            return;
        }
        // Online time is uploaded before the system is closed.
        AntiAddictionSystemManager.getInstance(context).uploadAntiAddictionTime();//上传在线时长
        AntiAddictionSystemManager.getInstance(context).closeAntiAddictionSystem();//关闭防沉迷系统

    }

    @Override
    public void showReloginView(Activity activity, LoginCallBack callBack) {
        // Float view and anti-addiction close while the old session is still set, so
        // cancelAntiAddiction can still upload the online time before the session is cleared
        // below.
        controlFlowView(activity, false);
        SessionManager.getInstance().setLogin(false);
        SessionManager.getInstance().setSession(null);
        GowanService.autoLoadUser(activity);
        CallbackManager.getInstance().setLoginCallBack(callBack);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type", 3);
        activity.startActivity(intent);
    }

    public void showExitView(Activity activity, ExitCallBack back) {

        // Confirm reports code 0 ("退出游戏") and the visible "暂不" (cancel) reports code 2 ("继续游戏").
        // Exiting is left to the game.
        TipsDialog tipsDialog = DialogHelper
                .showTipsOnlyNoClose(activity, "退出游戏提示"
                        , "您确认立即退出游戏吗？", "立即退出", "暂不");
        // Each listener reports through ExitCallBack only; the dialog itself takes no other
        // action.
        tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {//点击确定按钮，退出游戏
                back.onFinish("退出游戏", 0);
            }
        });

        tipsDialog.setOnCancelListener(new TipsDialog.TipsCancelListener() {
            @Override
            public void onCancel() {//继续游戏
                back.onFinish("继续游戏", 2);
            }
        });


    }

    /**
     * Registered in init and unregistered in DoRelease.
     */
    private ChangeUserReceiver changeUserReceiver;
    /**
     * Reacts to the app-local change-user broadcast by logging the current user out as an in-SDK
     * logout.
     */
    private class ChangeUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If the game activity has been collected or init never ran, the broadcast is ignored.
            Activity activity = mActivityRef != null ? mActivityRef.get() : null;
            if(activity == null) {
                return;
            }
            if(intent.getAction().equals("com.evlenor.change.user"+activity.getPackageName())) {
                // The singleton SdkCenterManger is used rather than this instance. loginOut then
                // reports true to the game's LoginOutCallBack.
                SdkCenterManger.getInstance().controlFlowView(activity, false);
                SdkCenterManger.getInstance().loginOut(activity, true);
            }
        }
    }

    /**
     * A null RoleData is only logged, and the role stored earlier in SessionManager stays in
     * place.
     */
    public void submitExtendDataRoleLogin(Activity context, RoleData data) {
        LoggerUtil.d("****角色登录统计**");
        LoggerUtil.d(String.valueOf(data));
        if (data != null) {
            SessionManager.getInstance().setRoleData(data);
        }
    }

    /**
     * Behaves the same as the role-login path: it logs the data and stores non-null RoleData in
     * SessionManager.
     */
    public void sendExtendDataRoleCreate(Activity context, RoleData data) {
        LoggerUtil.d("****角色创建统计**");
        LoggerUtil.d(String.valueOf(data));
        if (data != null) {
            SessionManager.getInstance().setRoleData(data);
        }
    }



    public void initPluginInApplication(Context context) {

    }

    /**
     * A null callback is ignored, so an earlier registered common callback stays active.
     */
    public void setCommonGowanSdkCallBack(CommonGowanCallBack commonGowanCallBack) {

        if (commonGowanCallBack != null) {
            CallbackManager.getInstance().setCommonCallBack(commonGowanCallBack);
        }

    }

    /**
     * Only logs the request code; the permission results are not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggerUtil.d("登录请求权限返回：" + requestCode);
    }

}
