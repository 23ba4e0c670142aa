/*
 * Adapts the NGAdSdk reward-video SDK to the AdMonetizeObserver interface. initSDK reads the app
 * id, reward code id and app name from the config file, then runs NGAdSdk.init followed by
 * NGAdSdk.start, and sdkReady turns true only after start succeeds, at which point a loadAd call
 * made earlier is replayed. initAcSDK creates the ad loader and placement once the SDK is ready,
 * and loadAd then requests a reward video. Each load or cache callback opens a new session whose
 * id guards the interaction listener against callbacks from older ads. CreateRewardVideoAd hands
 * out a single wrapper whose show and isReady read this shared state, and failures are reported
 * through the most recently registered listener.
 */
package com.evlenor.common.service.admonetize.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;
import cn.sirius.nga.config.NGCustomController;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.admonetize.AdMonetizeObserver;
import com.evlenor.common.service.admonetize.QxAdRewardVideoListener;
import com.evlenor.common.service.admonetize.QxRewardVideoAd;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.futils.LoggerUtil;

public class JiuyouAdObserver implements AdMonetizeObserver {

    private static final String TAG = "JiuyouAdObserver";

    // ================= 配置信息（请确认和后台一致）================

    private static final String DEFAULT_APP_ID = "YOUR_NG_APP_ID";
    private static final String DEFAULT_REWARD_CODE_ID = "YOUR_NG_REWARD_CODE_ID";
    private static final String DEFAULT_APP_NAME = "万象修真";

    /**
     * These start as the defaults and are overwritten in initSDK by each non-empty config value;
     * buildConfig and buildRewardAdPlacement read them afterwards.
     */
    private String appId = DEFAULT_APP_ID;
    private String rewardCodeId = DEFAULT_REWARD_CODE_ID;
    private String appName = DEFAULT_APP_NAME;

    // ================= 广告对象 =================

    private NGAdBase adNativeLoader;
    /**
     * Created together with adNativeLoader in initAcSDK; loadAd treats the pair as usable only
     * when both are non-null.
     */
    private AdPlacement adslot;

    /**
     * One wrapper is handed to every caller of CreateRewardVideoAd; it is created on the first
     * call and reused.
     */
    private QxRewardVideoAd qxRewardVideoAd;
    /**
     * Holds the ad from the latest load or cache callback; onAdClose sets it to null after its
     * mediation manager is destroyed.
     */
    private NGRewardVideoAd mRewardVideoAd;
    /**
     * Listener from the latest CreateRewardVideoAd call; failure paths and the close callback
     * report here, so while it is null those reports are silent.
     */
    private QxAdRewardVideoListener currentRewardListener;

    // ================= 上下文 =================

    private Activity currentActivity;
    /**
     * Set in initSDK only when both ids are non-empty; non-null doubles as the already-initialised
     * flag and is cleared on init or start failure so initSDK can run again.
     */
    private Context appContext;

    // ================= 状态控制 =================

    private volatile boolean sdkReady = false;
    /**
     * Set when loadAd runs before sdkReady; the start success callback clears it and calls loadAd
     * once, so several early calls collapse into one load.
     */
    private volatile boolean loadPending = false;
    /**
     * Blocks overlapping loads; every loadAd exit after it is set clears it, as does each load
     * callback.
     */
    private volatile boolean isLoading = false;

    /**
     * Retries are posted to the main looper, so the retried loadAd runs on the main thread
     * whatever thread delivered the SDK error.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * With a limit of 3, a run of 4208 errors gives the first load plus three retries, about 9
     * seconds of delay in total, before the listener hears the failure.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MS = 3000; // 4208后延迟3秒重试
    /**
     * Counts consecutive delayed retries; reset on SDK start success, on load or cache success,
     * and when a failure is finally reported.
     */
    private int retryCount = 0;

    // 当前这一轮激励广告会话 id
    private long rewardAdSessionId = 0;

    // 当前这一轮广告是否真正奖励完成
    private boolean rewardComplete = false;

    // 当前这一轮是否真正发起过 show
    private boolean showRequested = false;

    // 当前这一轮是否真正展示过
    private boolean adShown = false;

    // 当前激励缓存是否有效
    private boolean adCached = false;

    @Override
    public void initSDK(Context context) {
        LoggerUtil.d("九游广告平台初始化");

        // 防止重复初始化
        if (appContext != null) {
            LoggerUtil.d("九游广告平台初始化: appContext 已存在，直接返回");
            return;
        }

        // 读取SDK配置 NG_APP_ID、NG_REWARD_ID、NG_APP_NAME
        String iniAppId = ConfigJsonCatchUtil.readConfigFromFile(context, "NG_APP_ID", "");
        String iniRewardId = ConfigJsonCatchUtil.readConfigFromFile(context, "NG_REWARD_ID", "");
        String iniAppName = ConfigJsonCatchUtil.readConfigFromFile(context, "NG_APP_NAME", "");
        LoggerUtil.d("九游广告平台初始化: iniAppId=" + iniAppId + ", iniRewardId=" + iniRewardId + ", iniAppName=" + iniAppName);
        if (!TextUtils.isEmpty(iniAppId)) appId = iniAppId;
        if (!TextUtils.isEmpty(iniRewardId)) rewardCodeId = iniRewardId;
        if (!TextUtils.isEmpty(iniAppName)) appName = iniAppName;

        // Reached only when neither the config nor the default supplies an id; returning before
        // appContext is set lets a later initSDK call try again.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(rewardCodeId)) {
            LoggerUtil.d("九游无广告变现模块");
            return;
        }

        // Set before NGAdSdk.init so any initSDK call made before the init callbacks run is
        // stopped by the guard above.
        appContext = context.getApplicationContext();
        LoggerUtil.d("九游广告平台初始化: appContext 已设置=" + appContext);

        try {
            LoggerUtil.d("九游广告平台初始化: 即将调用 NGAdSdk.init");
            // init and start are chained: start is called only from init's success callback, and
            // sdkReady becomes true only in start's success callback.
            NGAdSdk.init(
                    context,
                    buildConfig(context),
                    new NGAdSdk.Callback() {
                        @Override
                        public void success() {
                            Log.i(TAG, "success: init 回调成功，调用 NGAdSdk.start()");
                            LoggerUtil.d("九游广告 SDK init 回调成功，调用 start()");
                            NGAdSdk.start(new NGAdSdk.Callback() {
                                @Override
                                public void success() {
                                    sdkReady = true;
                                    retryCount = 0; // 成功后重置重试计数
                                    Log.i(TAG, "start success: sdkReady=true");
                                    LoggerUtil.d("九游广告 SDK start 完成，appId=" + appId);

                                    // Replays a loadAd call that arrived before the SDK was ready.
                                    if (loadPending) {
                                        loadPending = false;
                                        loadAd();
                                    }
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    Log.i(TAG, "start fail: code=" + code + ", msg=" + msg);
                                    LoggerUtil.d("九游广告 SDK start 失败: code=" + code + ", msg=" + msg);

                                    // 清理appContext，允许重试
                                    appContext = null;

                                    // sdkReady stays false after a start failure, so later loadAd
                                    // calls only set loadPending until initSDK succeeds.
                                    if (currentRewardListener != null) {
                                        currentRewardListener.onAdFailed(String.valueOf(code), msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // Clearing loadPending discards any queued load, so the next
                            // successful init replays nothing unless loadAd is called again.
                            sdkReady = false;
                            loadPending = false;
                            Log.i(TAG, "fail: code = " + code + " msg = " + msg);

                            LoggerUtil.d("九游广告 SDK 初始化失败: code=" + code + ", msg=" + msg);

                            // 清理appContext，允许重试
                            appContext = null;

                            if (currentRewardListener != null) {
                                currentRewardListener.onAdFailed(String.valueOf(code), msg);
                            }
                        }
                    }
            );
            LoggerUtil.d("九游广告平台初始化: NGAdSdk.init 调用返回");
        } catch (Throwable e) {
            // Exceptions thrown by init itself are only logged; appContext stays set, so later
            // initSDK calls return at the guard.
            LoggerUtil.d("九游广告SDK初始化异常: " + e);
            Log.e(TAG, "九游广告SDK初始化异常", e);
        }
        LoggerUtil.d("九游广告平台初始化完成");
    }

    /**
     * Reads appId and appName at call time, so it must run after initSDK has resolved those
     * fields.
     */
    private NGAdConfig buildConfig(Context context) {
        return new NGAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(true)
                .setThemeStatus(0)
                .setSupportMultiProcess(false)
                .setCustomController(getCustomController())
                .build();
    }

    /**
     * All five permission checks return true, letting the SDK use location, phone state, Wi-Fi
     * state, external writes and the Android id.
     */
    private NGCustomController getCustomController() {
        return new NGCustomController() {

            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }
        };
    }

    /**
     * Before sdkReady it only records an Activity and returns, which is why loadAd calls it again
     * before loading.
     */
    @Override
    public void initAcSDK(Context context) {
        // Only the first Activity is stored here; CreateRewardVideoAd overwrites currentActivity
        // directly.
        if (context != null && currentActivity == null && context instanceof Activity) {
            currentActivity = (Activity) context;
        }

        if (!sdkReady) {
            LoggerUtil.d("九游广告 SDK 尚未 ready，延迟创建 adNative");
            return;
        }

        // Both objects already exist, so repeated calls do nothing.
        if (adNativeLoader != null && adslot != null) {
            return;
        }

        try {
            // The loader is built with the context this call received; from loadAd that is the
            // application context when initSDK succeeded, otherwise the stored Activity.
            adNativeLoader = NGAdSdk.getAdManager().createAdNative(context);
            adslot = buildRewardAdPlacement();
            LoggerUtil.d("九游 adNativeLoader 已创建");

        } catch (Throwable e) {
            LoggerUtil.d("九游 createAdNative 异常: " + e);
            // After this -5 report the pair stays null, so a loadAd that called in here also
            // reports -4.
            if (currentRewardListener != null) {
                currentRewardListener.onAdFailed("-5", "九游广告初始化异常: " + e.getMessage());
            }
        }
    }

    private AdPlacement buildRewardAdPlacement() {
        return new AdPlacement.Builder()
                .setCodeId(rewardCodeId)
                .setOrientation(1)
                .setAdType(0)
                .build();
    }

    @Override
    public void openTestUI(Context context) {
    }

    /**
     * Requests one reward video: it queues the request when the SDK is not ready, ignores it while
     * another load runs, creates the loader if needed, then starts an SDK load whose callbacks
     * reset the session state.
     */
    @Override
    public void loadAd() {
        if (!sdkReady) {
            LoggerUtil.d("九游广告 SDK 未 ready，缓存 loadAd 请求");
            loadPending = true;
            return;
        }

        loadPending = false;

        if (isLoading) {
            LoggerUtil.d("九游广告正在加载中，跳过重复请求");
            return;
        }
        isLoading = true;

        // The application context is preferred over the stored Activity when the loader still has
        // to be created.
        if (adNativeLoader == null || adslot == null) {
            if (appContext != null) {
                initAcSDK(appContext);
            } else if (currentActivity != null) {
                initAcSDK(currentActivity);
            } else {
                // Every early return after isLoading was set clears it again; otherwise all later
                // loads would be skipped as duplicates.
                isLoading = false;
                if (currentRewardListener != null) {
                    currentRewardListener.onAdFailed("-3", "缺少Context，无法初始化广告");
                }
                return;
            }
        }

        // initAcSDK leaves the pair null if creation threw, so report -4 rather than leave the
        // caller waiting.
        if (adNativeLoader == null || adslot == null) {
            isLoading = false;
            if (currentRewardListener != null) {
                currentRewardListener.onAdFailed("-4", "广告初始化失败");
            }
            return;
        }

        LoggerUtil.d("九游开始加载激励视频广告, codeId=" + rewardCodeId);

        /*  加载激励广告 */
        adNativeLoader.loadRewardVideoAd(adslot, new NGAdBase.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                LoggerUtil.d("九游广告加载失败: code=" + code + ", msg=" + message);
                // The failure is tracked through the API client only when an application context
                // exists.
                if (appContext != null) {
                    ApiClient.getInstance(appContext).apiSdkLogTrackRequest("ad_load_fail", String.valueOf(code), "九游广告加载失败: " + message);
                }

                // 4208：延迟重试
                if (code == 4208 && retryCount < MAX_RETRY_COUNT) {
                    // Only code 4208 is retried: retryCount goes 0, 1, 2, 3 across three delayed
                    // retries, and the fourth failure falls through with retryCount 3 to the
                    // listener.
                    retryCount++;
                    LoggerUtil.d("九游广告 4208，" + RETRY_DELAY_MS + "ms 后第 " + retryCount + " 次重试");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    }, RETRY_DELAY_MS);
                    // Returning here keeps the listener unaware while a retry is pending.
                    return;
                }

                // Other codes, or 4208 once retries run out, reset the counter so the next load
                // gets a fresh three retries.
                retryCount = 0; // 重置重试计数
                if (currentRewardListener != null) {
                    currentRewardListener.onAdFailed(String.valueOf(code), message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(NGRewardVideoAd ad) {
                // A loaded but not yet cached ad opens a new session with adCached false, so
                // isReady and show refuse it until onRewardVideoCached arrives.
                isLoading = false;
                retryCount = 0; // 加载成功，重置重试计数
                mRewardVideoAd = ad;
                // Advancing the session id makes listeners bound to earlier ads ignore their
                // callbacks.
                rewardAdSessionId++;
                rewardComplete = false;
                showRequested = false;
                adShown = false;
                adCached = false;
                bindRewardListenerIfPossible(rewardAdSessionId, mRewardVideoAd);
            }

            @Override
            public void onRewardVideoCached(NGRewardVideoAd ad) {
                // If this follows onRewardVideoAdLoad for the same ad, the session id advances
                // again, say from 1 to 2, and the listener is rebound under 2 so only the newest
                // binding reacts.
                isLoading = false;
                retryCount = 0; // 缓存成功，重置重试计数
                mRewardVideoAd = ad;
                rewardAdSessionId++;
                rewardComplete = false;
                showRequested = false;
                adShown = false;
                adCached = true;
                bindRewardListenerIfPossible(rewardAdSessionId, mRewardVideoAd);
            }
        });
    }

    /**
     * Shows only a cached ad; otherwise it reports -1 and starts a load so a later show can
     * succeed.
     */
    private void show(Activity activity) {
        // 只有当 mRewardVideoAd 存在且缓存有效时才真正发起 show
        // 避免出现「只回调 onAdFailed 但没有真正调用 SDK show」的状态不一致
        if (mRewardVideoAd != null && adCached) {
            // Flags are reset before the SDK call so onAdShow and onRewardArrived for this show
            // start from a clean state.
            showRequested = true;
            adShown = false;
            rewardComplete = false;
            mRewardVideoAd.showRewardVideoAd(activity);
            return;
        }
        if (currentRewardListener != null) {
            currentRewardListener.onAdFailed("-1", "广告未加载完成");
        }
        // 如果当前没有在加载，触发一次加载，方便下次 show 时已经ready
        if (!isLoading) {
            loadAd();
        }
    }

    /**
     * Registers the activity and listener for later callbacks, creates the wrapper once, and
     * either starts a load or binds a fresh interaction listener to the ad already held under the
     * current session id.
     */
    @Override
    public QxRewardVideoAd CreateRewardVideoAd(Activity activity, QxAdRewardVideoListener qxAdListener) {
        currentActivity = activity;
        currentRewardListener = qxAdListener;
        if (activity != null) {
            initAcSDK(activity);
        }

        if (qxRewardVideoAd == null) {
            qxRewardVideoAd = new QxRewardVideoAd() {
                @Override
                public void load(Context context) {
                    if (context != null) {
                        initAcSDK(context);
                    }
                    loadAd();
                }

                @Override
                public void show() {
                    // currentActivity comes from the latest CreateRewardVideoAd call; activity is
                    // the one captured when this wrapper was first created and is used only when
                    // currentActivity is null.
                    if (currentActivity != null) {
                        JiuyouAdObserver.this.show(currentActivity);
                    } else if (activity != null) {
                        JiuyouAdObserver.this.show(activity);
                    } else {
                        if (currentRewardListener != null) {
                            currentRewardListener.onAdFailed("-2", "Activity为空，无法展示广告");
                        }
                    }
                }

                @Override
                public void show(String streamListId, String applicationId) {
                    show();
                }

                @Override
                public boolean isReady() {
                    // 只有缓存有效时才认为 ready
                    return mRewardVideoAd != null && adCached;
                }

                @Override
                public boolean isReady(String streamListId) {
                    return isReady();
                }
            };
        }

        // 若尚未有可用的 mRewardVideoAd，则主动触发一次加载；
        // 有的话只需要重新绑定监听即可，不强制重复 load。
        if (mRewardVideoAd == null) {
            loadAd();
        } else {
            bindRewardListenerIfPossible(rewardAdSessionId, mRewardVideoAd);
        }

        return qxRewardVideoAd;
    }

    /**
     * The listener captures a session id and ad and acts only while both still match the current
     * fields, so callbacks from a replaced or closed ad are ignored.
     */
    private void bindRewardListenerIfPossible(final long sessionId, final NGRewardVideoAd rewardVideoAd) {
        if (rewardVideoAd == null) return;

        rewardVideoAd.setRewardAdInteractionListener(new NGRewardVideoAd.RewardAdInteractionListener() {

            private boolean isCurrentSession() {
                // Once onAdClose sets mRewardVideoAd to null, this is false for every later
                // callback of that ad.
                return sessionId == rewardAdSessionId && rewardVideoAd == mRewardVideoAd;
            }

            @Override
            public void onSkippedVideo() {
                rewardComplete = false;
            }

            @Override
            public void onAdShow() {
                if (!isCurrentSession()) return;
                adShown = true;
                rewardComplete = false;
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose() {
                if (!isCurrentSession()) return;

                if (currentRewardListener != null) {
                    // rewardComplete is true only if onRewardArrived accepted a valid reward
                    // during this session.
                    currentRewardListener.onAdClosed(rewardComplete);
                }

                // 当前会话结束：只销毁当前 mediation，允许下一轮重新加载
                onDestroy();
                // Cleared only after onDestroy, which needs mRewardVideoAd to reach the mediation
                // manager; once null, isReady is false and the next CreateRewardVideoAd call
                // starts a new load.
                mRewardVideoAd = null;
                showRequested = false;
                adShown = false;
                adCached = false;
            }

            @Override
            public void onVideoComplete() {
                // 不直接判定奖励完成
                // 真正奖励完成由 onRewardArrived 决定
            }

            @Override
            public void onVideoError() {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (!isCurrentSession()) return;

                // 只有“当前这轮广告”已经真正 show 并展示过，奖励才有效
                if (!showRequested || !adShown) {
                    // A reward arriving without this session's show call and onAdShow is dropped.
                    return;
                }

                if (isRewardValid) {
                    rewardComplete = true;
                    // SDKManager is notified as soon as a valid reward arrives; the listener
                    // learns of it later through onAdClosed(true).
                    SDKManager.getInstance().onRewardAd();
                }
            }
        });
    }

    /**
     * Destroys the held ad's mediation manager, if any, and leaves mRewardVideoAd and the flags
     * unchanged, so callers reset those themselves.
     */
    protected void onDestroy() {
        if (mRewardVideoAd != null && mRewardVideoAd.getMediationManager() != null) {
            mRewardVideoAd.getMediationManager().destroy();
        }
    }
}
