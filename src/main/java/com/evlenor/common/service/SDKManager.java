/*
 * Acts as one shared hub between the game and a channel implementation that is loaded by
 * reflection, forwarding lifecycle, login, payment, role and ad calls to it and adding server
 * requests and ad reports around them. Startup runs as init, then componentInit, which resolves an
 * OAID from cache or through the OAID SDK, then apiInit, whose successful server answer queues
 * message 1 to EventHandler; that message sets isInitOK and initialises the channel. Login and pay
 * depend on isInitOK, and login retries through the handler until it is set. The static activity
 * reference is refreshed by several entry points and read everywhere through getActivity.
 * applicationOnCreate is expected to run before init, since it supplies mApplication and
 * mAdvertImpl that later steps read.
 */
package com.evlenor.common.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.channel.api.ActivityAdapter;
import com.evlenor.common.CQExtend;
import com.evlenor.common.CQSDK;
import com.evlenor.common.LocalConfig;
import com.evlenor.common.api.ApiClient;
import com.evlenor.common.api.module.fromid.ReadFromIdApi;
import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.ConfigManager;
import com.evlenor.common.model.QxClientInfo;
import com.evlenor.common.model.User;
import com.evlenor.common.service.admonetize.AdMonetizeApi;
import com.evlenor.common.service.admonetize.AdMonetizeObserver;
import com.evlenor.common.service.admonetize.QxAdRewardVideoListener;
import com.evlenor.common.service.admonetize.QxRewardVideoAd;
import com.evlenor.common.service.advert.AdvertSdkObserverImpl;
import com.evlenor.common.service.advert.impl.AdvertEventUtil;
import com.evlenor.common.service.advert.impl.AdvertStatusEnum;
import com.evlenor.common.service.distribute.IActivityCycle;
import com.evlenor.common.service.distribute.IApplication;
import com.evlenor.common.service.distribute.IChannel;
import com.evlenor.common.service.distribute.IPermission;
import com.evlenor.common.service.distribute.IPlatformCallback;
import com.evlenor.common.service.distribute.IQXSDK;
import com.evlenor.common.service.distribute.IRoleDataAnaly;
import com.evlenor.common.service.distribute.ISecret;
import com.evlenor.common.service.distribute.impl.Distributor;
import com.evlenor.common.service.distribute.impl.PlatformCallbackImpl;
import com.evlenor.common.service.heartbeat.HeartbeatApi;
import com.evlenor.common.service.initactive.impl.InitActiveSdkManager;
import com.evlenor.common.service.pay.OrderApi;
import com.evlenor.common.service.realname.impl.GowanRealNameActivity;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.common.service.update.UpdaterManager;
import com.evlenor.common.util.CommonUtil;
import com.evlenor.common.view.NoticeAdDialog;
import com.evlenor.common.view.NoticeDialog;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.callback.onOaidCallBack;
import com.evlenor.utils.device.OaidUtil;
import com.evlenor.utils.futils.CQLog;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.threadpool.ThreadManager;
import com.evlenor.utils.ui.FindResHelper;
import com.evlenor.utils.ui.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager implements IChannel, IActivityCycle, IRoleDataAnaly, IApplication, IPermission {
    /**
     * Weak so the manager does not keep a finished activity alive; init, login, pay and
     * showExitView replace it, and onDestroy points it at null.
     */
    public static WeakReference<Activity> mActivityRef;
    /**
     * Set only in applicationOnCreate; initAdAfterPrivacyAgreed passes it to the OAID and ad SDKs,
     * so it is null there if that callback never ran.
     */
    public static Application mApplication;

    /**
     * Overwritten in componentInit with the channel's version; it keeps "0.0" when no channel
     * class was found.
     */
    public static String VersionName = "0.0"; // 渠道的版本号
    /**
     * Filled from the "isban" field of the init notice in getNotice; the text "true" makes apiInit
     * stop before channel init and makes login return early.
     */
    static private String isban = "";
    EventHandler eventHandler;
    /**
     * Preference key that keeps the resolved OAID across launches, so later starts skip the OAID
     * SDK and call apiInit at once.
     */
    private static final String SPNAME_OAID = "gowan_oaid";
    /**
     * Preference key that keeps the string fetched by apiGetOaidCem, which is handed to
     * oaidSdkInit, so it is fetched from the server only until first stored.
     */
    private static final String SPNAME_OAID_CEM = "qx_oaid_cem";
    public CQOrder mCQOrder;
    public QxRewardVideoAd mRewardVideoAd;
    private static final long OPEN_AD_CLICK_INTERVAL = 500;
    private static long sLastOpenAdTime = 0;
    public CQSDK.onSDKListener mQxsdkListener;
    /**
     * Screen-dim wake lock taken in init with a timeout, taken again in onResume if it has lapsed,
     * and released in onDestroy.
     */
    PowerManager.WakeLock mwakeLock;
    public CQRoleData mCQRoleData;
    private Runnable timerRunnable;
    private static SDKManager instance;
    private CQInitParams sdkInitInfo;
    /**
     * Only checked by pay, which shows a reminder toast when false but still goes on with the
     * payment.
     */
    private boolean isSubmitData = false; // 判断角色登录是否发送过，正常游戏顺序是：初始化-登录-角色登录
    /**
     * Becomes true only in EventHandler message 1 and false again in onDestroy; pay, login and
     * hasExitView are gated on it.
     */
    private boolean isInitOK = false;
    /**
     * Receiver registered by showCommonSecretAgreeView for the privacy-agree broadcasts; it is
     * unregistered on the broadcast, on a later call, or in onDestroy.
     */
    BroadcastReceiver secretReceiver;
    Callback1 secretCallback;
    /**
     * Bound to the main looper; in the shown code it is used only by onStop to drop a pending
     * timerRunnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in applicationOnCreate from getAdvertImpl; null when no advert app id is configured, and
     * every advert report below is skipped then.
     */
    public AdvertSdkObserverImpl mAdvertImpl;

    /**
     * Returns null both before any activity was stored and after the stored one has been garbage
     * collected, so callers must check.
     */
    public static Activity getActivity() {
        Activity activity = null;
        if (mActivityRef != null) {
            activity = mActivityRef.get();
        }
        return activity;
    }

    /**
     * the return type of platform interface
     */
    private IChannel mImpl;

    public SDKManager() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    @Override
    public void init(final Activity activity, CQInitParams info, final CQSDK.onSDKListener sdkListener, IPlatformCallback platformCallback) {
        // Stored first because componentInit and the OAID callbacks read the activity through
        // getActivity.
        mActivityRef = new WeakReference<>(activity);
        sdkInitInfo = info;
        PowerManager pm = (PowerManager) activity
                .getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // The lock is tagged with the package name and acquired with a timeout of 10 × 60 ×
            // 1000 = 600000 ms; any failure to acquire is swallowed.
            mwakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK,
                    activity.getPackageName());
            try {
                mwakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            } catch (Throwable e) {
            }
        }
        // The game's listener is wrapped so that login success is reported to the advert observer
        // before the game hears of it.
        this.mQxsdkListener = setPlatformSdkCallBackCenter(sdkListener);
        // Loads or reuses the reflected channel; a null result here means the channel class is
        // missing or cannot be built.
        mImpl = getCommonInterfaceImpl(activity);

        if (mImpl == null) {
            // Only warns; componentInit then reports onInitFailed after ad setup has run.
            ToastUtil.getToastUtil().showToast("找不到渠道融合文件，请检查类名是否匹配");
        }
        // The no-argument Handler constructor binds to the calling thread's looper, so init must
        // run on a thread that has one, normally the main thread.
        eventHandler = new EventHandler(this);
        componentInit(activity);
    }

    /**
     * Must follow init, which sets mImpl and mQxsdkListener; it ends either in onInitFailed or,
     * once an OAID is known, in apiInit.
     */
    public void componentInit(final Activity activity) {
        // SpUtils needs its context before any of the preference reads below.
        SpUtils.setContext(activity.getApplicationContext());
        if (mImpl != null) {
            final AdMonetizeObserver adObserver = mImpl.getAdObserver();
            if (adObserver != null) {
                // The channel's ad observer is registered before initAcSDK so the ad layer starts
                // with it in place.
                AdMonetizeApi.getInstance().setAdObserver(adObserver);
            }

        }
        AdMonetizeApi.getInstance().initAcSDK(activity);
        // When privacy was agreed in an earlier session, ad and OAID setup starts at once, even if
        // the channel turns out to be missing below.
        if (QxClientInfo.isAgreeSecret(activity)) {
            LoggerUtil.d("componentInit: 检测到已同意隐私协议，自动初始化广告/OAID");
            initAdAfterPrivacyAgreed();
        }
        if (mImpl == null) {
            // mQxsdkListener is the wrapper made in init, so the game receives this failure with
            // code -1.
            mQxsdkListener.onInitFailed(-1, "初始化失败");
            ToastUtil.getToastUtil().showToast("平台id参数错误，请检查配置清单");
            return;
        }
        VersionName = mImpl.getPlatformVersion();
        LoggerUtil.d(getInstance().getPlatformName() + "|" + VersionName);
        // Cached path: the stored OAID is given to OaidUtil and apiInit runs without waiting for
        // the OAID SDK.
        if (!TextUtils.isEmpty(SpUtils.getStringValue(activity, SPNAME_OAID))) {
            LoggerUtil.d("1client--OAID缓存池,获取的oaid是:" + SpUtils.getStringValue(activity, SPNAME_OAID), "cqyx_event");
            // KEY_OAID is a growing log text that applicationOnCreate clears each launch; each
            // OAID found is appended after a newline and a label.
            SpUtils.setStringValue(activity, SpUtils.KEY_OAID, SpUtils.getStringValue(activity, SpUtils.KEY_OAID) + "\nsdk获取的oaid：" + SpUtils.getStringValue(activity, SPNAME_OAID));
            OaidUtil.getInstance().setOaid(SpUtils.getStringValue(activity, SPNAME_OAID));
            apiInit();
        } else {
            // Runs oaidSdkInit on the main thread with msg.obj as its string argument;
            // String.valueOf turns a null obj into "null".
            final Handler mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OaidUtil.getInstance().oaidSdkInit(activity, String.valueOf(msg.obj), new onOaidCallBack() {
                        @Override
                        public void OnResult(String oaid) {
                            LoggerUtil.d("client--OAIDSDK初始化,获取的oaid是:" + oaid, "cqyx_event");
                            SpUtils.setStringValue(activity, SpUtils.KEY_OAID, SpUtils.getStringValue(activity, SpUtils.KEY_OAID) + "\nsdk获取的oaid：" + oaid);
                            SpUtils.setStringValue(SDKManager.getActivity(), SPNAME_OAID, oaid);
                            apiInit();
                        }
                    });
                }
            };
            // A stored string is reused; otherwise it is fetched once, stored, and then handed to
            // the same handler.
            if (!TextUtils.isEmpty(SpUtils.getStringValue(activity, SPNAME_OAID_CEM))) {
                Message message = new Message();
                message.obj = SpUtils.getStringValue(activity, SPNAME_OAID_CEM);
                mainHandler.sendMessage(message);
            } else {
                ApiClient.getInstance(activity).apiGetOaidCem(new Callback1<String>() {
                    @Override
                    public void onCallBack(String cenStr) {
                        SpUtils.setStringValue(activity, SPNAME_OAID_CEM, cenStr);
                        Message message = new Message();
                        message.obj = cenStr;
                        mainHandler.sendMessage(message);
                        LoggerUtil.d("oaid:" + cenStr);
                    }
                });
            }
        }
    }

    /**
     * Callers are componentInit's two OAID paths, login and EventHandler message 0; each call
     * sends a fresh init request to the server.
     */
    private void apiInit() {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(getActivity(), AdvertStatusEnum.SDK_INIT, null);
            // The advert thread pool is prepared only when an advert observer exists, right after
            // the SDK_INIT report.
            AdvertEventUtil.initThreadPool();
        }
        // The activation report is sent on every apiInit call, before the init request itself.
        InitActiveSdkManager.getInstance(getActivity()).sdkActive();
        ApiClient.getInstance(getActivity()).sdkInit(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo initResult) {
                LoggerUtil.d("api--初始化完成，当前请求的包id：" + ReadFromIdApi.getRealFromId(getActivity()) + " 返回码:" + initResult.code, "cqyx_event");
                // Code 0 with empty data does nothing further: no retry is scheduled and the
                // channel is not initialised.
                if (initResult.code == 0) {
                    if (!TextUtils.isEmpty(initResult.data)) {
                        try {
                            JSONObject jsonData = new JSONObject(initResult.data.trim());
                            // Notices and the micro-client launch need a live activity; if it is
                            // gone they are skipped, but channel init below still proceeds.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getNotice(jsonData);
                                noticeWeiDuan(jsonData);
                                int openHeartbeat = jsonData.optInt("open_heartbeat", 0);
                                // Only the value 1 turns heartbeat on; a missing key reads as 0,
                                // which turns it off.
                                HeartbeatApi.openHeartbeat = openHeartbeat == 1;
                                // 获取 show_agreement，默认为 1（需要展示隐私协议）
                                int showAgreement = jsonData.optInt("show_agreement", 1);
                                // A missing key reads as 1, so ads start early only when the
                                // server explicitly sends 0.
                                if (showAgreement == 0) {
                                    LoggerUtil.d("apiInit: 服务器返回 show_agreement=0，自动初始化广告/OAID");
                                    initAdAfterPrivacyAgreed();
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("commonsdk", "融合初始化解析出现异常");
                        }
                        // getNotice above has just set isban from this same response, so a ban
                        // notice stops this init before the channel is started.
                        if ("true".equals(isban)) {
                            FLoggerUtil.e("isban is true,不再继续");
                            return;
                        }

                        // A repeated apiInit must not initialise the channel a second time.
                        // Message what=1 sets isInitOK on the handler thread; answers that arrive
                        // before it runs queue more what=1 messages, which the handler skips.
                        if (!isInitOK) {
                            Message message = new Message();
                            // The server's init answer is attached to the init params so the
                            // channel receives it in EventHandler message 1.
                            sdkInitInfo.setResultInfo(initResult);
                            message.obj = sdkInitInfo;
                            message.what = 1;
                            eventHandler.sendMessage(message);
                        }
                    }
                } else {
                    LoggerUtil.d("api初始化失败, code=" + initResult.code + ", msg=" + initResult.msg +
                            ", data=" + initResult.data);

                    // Any non-zero code schedules message 0, which calls apiInit again after 2000
                    // ms; this repeats on each failed answer.
                    eventHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
    }

    /**
     * Ad setup runs only after the channel's own agreement flow answers; a channel without ISecret
     * is treated as already agreed.
     */
    public void userAgreement(Activity activity, final Callback1<Boolean> callback1) {
        if (mImpl instanceof ISecret) {
            ((ISecret) mImpl).onUserAgreement(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    initAdAfterPrivacyAgreed();
                    callback1.onCallBack(true);
                }
            });
        } else {
            initAdAfterPrivacyAgreed();
            callback1.onCallBack(true);
        }
    }

    /**
     * Reached from componentInit, apiInit, userAgreement and both branches of
     * showCommonSecretAgreeView, with no guard here, so AdMonetizeApi.initSDK may be called more
     * than once.
     */
    public void initAdAfterPrivacyAgreed() {
        CQLog.e("SDKManager", "=== initAdAfterPrivacyAgreed 被调用, mApplication=" + (mApplication != null ? "已设置" : "null"));
        // A Throwable from the OAID SDK is caught so ad initialisation below still runs.
        try {
            if (mApplication != null) {
                OaidUtil.getInstance().MdidSdkApplicationInit(mApplication);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        CQLog.e("SDKManager", "=== initAdAfterPrivacyAgreed: 即将调用 AdMonetizeApi.initSDK");
        AdMonetizeApi.getInstance().initSDK(mApplication);
        CQLog.e("SDKManager", "=== initAdAfterPrivacyAgreed: initSDK 调用完成");
    }

    /**
     * Only a channel implementing ISecret shows anything; otherwise callback1 is never called.
     */
    public void showPrivacy(Activity activity, final Callback1 callback1) {
        if (mImpl instanceof ISecret) {
            ((ISecret) mImpl).showPrivacy(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    callback1.onCallBack(o);
                }
            });
        }
    }

    public void showCommonSecretAgreeView(final Activity activity) {
        Intent mIntent = new Intent(activity, SecretActivity.class);
        activity.startActivity(mIntent);
    }

    /**
     * A later call replaces secretCallback, so only the most recent caller is answered, and
     * unregisters the receiver of the earlier call.
     */
    public void showCommonSecretAgreeView(final Activity activity, final Callback1 callback1) {
        secretCallback = callback1;
        // Not agreed yet: register for the agree broadcast, then open SecretActivity, which is
        // expected to send it.
        if (!QxClientInfo.isAgreeSecret(activity)) {
            // A receiver left from an earlier call is removed first so only one is ever
            // registered.
            if (secretReceiver != null) {
                activity.unregisterReceiver(secretReceiver);
            }
            secretReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Either action is accepted; the first is suffixed with the package name so it
                    // matches only this app's broadcast.
                    if (intent.getAction().equals("secretAgreeCallBack" + activity.getPackageName()) || intent.getAction().equals("agree_privacy")) {
                        // The receiver removes itself before running ad setup and the callback, so
                        // a second broadcast is ignored.
                        activity.unregisterReceiver(secretReceiver);
                        secretReceiver = null;
                        // 隐私协议同意后重新触发广告初始化
                        initAdAfterPrivacyAgreed();
                        secretCallback.onCallBack(true);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("secretAgreeCallBack" + activity.getPackageName());
            filter.addAction("agree_privacy");
            // From Android 13 the flag RECEIVER_NOT_EXPORTED is passed so the receiver takes
            // broadcasts only from within the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(secretReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(secretReceiver, filter);
            }
            Intent mIntent = new Intent(activity, SecretActivity.class);
            // SECRET_CODE travels as the "requestCode" extra for SecretActivity to read.
            mIntent.putExtra("requestCode", SECRET_CODE);
            activity.startActivity(mIntent);

        } else {
            // 已同意过隐私协议，也要触发广告初始化
            initAdAfterPrivacyAgreed();
            // Already agreed: the callback fires at once with true and no screen is shown.
            secretCallback.onCallBack(true);
        }
    }

    /**
     * Forwards to the channel when it implements IPermission, then reports the event to the advert
     * observer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mImpl instanceof IPermission) {
            ((IPermission) mImpl).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(getActivity(), AdvertStatusEnum.ON_REQUEST_PERMISSIONS, null);
        }
    }

    /**
     * Asks the server whether real-name verification is still needed and either answers at once or
     * opens the verification screen.
     */
    public void showRealNameActivity(final Activity activity, final CQExtend.ExtendCallBack realNameCallBack) {
        // 向服务器请求 是否需要实名认证的接口
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "2");
        ApiClient.getInstance(activity).realNameApply(map, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                int realNameCode = resultInfo.code;
                FLoggerUtil.d(resultInfo.toString());
                // The network callback may arrive off the main thread, so the callback and the
                // activity launch are moved to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 means already verified: onSuccess gets a one-element array
                        // holding a JSON object with code 0 and a message.
                        if (realNameCode == 0) { //已经实名认证，无需再次认证
                            Object[] os = new Object[1];
                            JSONObject jsonObject = new JSONObject();
                            os[0] = jsonObject;
                            try {
                                jsonObject.put("code", 0);
                                jsonObject.put("msg", "已经进行过实名认证，无需多次认证");
                                realNameCallBack.onSuccess(os);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other code, including errors, opens the verification flow, which
                            // receives the same callback.
                            GowanRealNameActivity.RealNameRequest(activity, realNameCallBack);
                        }

                    }
                });
            }
        });
    }

    /**
     * Kept so showAlertDialog can tell whether a ban dialog is already on screen.
     */
    AlertDialog banDialog = null;

    /**
     * Builds the ban dialog from a layout found by name through FindResHelper; its confirm area
     * only dismisses the dialog.
     */
    private void showAlertDialog(Activity context, String title, String msg) {
        // While one ban dialog is showing, further calls return so dialogs do not stack.
        if (banDialog != null && banDialog.isShowing()) {
            FLoggerUtil.d("有dialog展示..");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        View view = View.inflate(context, FindResHelper.RLayout("gowan_commonsdk_ban_dialog"), null);
        TextView tv_title = (TextView) view.findViewById(FindResHelper.RId("tv_title"));
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setText(title);
        TextView tv_msg = (TextView) view.findViewById(FindResHelper.RId("tv_msg"));
        // Two tab characters are prefixed to the message as an indent.
        tv_msg.setText("\t\t" + msg);
        TextView conf = (TextView) view.findViewById(FindResHelper.RId("confi"));
        TextPaint tpc = conf.getPaint();
        tpc.setFakeBoldText(true);
        conf.setText("确定");
        RelativeLayout rl_confrim = (RelativeLayout) view.findViewById(FindResHelper.RId("rl_confrim"));
        banDialog = builder.setView(view).create();
        banDialog.show();
        rl_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    banDialog.dismiss();
                } catch (Exception e) {
                    FLoggerUtil.Ex(e);
                }
            }
        });
    }


    private void downTime() {
        ApiClient.getInstance(getActivity()).downTime(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                boolean isDownTime = false; // 默认不是维护时间

                String downTimeStr = result.data;
                FLoggerUtil.d("downTime=" + downTimeStr);
                try {
                    if (!TextUtils.isEmpty(downTimeStr)) {
                        JSONObject downTimeJson = new JSONObject(downTimeStr);
                        String isDowntime = downTimeJson.getString("start_time");// 开始时间
                        String downTimeOver = downTimeJson.getString("end_time");// 结束时间
                        if (CommonUtil.checkDownTime(isDowntime, downTimeOver)) {
                            String content = downTimeJson.getString("content");// 文字描述
                            FLoggerUtil.d("服务器维护中 content=" + content);
                            isDownTime = true;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                noticeDialog = NoticeDialog.newNoticeDialog(getActivity(), null,
                                        "公告", content, "center", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                noticeDialog.dismiss();
                                                getActivity().finish();
                                            }
                                        }, null);
                                noticeDialog.show();
                            }
                        }
                    } else {
                        LoggerUtil.d("commonsdk", "宕机公告出现异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoggerUtil.d("commonsdk", "宕机公告出现异常");
                }
                // 输出 初始化服务器维护中
                if (isDownTime) {
                    mQxsdkListener.onInitFailed(-1, "服务器维护");
                    LoggerUtil.d("commonsdk", "服务器维护");
                }
            }
        });
    }

    /**
     * Shared by the notice paths, so a newer notice replaces the reference to an older one.
     */
    private Dialog noticeDialog;

    /**
     * Applies only when the configured game type is "micro" and the response has a "micro" object;
     * its "game_url" is sent to the H5 module.
     */
    private void noticeWeiDuan(JSONObject jsonData) {
        if (ConfigManager.getInstance().getGameTypeStr(getActivity()).equals("micro") && jsonData.has("micro")) {
            Object[] os = new Object[1];
            JSONObject jsonWeiDuan = jsonData.optJSONObject("micro");
            // Distributor is initialised right before the message so the H5 module can receive it.
            Distributor.init();
            os[0] = jsonWeiDuan.optString("game_url");
            Distributor.sendMsg2Module(getActivity(), Distributor.MODULE_H5, os);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FLoggerUtil.e("onConfigurationChanged");
    }

    /**
     * Parses "init_notice" and shows either a ban dialog, a text notice or an image notice on the
     * handler's thread.
     */
    private void getNotice(JSONObject jsonData) {
        try {
            // No "init_notice" key means no notice, and isban is left as it was.
            if (!jsonData.has("init_notice")) {
                return; // 无公告数据不解析
            }

            JSONObject jsonNotice = jsonData.optJSONObject("init_notice");// 获取 Json字符串中key 为init_notice 的value值
            if (jsonNotice == null || jsonNotice.length() == 0) {
                FLoggerUtil.e("非公告 jsonNotice is null");
                return;
            }
            // getString throws when any of these keys is missing, so one absent field drops the
            // whole notice through the catch below, isban included.
            final String title = jsonNotice.getString("title");// 公告标题
            final String content = jsonNotice.getString("content");// 公告内容
            final String url_type = jsonNotice.getString("url_type");
            final String url = jsonNotice.getString("url");//具体的网址
            final String image_land = jsonNotice.getString("image_land");//横屏图片
            final String image = jsonNotice.getString("image");//竖屏图片
            // The value is discarded; the call only requires "id" to be present.
            jsonNotice.getString("id");
            final String align = jsonNotice.getString("align");// 公告内容的对齐方式 center,left,right
            isban = jsonNotice.getString("isban");
            if (isban.equals("true")) {
                // Posted to eventHandler because this runs inside the network callback, while
                // dialogs need the handler's thread.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getActivity(), title, content);
                    }
                });
            } else {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty "image" gives a text notice; otherwise an image notice is built
                        // from the picture for the current orientation.
                        if (TextUtils.isEmpty(image)) {
                            FLoggerUtil.d("newNoticeDialog");
                            noticeDialog = NoticeDialog.newNoticeDialog(getActivity(), url, title, content, align, null, url_type);
                            noticeDialog.show();
                        } else {
                            FLoggerUtil.d("newNoticeAdDialog");
                            // Portrait uses "image"; any other orientation uses "image_land".
                            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(getActivity(), image, url, title, url_type);
                            } else {
                                noticeDialog = NoticeAdDialog.newNoticeAdDialog(getActivity(), image_land, url, title, url_type);
                            }
                            noticeDialog.show();
                        }
                    }
                });
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            FLoggerUtil.e("解析公告异常");
        }
    }

    /**
     * Assigns mAdvertImpl even on the null return; applicationOnCreate overwrites it with the
     * result, so no app id ends with the field null.
     */
    public AdvertSdkObserverImpl getAdvertImpl(Context context) {
        mAdvertImpl = AdvertSdkObserverImpl.getInstance(context);
        if (mAdvertImpl == null) {
            return null;
        }

        String appId = ConfigJsonCatchUtil.getToutiaoAppId(context);
        if (!TextUtils.isEmpty(appId)) {
            return mAdvertImpl;
        } else {
            return null;
        }

    }

    /**
     * Builds the channel class once by name and caches it in mImpl; on a lookup or construction
     * failure it returns null and tries again on the next call.
     */
    public IChannel getCommonInterfaceImpl(Context context) {
        try {
            if (mImpl == null) {
                Class<IChannel> channelsdk = (Class<IChannel>) Class.forName("com.evlenor.channel.api.ChannelApi");
                mImpl = channelsdk.newInstance();
            }
            return mImpl;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return mImpl;


    }

    /**
     * Application.attachBaseContext 阶段的初始化，转发给渠道实现
     *
     * @param baseContext
     */
    @Override
    public void attachBaseContext(Application application, Context baseContext) {
        // The base context is published to ActivityAdapter before the channel sees it.
        ActivityAdapter.mContext = baseContext;
        // Forwarded only when the channel also implements IApplication.
        if (getCommonInterfaceImpl(baseContext) instanceof IApplication) {
            ((IApplication) getCommonInterfaceImpl(baseContext)).attachBaseContext(application, baseContext);
        }
    }

    /**
     * Application.onCreate 阶段初始化工具类及渠道实现
     *
     * @param application
     */
    @Override
    public void applicationOnCreate(Application application) {
        // Stored first because later ad and OAID setup depends on it.
        mApplication = application;
        // 先清空上一会话缓存的oaid
        SpUtils.setStringValue(application, SpUtils.KEY_OAID, "");
        // Resource lookup and toasts are prepared before the channel's onCreate, which may use
        // them.
        FindResHelper.init(application);
        ToastUtil.getToastUtil().init(application);
        boolean isLogDebug = ConfigJsonCatchUtil.getLogDebug(application);
        // The log switch comes from the bundled configuration here; setDebug can override it
        // later.
        CQLog.setEnabled(isLogDebug);
        if (getCommonInterfaceImpl(application) instanceof IApplication) {
            ((IApplication) getCommonInterfaceImpl(application)).applicationOnCreate(application);
        }
        // APPLICATION_INIT is the first advert report; it is sent only when an app id is
        // configured.
        mAdvertImpl = getAdvertImpl(application);
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(application, AdvertStatusEnum.APPLICATION_INIT, application);
        }
        // The channel's ad observer is registered here as well as in componentInit, so ads can see
        // it before any activity exists.
        if (mImpl != null) {
            final AdMonetizeObserver adObserver = mImpl.getAdObserver();
            if (adObserver != null) {
                AdMonetizeApi.getInstance().setAdObserver(adObserver);
            }
        }
    }

    @Override
    public void login(Activity context) {
        // A ban recorded from the init notice triggers a fresh apiInit and ends the login.
        if (!TextUtils.isEmpty(isban) && isban.equals("true")) {
            apiInit();
            FLoggerUtil.w("isban is true stop login");
            return;
        }

        mActivityRef = new WeakReference<>(context);

        // The cached user is cleared before every login attempt, so pay sees an empty user id
        // until the channel reports a new login.
        User.getInstance().clean();
        // Before init completes, apiInit is started and message 3 retries login after 250 ms; each
        // retry sends another init request until isInitOK is true.
        if (!isInitOK) {
            apiInit();
            LoggerUtil.d("sdk没有初始化");
            eventHandler.sendEmptyMessageDelayed(3, 250L);
        } else if (mImpl != null) {
            LoggerUtil.d("调起sdk登录");
            mImpl.login(context);
        }
    }

    /**
     * False when no channel is loaded.
     */
    @Override
    public boolean supportTapLogin() {
        return mImpl != null && mImpl.supportTapLogin();
    }

    @Override
    public void tapLogin(Activity activity) {
        if (mImpl != null) {
            mImpl.tapLogin(activity);
        }
    }

    // 充值过程
    @Override
    public void pay(final Activity context, final CQOrder chargeInfo) {
        if (!isInitOK) {
            ToastUtil.getToastUtil().showToast("初始化未成功，请重新打开游戏");
            Log.e("commonsdk", "初始化失败，停止充值");
            return;
        }
        mActivityRef = new WeakReference<>(context);
        this.mCQOrder = chargeInfo;
        // Missing role data only earns a reminder toast; the payment still goes ahead.
        if (!isSubmitData) {
            ToastUtil.getToastUtil().showToast("角色登录、切换后请发送运营统计数据！~");
        }
        final String userId = User.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            // An empty user id ends the payment with state false and a message on the order, and
            // the channel is never called.
            chargeInfo.setState(false);
            chargeInfo.setMsg("用户信息过期，请重新登录");
            FLoggerUtil.d("用户信息过期，请重新登录");
            return;
        }
        // The order starts as failed with a generic message; deChargeInfoResult sets state true
        // only on a parsed server answer.
        chargeInfo.setState(false);
        chargeInfo.setMsg("获取充值信息失败，请稍后再试");
        if (mImpl instanceof IQXSDK) {
            ((IQXSDK) mImpl).payCheck(getActivity(), chargeInfo, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    // Only a Boolean true goes on to the order; false or any other value ends the
                    // payment without a callback.
                    if (o instanceof Boolean) {
                        boolean canPay = (boolean) o;
                        if (canPay) {
                            commonMakeOrder(context, chargeInfo);
                        }
                    }
                }
            });
        } else {
            commonMakeOrder(context, chargeInfo);
        }
    }

    /**
     * A channel that needs a charge signature creates the order itself; otherwise the server order
     * is created through getOrderId.
     */
    private void commonMakeOrder(final Activity context, final CQOrder chargeInfo) {
        if (mImpl.isNeedChargeSign()) {
            mImpl.getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo resultInfo) {
                    FLoggerUtil.d("特殊渠道获取订单信息");
                    deChargeInfoResult(context, chargeInfo, resultInfo);
                }
            });
        } else {
            getOrderId(chargeInfo, context, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo result) {
                    FLoggerUtil.d("普通获取订单信息");
                    deChargeInfoResult(context, chargeInfo, result);
                }
            });
        }
    }

    /**
     * Turns the order answer into fields on chargeInfo; only an order whose state became true goes
     * on to the notify step.
     */
    public void deChargeInfoResult(final Activity context, final CQOrder chargeInfo, ResultInfo resultInfo) {
        LoggerUtil.d("deChargeInfoResult: code=" + (resultInfo != null ? resultInfo.code : "null") +
                ", msg=" + (resultInfo != null ? resultInfo.msg : "null") +
                ", data=" + (resultInfo != null ? resultInfo.data : "null"));
        if (resultInfo != null && resultInfo.code == 0) {
            if (!TextUtils.isEmpty(resultInfo.data)) {
                try {
                    JSONObject object = new JSONObject(resultInfo.data);
                    // "order_id" is required and throws when absent; the other fields fall back to
                    // empty strings.
                    chargeInfo.setOrderId(object.getString("order_id"));
                    chargeInfo.setOrderSign(object.optString("order_sign"));
                    chargeInfo.setCut_pay(object.optString("cut_pay"));
                    chargeInfo.setExt(object.optString("ext"));
                    chargeInfo.setChannelProductId(object.optString("channel_product_id"));
                    chargeInfo.setState(true);
                    // The advert report and the local save happen only after every field has been
                    // set.
                    advertCreateOrderReport(context, chargeInfo);
                    OrderApi.saveOrder(context, chargeInfo);
                } catch (JSONException e) {
                    chargeInfo.setState(false);
                    e.printStackTrace();
                }
            }
        } else {
            // A null result or a non-zero code shows the server message, or an empty one when
            // resultInfo is null, as a toast and on the order.
            final String msg = resultInfo != null ? resultInfo.msg : "";
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast(msg);
                }
            });
            chargeInfo.setState(false);
            chargeInfo.setMsg(msg);
        }
        // Covers a failure answer, a parse error and code 0 with empty data, which keeps the
        // failed state set in pay.
        if (!chargeInfo.isState()) {
            return;
        }

        ApiClient.getInstance(getActivity()).orderNotify(new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                if (result == null) {
                    mImpl.pay(getActivity(), chargeInfo);
                }
            }
        });
    }

    /**
     * Server order creation; the null argument is passed to orderCreate unchanged.
     */
    @Override
    public void getOrderId(CQOrder chargeInfo, Activity context, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        ApiClient.getInstance(getActivity()).orderCreate(chargeInfo, null, resultInfoCallBack);
    }

    // 创建订单上报
    private void advertCreateOrderReport(Context context, CQOrder chargeInfo) {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(context, AdvertStatusEnum.SDK_CREATE_ORDER, chargeInfo);
        }
    }


    /**
     * Refreshes the stored activity, then lets the channel decide; with no channel it reports that
     * no exit view was shown.
     */
    @Override
    public boolean showExitView(Activity context) {
        mActivityRef = new WeakReference<>(context);

        if (mImpl != null) {
            return mImpl.showExitView(context);
        }
        return false;
    }

    /**
     * Turns logging on or off and passes the same switch to the channel when one is loaded.
     */
    @Override
    public void setDebug(boolean log) {
        CQLog.setEnabled(log);
        if (mImpl != null) {
            mImpl.setDebug(log);
        }

    }

    /**
     * Validates role data, starts heartbeat and the role-login report, preloads a reward ad, then
     * forwards to the channel.
     */
    @Override
    public void submitGameData(Activity activity, CQRoleData data) {
        String userMoney = data.getUserMoney();
        String vipLevel = data.getVipLevel();
        // Missing money or VIP level stops the whole submission, so nothing is reported and
        // isSubmitData stays unchanged.
        if (TextUtils.isEmpty(userMoney) || TextUtils.isEmpty(vipLevel)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getToastUtil().showToast("缺少用户余额或者，vip等级的数据上报");
                }
            });
            return;
        }

        // Set before the user check, so pay stops warning even when no user is logged in.
        isSubmitData = true;
        // Without a channel user id the role data is not stored or reported.
        if (TextUtils.isEmpty(mImpl.getUserId())) {
            return;
        }
        this.mCQRoleData = data;


        String serverId = data.getServceId();
        // An empty server id falls back to the app label from the manifest for the heartbeat.
        HeartbeatApi.serverId = TextUtils.isEmpty(serverId) ? ManifestUtil.getLabelRes(activity) : serverId;

        HeartbeatApi.AddictionHeartBeat(activity);

        ApiClient.getInstance(activity).roleLogin(data, null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                if (SDKManager.getInstance().mCQRoleData != null) {
                    LoggerUtil.d("roleLogin---mQxRoleData不为空:" + SDKManager.this.mCQRoleData);
                }
            }
        });

        try {
            // A fresh reward ad is created on each submission and loaded at once so openAd can
            // show it; any Throwable is only logged.
            mRewardVideoAd = AdMonetizeApi.getInstance().CreateRewardVideoAd(activity, new AdRewardListener(this));
            if (SDKManager.getInstance().mRewardVideoAd != null) {
                LoggerUtil.d("加载广告");
                SDKManager.getInstance().mRewardVideoAd.load(activity);
            }
        } catch (Throwable e) {
            LoggerUtil.d("submitGameData 广告异常: " + e);
        }

        // Uses the stored activity rather than the parameter, which can be null after the stored
        // one is collected.
        mImpl.submitGameData(getActivity(), data);

    }

    /**
     * Only logs failures and closes; the reward reaches the game through onRewardAd.
     */
    private class AdRewardListener implements QxAdRewardVideoListener {
        final SDKManager sdkManager;

        AdRewardListener(final SDKManager sdkManager) {
            this.sdkManager = sdkManager;
        }

        @Override
        public void onAdFailed(String ErrCode, String ErrInfo) {
            LoggerUtil.d("广告加载失败错误码" + ErrCode);
            LoggerUtil.d("广告加载失败错误信息" + ErrInfo);
        }

        @Override
        public void onAdClosed(boolean isNeed) {
            LoggerUtil.d("广告已关闭" + isNeed);
        }
    }

    public String returnChannel() {
        return "platform";// 平台id
    }

    /**
     * Passes a reward to the game through the wrapped listener, so init must have run first.
     */
    public void onRewardAd() {
        mQxsdkListener.onAdReward();
    }

    @Override
    public void logout(Activity activity) {
        if (mImpl != null) {
            mImpl.logout(activity);
        }
    }

    public void openCustomerServiceMiniProgram(Activity activity) {
        // The customer-service link is built from the role data, so a role must have been
        // submitted first.
        if (mCQRoleData == null) {
            ToastUtil.getToastUtil().showToast("请先上报角色登录信息");
            return;
        }
        String url = ApiClient.getInstance(activity).getCustomerServiceMiniProgramUrl(getUserId(), mCQRoleData);
        // 打印日志：拼接客服url，截断?后的参数
        String urlForLog = url;
        if (urlForLog != null) {
            int q = urlForLog.indexOf('?');
            if (q >= 0) urlForLog = urlForLog.substring(0, q);
        }
        FLoggerUtil.d("拼接客服url：" + urlForLog);

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    @Override
    public void roleCreate(final Activity activity, final CQRoleData data) {
        isSubmitData = true;
        // A missing creation time only shows a toast; the role is still reported everywhere below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(data.getRoleCTime())) {
                    ToastUtil.getToastUtil().showToast("角色创建时间不能为空！");
                }
            }
        });
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, data);
        }
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleCreate(activity, data);
        }
        // After the server accepts the new role with code 0, a role-login report follows without a
        // callback.
        ApiClient.getInstance(activity).roleCreate(data, null, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                if (result.code == 0) {
                    ApiClient.getInstance(activity).roleLogin(data, null, null);
                }
            }
        });

    }

    /**
     * Forwards locally through roleLevelUpdate, then sends the server update on a ThreadManager
     * worker, logging any exception.
     */
    public void roleLevelUp(final Activity mainActivity, final CQRoleData data) {
        this.roleLevelUpdate(mainActivity, data);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.getInstance(mainActivity).roleLevelUpdate(data, null);
                } catch (Exception e) {
                    LoggerUtil.d(e.toString());
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_RESUME, null);
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onResume(activity);
            Log.i("commonsdk", "sdk.onResume");
        }
        // Acquires again for another 600000 ms only if the lock has expired or was released.
        if (mwakeLock != null) {
            try {
                if (!mwakeLock.isHeld()) {
                    mwakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_PAUSE, null);
        }
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onPause(activity);
            Log.i("commonsdk", "sdk.onPause");
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onStop(activity);
        }
        // A pending timerRunnable is removed only when an advert observer exists.
        if (mAdvertImpl != null) {
            if (this.timerRunnable != null) {
                handler.removeCallbacks(this.timerRunnable);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // The receiver is removed before any other step so it does not outlive the activity.
        if (secretReceiver != null) {
            activity.unregisterReceiver(secretReceiver);
            secretReceiver = null;
        }
        // For the "appGame" type teardown stops here, so channel state, wake lock and isInitOK
        // stay as they are.
        if (ConfigManager.getInstance().getGameTypeStr(activity).equals("appGame")) {
            return;
        }
        // Cleared first so a later login or pay waits for a new init.
        isInitOK = false;
        UpdaterManager.getInstance(activity).onDestroy();
        HeartbeatApi.onDestroy();
        // Assumes the channel was loaded; there is no null check here.
        mImpl.onDestroy(activity);
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.ON_DESTROY, null);
        }
        if (mwakeLock != null) {
            try {
                if (mwakeLock.isHeld()) {
                    mwakeLock.release();
                }
            } catch (Throwable e) {
            }
            // Nulled so onResume no longer tries to acquire it.
            mwakeLock = null;
        }
        if (getActivity() != null) {
            getActivity().finish();
            // A reference to null rather than a null reference, so getActivity keeps returning
            // null without crashing.
            mActivityRef = new WeakReference<Activity>(null);
        }

        if (!ConfigManager.getInstance().isPlatformApp()) {
            return;
        }
        // Only for a platform app the process is ended outright, after all teardown above has run.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mImpl instanceof IActivityCycle) {
            ((IActivityCycle) mImpl).onNewIntent(intent);
        }
    }

    /**
     * Reports the level change to the advert observer, then to the channel if it implements
     * IRoleDataAnaly.
     */
    @Override
    public void roleLevelUpdate(Activity activity, CQRoleData data) {
        if (mAdvertImpl != null) {
            mAdvertImpl.notifyAdvertReport(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, data);
        }
        if (mImpl instanceof IRoleDataAnaly) {
            ((IRoleDataAnaly) mImpl).roleLevelUpdate(activity, data);
        }
    }

    /**
     * Delegates straight to the channel, so it needs a loaded channel.
     */
    @Override
    public String getUserId() {
        return mImpl.getUserId();
    }

    @Override
    public String getPlatformVersion() {
        return mImpl.getPlatformVersion();
    }

    @Override
    public String getPlatformName() {
        return mImpl.getPlatformName();
    }

    /**
     * False until init is done; after that the channel decides.
     */
    @Override
    public boolean hasExitView() {
        if (!isInitOK) {
            Log.d("commonsdk", "初始化失败，hasExitView return false");
            return false;
        }
        return mImpl.hasExitView();
    }

    @Override
    public boolean isNeedChargeSign() {
        return mImpl.isNeedChargeSign();
    }

    /**
     * Wraps the game's listener; every event is passed through, with logging on init and advert
     * reports on login.
     */
    private CQSDK.onSDKListener setPlatformSdkCallBackCenter(final CQSDK.onSDKListener commonSdkCallBack) {

        return new CQSDK.onSDKListener() {
            @Override
            public void onInitFailed(int code, String msg) {
                LoggerUtil.d("code= " + code + " msg =" + msg, "onInitFailed");
                commonSdkCallBack.onInitFailed(code, msg);
            }

            @Override
            public void onInitSuccess() {
                LoggerUtil.d("成功", "onInitSuccess");
                commonSdkCallBack.onInitSuccess();
            }

            @Override
            public void onLogout() {
                commonSdkCallBack.onLogout();
            }

            @Override
            public void onLoginSuccess(User user) {
                String user_id = user.userId;
                LoggerUtil.d("TeaLog--- 登录数据:" + user);
                LoggerUtil.d("TeaLog---LocalConfig.testAd:" + LocalConfig.testAd);
                // Login and user id are reported as two separate advert events with the same user
                // id.
                if (mAdvertImpl != null) {
                    mAdvertImpl.notifyAdvertReport(getActivity(), AdvertStatusEnum.SDK_LOGIN, user_id);
                }
                if (mAdvertImpl != null) {
                    mAdvertImpl.notifyAdvertReport(getActivity(), AdvertStatusEnum.SDK_USER_ID, user_id);
                }
                // The game is told last, after the advert reports.
                commonSdkCallBack.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                commonSdkCallBack.onLoginFailed(code, msg);
            }

            @Override
            public void onPaySuccess(CQOrder order) {
                commonSdkCallBack.onPaySuccess(order);
            }

            @Override
            public void onAdReward() {
                commonSdkCallBack.onAdReward();
            }

            @Override
            public void onPayFailed(int code, String msg) {
                commonSdkCallBack.onPayFailed(code, msg);
            }

            @Override
            public void onExitSuccess() {
                commonSdkCallBack.onExitSuccess();
            }
        };

    }

    /**
     * Passed to SecretActivity as its "requestCode" extra.
     */
    private static final int SECRET_CODE = 2080;

    /**
     * Message codes: 0 retries apiInit, 1 marks init done and initialises the channel with the
     * CQInitParams in obj (unless init is already done), and 3 retries login. The manager is held weakly, so pending messages do
     * not keep it alive.
     */
    static class EventHandler extends Handler {

        /**
         * Weak reference, so a collected manager makes every message a no-op.
         */
        private final WeakReference<SDKManager> mWeakReference;

        public EventHandler(SDKManager mgr) {
            mWeakReference = new WeakReference<>(mgr);
        }

        @Override
        public void handleMessage(Message msg) {
            final SDKManager host = mWeakReference.get();
            if (host != null) {
                if (msg.what == 0) {
                    host.apiInit();
                }

                // The isInitOK check skips duplicate message 1s queued by repeated apiInit
                // answers.
                if (msg.what == 1 && !host.isInitOK) {
                    LoggerUtil.d("qx channel init sdk");
                    host.isInitOK = true;
                    // The channel is started with the params from msg.obj and a platform callback
                    // built from the current activity, channel and advert observer.
                    host.mImpl.init(getActivity(), (CQInitParams) msg.obj, host.mQxsdkListener,
                            new PlatformCallbackImpl(getActivity(), host.mQxsdkListener, host.mImpl, host.mAdvertImpl));
                }

                // Calls login again, which either starts the channel login or schedules another
                // retry.
                if (msg.what == 3) {
                    host.login(getActivity());
                }
            }
        }
    }

    /**
     * Shows the reward ad when it is ready; otherwise starts a load, so a later call can show it.
     */
    public void openAd() {
        LoggerUtil.d("打开广告");
        Activity activity = SDKManager.getActivity();
        if (SDKManager.getInstance().mRewardVideoAd == null) {
            // An ad created here has no listener, unlike the one from submitGameData.
            SDKManager.getInstance().mRewardVideoAd = AdMonetizeApi.getInstance().CreateRewardVideoAd(activity, null);
        }
        QxRewardVideoAd tmpAd = SDKManager.getInstance().mRewardVideoAd;
        if (tmpAd == null) {
            LoggerUtil.d("广告对象创建失败");
            return;
        }
        // A ready ad is shown at once; a not-ready ad is loaded and this call shows nothing.
        if (tmpAd.isReady()) {
            LoggerUtil.d("加载完成");
            SDKManager.getInstance().mRewardVideoAd.show();
        } else {
            LoggerUtil.d("加载未完成");
            if (activity != null) {
                SDKManager.getInstance().mRewardVideoAd.load(activity);
            } else {
                // Without a live activity loading falls back to the ad layer's own loadAd.
                AdMonetizeApi.getInstance().loadAd();
            }

        }

    }

}
