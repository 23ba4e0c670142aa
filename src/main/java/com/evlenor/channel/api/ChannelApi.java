/*
 * Adapts the UC game SDK to the common channel interfaces, covering initialization, login,
 * payment, role reporting, logout and exit, and it also hooks the application lifecycle. Calls go
 * out through the UCGameSdk singleton, and results come back as SDK events handled by one
 * anonymous receiver created in this class. The receiver shares this instance's mutable fields. A
 * login requested before the SDK reports init success is parked in pendingLogin and replayed once
 * that event arrives. Payment depends on getOrderId running first, because the server's reply
 * fills in the order id, sign and callbackInfo that pay later sends, and pay also needs the
 * accountId set after login verification.
 */
package com.evlenor.channel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.evlenor.channel.jiuyou.compat.UcSdkCompat;
import com.evlenor.common.CQSDK;
import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.CommonSdkClientConfigInfo;
import com.evlenor.common.model.User;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.admonetize.AdMonetizeObserver;
import com.evlenor.common.service.admonetize.impl.JiuyouAdObserver;
import com.evlenor.common.service.distribute.IApplication;
import com.evlenor.common.service.distribute.IChannel;
import com.evlenor.common.service.distribute.IPlatformCallback;
import com.evlenor.common.service.distribute.ISecret;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * One instance carries all session state. The activity passed to the latest public call is kept in
 * mActivity, and the event handlers use it later.
 */
public class ChannelApi implements IChannel, IApplication, ISecret {
    /**
     * Game-facing listener; every use of it is null-checked except in the logout-success handler.
     */
    private CQSDK.onSDKListener mBack;
    private Activity mActivity;
    private boolean inited = false;
    /**
     * Game id read from manifest meta-data during init. It is only passed into ParamInfo.
     */
    private int appId;
    /**
     * Set only by the login-verification handler (openid, falling back to userId) and reset to
     * null on each new login success. It is sent as accountId in both getOrderId and pay.
     */
    private String accountId;
    protected IPlatformCallback implCallback;

    /**
     * The next four fields are overwritten by each getOrderId response. pay reads payOrderId, sign
     * and payCallbackInfo from them; payNotifyUrl is only logged.
     */
    private String payOrderId;
    private String sign;
    private String payCallbackInfo;
    private String payNotifyUrl;

    /**
     * 等待初始化完成后再登录的标记。
     * 在初始化成功前调用 {@link #login} 时置位，初始化成功后补发登录。
     */
    private boolean pendingLogin = false;

    /**
     * 上次 UC login 请求时间戳(ms)，两次实际登录请求之间至少间隔 600ms。
     */
    private long lastLoginRequestTime = 0L;
    /**
     * Compared against the gap since the last accepted doLogin, not since the last login() call.
     */
    private static final long LOGIN_REQUEST_INTERVAL_MS = 600L;

    /**
     * SDK 事件接收器及其注册状态，注销时同步清零。
     */
    private SDKEventReceiver eventReceiver;
    /**
     * Kept beside eventReceiver so that register and unregister stay idempotent under their shared
     * lock.
     */
    private boolean receiverRegistered = false;

    /**
     * The receiver is registered before initSdk runs, so the init result event has a handler to
     * reach. If initSdk throws AliLackActivityException, inited stays false and any login stays
     * parked.
     */
    @Override
    public void init(final Activity activity, CQInitParams commonSdkInitInfo, final CQSDK.onSDKListener callBack, IPlatformCallback implCallback) {
        mActivity = activity;
        mBack = callBack;
        this.implCallback = implCallback;
        // 每次 init 都重置状态，避免复用实例时残留旧的 inited / pendingLogin
        inited = false;
        pendingLogin = false;

        LoggerUtil.d("渠道初始化");
        // 每次 init 都做兜底注册
        ensureEventReceiverRegistered();

        ParamInfo gpi = new ParamInfo();
        // Missing meta-data leaves the game id at whatever ManifestUtil returns for an absent key.
        appId = ManifestUtil.getMetaInt(activity, "gowan_jiuyou_gameId");
        gpi.setGameId(appId);
        // Fixed to portrait; the SDK is not told about any other orientation.
        gpi.setOrientation(UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gpi);
        // Tells the SDK the game has already handled runtime permissions.
        sdkParams.put("game_had_request_permission", true);

        try {
            // 设置 hook context
            UcSdkCompat.hookContext(activity);
            // 初始化9游SDK
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportTapLogin() {
        return false;
    }

    @Override
    public void tapLogin(Activity activity) {

    }

    @Override
    public void login(Activity activity) {
        mActivity = activity;
        LoggerUtil.d("渠道登陆");
        // 未初始化完成时交给初始化成功回调补发
        if (!inited) {
            pendingLogin = true;
            LoggerUtil.d("jiuyou-UC SDK 尚未初始化完成，等待初始化成功后登录");
            return;
        }
        doLogin();
    }

    /**
     * Shared by login() and the init-success replay. It throttles and then calls the SDK with null
     * params.
     */
    private void doLogin() {
        long now = System.currentTimeMillis();
        long gap = now - lastLoginRequestTime;
        // Example: with calls at t=1000 ms and t=1400 ms, the gap of 400 is below 600, so the
        // second call is dropped. A dropped call does not set pendingLogin, so nothing replays it.
        // The first call ever always passes because lastLoginRequestTime starts at 0.
        if (gap < LOGIN_REQUEST_INTERVAL_MS) {
            LoggerUtil.d("jiuyou-登录请求过于频繁，忽略本次调用");
            return;
        }
        lastLoginRequestTime = now;
        try {
            // 使用空参登录
            UCGameSdk.defaultSdk().login(mActivity, null);
            // Clears the parked flag so a later init success does not log in a second time.
            pendingLogin = false;
        } catch (AliNotInitException e) { // 9game UC SDK 未初始化
            // Re-parks the request; the next init-success event calls doLogin again.
            pendingLogin = true;
            LoggerUtil.d("jiuyou-UC SDK 未初始化完成，登录请求延迟处理");
        } catch (AliLackActivityException e) { // 传入的 context activity 为空
            // A missing activity is not retried, because the flag is cleared and the error is
            // swallowed.
            pendingLogin = false;
        }
    }

    @Override
    public void pay(Activity activity, CQOrder chargeInfo) {
        mActivity = activity;
        LoggerUtil.d("渠道支付");

        SDKParams sdkParams = new SDKParams();
        // callbackInfo 优先使用后端透传值；缺失时回退 gameId||orderId
        String callbackInfo = this.payCallbackInfo;
        // getOrderId stores "" rather than null when the key is absent (optString), so both the
        // null and the empty case fall back. For example, game 12 with order A7 gives "12||A7".
        if (callbackInfo == null || callbackInfo.isEmpty()) {
            callbackInfo = CommonSdkClientConfigInfo.getInstance().getGameId() + "||" + chargeInfo.getOrderId();
        }
        // cpOrderId 优先使用后端下单返回的 order_id
        String orderId = this.payOrderId;
        if (orderId == null || orderId.isEmpty()) {
            orderId = chargeInfo.getOrderId();
        }
        sdkParams.put("callbackInfo", callbackInfo);
        // The amount in fen is sent in yuan with its cents, so 600 is sent as "6" and 648 as "6.48".
        String amount = BigDecimal.valueOf(chargeInfo.getAmount(), 2).stripTrailingZeros().toPlainString();
        // toPlainString matters for round amounts. 1000 fen strips to a value printed as 1E+1 in
        // scientific form, but the plain form gives "10".
        sdkParams.put("amount", amount);  //单位为元
        sdkParams.put("cpOrderId", orderId);
        // This is null if no login verification has completed, unlike getOrderId, which falls back
        // to userId.
        sdkParams.put("accountId", accountId);
        sdkParams.put("signType", "MD5");
        sdkParams.put("sign", sign);
        // 9 支付诊断日志：关键参数快照到 logcat 便于复现调用
        LoggerUtil.d("jiuyou-pay callbackInfo=" + callbackInfo
                + ", amount=" + amount
                + ", cpOrderId=" + orderId
                + ", accountId=" + accountId
                + ", sign=" + sign);
        try {
            // Payment results are not returned here; they arrive as SDK events to the receiver.
            UCGameSdk.defaultSdk().pay(activity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.d("charge failed - Exception: " + e.toString() + "\n");
        }
    }

    //向服务器下单，解析返回的 order_id 及 ext 中的 sign、callbackInfo、notifyUrl
    @Override
    public void getOrderId(CQOrder info, final Activity activity, final HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // The same accountId pay will send, with userId used when login verification has not yet
        // set it.
        String orderAccountId = this.accountId;
        if (orderAccountId == null || orderAccountId.isEmpty()) {
            orderAccountId = User.getInstance().userId;
        }
        JSONObject ob = new JSONObject();
        try {
            // The same yuan amount as pay sends, which the server signs.
            ob.put("amount", BigDecimal.valueOf(info.getAmount(), 2).stripTrailingZeros());
            ob.put("accountId", orderAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server request and its response go through implCallback. The wrapper stores the
        // signing fields before passing the unchanged ResultInfo on, so pay called from the
        // caller's callback sees the new values.
        implCallback.getOrderId(ob, info, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // On a null or empty reply the stored fields keep their previous values.
                String data = resultInfo != null ? resultInfo.data : null;
                if (data == null || data.isEmpty()) {
                    LoggerUtil.d("jiuyou-getOrderId 返回 data 为空，跳过 sign 解析");
                    resultInfoCallBack.onFinish(resultInfo);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    payOrderId = json.optString("order_id");
                    // ext arrives as a JSON string nested inside data, so it is parsed a second
                    // time. If it is absent, optString yields "" and the parse throws.
                    JSONObject ext = new JSONObject(json.optString("ext"));
                    sign = ext.optString("sign");
                    payCallbackInfo = ext.optString("callbackInfo");
                    payNotifyUrl = ext.optString("notifyUrl");
                    LoggerUtil.d("jiuyou-getOrderId orderId=" + payOrderId
                            + ", sign=" + sign
                            + ", callbackInfo=" + payCallbackInfo
                            + ", notifyUrl=" + payNotifyUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the caller's flow always continues.
                resultInfoCallBack.onFinish(resultInfo);
            }
        });
    }

    @Override
    public void setDebug(boolean b) {

    }

    /**
     * Always returns true, which together with hasExitView says the SDK shows its own exit dialog.
     * The outcome arrives as the exit-success or exit-cancel events.
     */
    @Override
    public boolean showExitView(Activity activity) {
        mActivity = activity;
        try {
            UCGameSdk.defaultSdk().exit(mActivity, null);
        } catch (AliNotInitException | AliLackActivityException e) {

        }
        return true;
    }

    @Override
    public void submitGameData(final Activity activity, CQRoleData data) {
        mActivity = activity;
        SDKParams params = new SDKParams();
        //玩家角色ID
        params.put("roleId", data.getRoleId());
        //玩家角色名字
        params.put("roleName", data.getRoleName());
        //玩家角色等级，无法解析时为 1
        long roleLevel = 1;
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so both keep the default of 1.
            roleLevel = Long.parseLong(data.getRoleLevel());
        } catch (NumberFormatException e) {
        }
        params.put("roleLevel", roleLevel);
        //角色创建时间，无法解析时使用默认值
        long roleCTime = 1480747870;
        try {
            // A null or unparsable creation time keeps the fixed default set above.
            roleCTime = Long.parseLong(data.getRoleCTime());
        } catch (NumberFormatException e) {
        }
        params.put("roleCTime", roleCTime);
        //区服ID
        params.put("zoneId", data.getServceId());
        //区服名
        params.put("zoneName", data.getServceName());
        try {
            // An invalid-argument rejection by the SDK is swallowed along with the init and
            // activity errors.
            UCGameSdk.defaultSdk().submitRoleData(mActivity, params);
        } catch (IllegalArgumentException | AliNotInitException | AliLackActivityException e) {
        }
    }

    @Override
    public void logout(Activity activity) {
        mActivity = activity;
        try {
            UCGameSdk.defaultSdk().logout(mActivity, null);
        } catch (AliNotInitException | AliLackActivityException e) {
        }
    }

    @Override
    public String getUserId() {
        return User.getInstance().userId;
    }

    @Override
    public String getPlatformVersion() {
        return "9.6.1.1";
    }

    @Override
    public String getPlatformName() {
        return "9game";
    }

    /**
     * Clears state and unregisters the receiver. A later init or applicationOnCreate registers a
     * fresh receiver.
     */
    @Override
    public void onDestroy(Activity activity) {
        // 标记状态失效，允许下次重新 init；下次 init 会通过 ensureEventReceiverRegistered 兜底重注册。
        inited = false;
        pendingLogin = false;
        unregisterEventReceiver();
    }

    @Override
    public boolean hasExitView() {
        return true;
    }

    @Override
    public boolean isNeedChargeSign() {
        return true;
    }

    /**
     * Registering here as well lets SDK events reach a receiver even before the first init call.
     */
    @Override
    public void applicationOnCreate(Application application) {
        // 兜底注册事件接收器
        ensureEventReceiverRegistered();
    }

    /**
     * Installs the PackageManager hook in attachBaseContext, the earliest application callback,
     * before onCreate.
     */
    @Override
    public void attachBaseContext(Application application, Context context) {
        //安装 PackageManager hook
        UcSdkCompat.installPackageManagerHook();
    }

    /**
     * 创建一个新的 SDK 事件接收器。
     */
    private SDKEventReceiver createEventReceiver() {
        // Each @Subscribe id routes one SDK event to the method below it. The handlers read and
        // write this ChannelApi's fields directly, so they act on whichever instance created the
        // receiver.
        return new SDKEventReceiver() {
            @Subscribe(event = 1)
            private void onInitSucc() {
                LoggerUtil.d("初始化成功");
                // This is the only place inited becomes true; it must be set before the replay,
                // because doLogin does not check it, but login() does.
                inited = true;
                if (mBack != null) {
                    mBack.onInitSuccess();
                }
                // 初始化成功后，如果之前有挂起的登录请求，立刻补发
                if (pendingLogin) {
                    LoggerUtil.d("jiuyou-初始化完成，补发登录请求");
                    doLogin();
                }
            }

            @Subscribe(event = 2)
            private void onInitFailed(String msg) {
            }

            @Subscribe(event = 4)
            private void onLoginSucc(final String sid) {
                // The sid is sent for server-side verification together with a fixed app_version
                // value.
                JSONObject ob = new JSONObject();
                try {
                    ob.put("sid", sid);
                    ob.put("app_version", 3);
                    // The handler ignores the Message and reads the verified session from the User
                    // singleton, so it depends on implCallback having stored session data before
                    // dispatching.
                    implCallback.onLoginSuccess(sid, "", ob, null, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // A switched account starts without the previous account's openid.
                            accountId = null;
                            // 提取 sessionData 中的 openid,供后续 getOrderId/pay 使用
                            JSONObject sessionData = User.getInstance().getSessionData();
                            LoggerUtil.d("jiuyou-sessionData=" + (sessionData != null ? sessionData.toString() : "null"));
                            if (sessionData != null) {
                                JSONObject ext = sessionData.optJSONObject("ext");
                                LoggerUtil.d("jiuyou-ext=" + (ext != null ? ext.toString() : "null"));
                                if (ext != null) {
                                    // optString yields "" when ext has no openid, which the empty
                                    // check below then replaces.
                                    accountId = ext.optString("openid");
                                }
                            }
                            if (accountId == null || accountId.isEmpty()) {
                                // 未返回 openid 时兜底使用 userId
                                accountId = User.getInstance().userId;
                            }
                            LoggerUtil.d("jiuyou-登录校验完成，设置 accountId=" + accountId);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Subscribe(event = 5)
            private void onLoginFailed(String msg) {
            }

            // Builds an order summary that is never logged or returned, so this event has no
            // effect beyond the null check.
            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo orderInfo) {
                if (orderInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                    sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                    sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                    sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                }
            }

            // Same unused summary as the order-created handler, for a payment the user left.
            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo orderInfo) {
                if (orderInfo != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
                    sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
                    sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
                    sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
                }
            }

            @Subscribe(event = 13)
            private void onLogoutSucc() {
                // This fires after any successful logout, including one triggered by an
                // account-switch request.
                mBack.onLogout();
                LoggerUtil.d("jiuyou-退出账号成功");
            }

            @Subscribe(event = 14)
            private void onLogoutFailed() {
                LoggerUtil.d("jiuyou-退出账号失败");
            }

            // The order keeps the process alive long enough for the game's exit callback and the
            // activity finish. The Throwable catch keeps a failing callback from skipping finish
            // and the delayed kill.
            @Subscribe(event = 15)
            private void onExitSucc() {
                LoggerUtil.d("jiuyou-SDK退出");

                // 依次标记状态、回调、finish，1s 后结束进程
                inited = false;
                pendingLogin = false;

                if (mBack != null) {
                    try {
                        mBack.onExitSuccess();
                    } catch (Throwable t) {
                        LoggerUtil.d("jiuyou-onExitSuccess 回调异常: " + t);
                    }
                }

                // Copied to a final local so the finish acts on the activity current at exit time.
                final Activity exitActivity = mActivity;
                if (exitActivity != null && !exitActivity.isFinishing()) {
                    exitActivity.finish();
                }

                // 1s 后兜底结束进程
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtil.d("jiuyou-退出兜底结束进程");
                        // Runs on the main looper one second after exit, whether or not the
                        // activity finished.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1000L);
            }

            @Subscribe(event = 16)
            private void onExitCanceled() {
                LoggerUtil.d("jiuyou-放弃退出，继续游戏");
            }

            // Handles the switch by logging out; the game learns of it through the logout-success
            // event, and the sid is unused.
            @Subscribe(event = 23)
            private void onAccountSwitchRequest(String sid) {
                LoggerUtil.d("jiuyou-切换账号");
                logout(mActivity);
            }
        };
    }

    /**
     * 创建 receiver 并注册到 SDK；已注册时立即跳过,保证幂等。
     */
    private synchronized void ensureEventReceiverRegistered() {
        if (eventReceiver != null && receiverRegistered) {
            return;
        }
        // A new receiver is created each time, never reused after unregistering.
        eventReceiver = createEventReceiver();
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        receiverRegistered = true;
        LoggerUtil.d("jiuyou-UC 事件接收器已注册");
    }

    /**
     * 从 SDK 反注册 receiver 并清空引用。
     */
    private synchronized void unregisterEventReceiver() {
        if (eventReceiver == null) {
            return;
        }
        if (receiverRegistered) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            receiverRegistered = false;
        }
        eventReceiver = null;
        LoggerUtil.d("jiuyou-UC 事件接收器已注销");
    }

    /**
     * Delegates to the common agreement view and forwards its result unchanged to the caller's
     * callback.
     */
    @Override
    public void onUserAgreement(final Activity activity, final Callback1 callback1) {
        SDKManager.getInstance().showCommonSecretAgreeView(activity, new Callback1() {
            @Override
            public void onCallBack(Object o) {
                callback1.onCallBack(o);
            }
        });
    }

    @Override
    public void showPrivacy(Activity activity, Callback1 callback1) {
        SDKManager.getInstance().showCommonSecretAgreeView(activity);
    }

    /**
     * Created lazily and stored in a static field, so every ChannelApi instance returns the same
     * observer.
     */
    @Override
    public AdMonetizeObserver getAdObserver() {
        if (sAdObserver == null) {
            sAdObserver = new JiuyouAdObserver();
        }
        return sAdObserver;
    }

    private static AdMonetizeObserver sAdObserver;
}
