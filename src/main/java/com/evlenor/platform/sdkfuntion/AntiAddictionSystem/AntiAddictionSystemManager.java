/*
 * Enforces play-time limits for minors by reporting played minutes to the server and acting on its
 * reply. openAntiAddictionSystem first reports 0 minutes. It then starts a Timer that ticks once a
 * minute and, every fifth tick, posts MESSAGE_UPLOAD_TIME to a main-looper Handler, which reports
 * 5 minutes. Every reply goes through dealUploadResult, which can turn the system off for good,
 * end the session with a user-change broadcast, or schedule a forced-exit dialog. The timer, the
 * minute counter and needSystem are static and shared. closeAntiAddictionSystem cancels the timer
 * and clears the handler queue, and every open calls it first.
 */
package com.evlenor.platform.sdkfuntion.AntiAddictionSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlenor.platform.GowanService;
import com.evlenor.platform.LocalConfig;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷系统
 *
 */
public class AntiAddictionSystemManager {

    /** 是否需要防沉迷系统 */
    public static boolean needSystem = !LocalConfig.igonreAntiAddictionLogin;


    /**
     * There is one shared instance, and getInstance swaps in each non-null activity it is given,
     * so the newest activity wins until release clears it.
     */
    private static AntiAddictionSystemManager manager;
    /**
     * Held weakly so the manager never keeps a finished activity alive; each user reads it and
     * returns early when it has been collected.
     */
    private WeakReference<Activity> mActivityRef;

    protected AntiAddictionSystemManager(Activity mActivity) {
        this.mActivityRef = new WeakReference<>(mActivity);
    }

    public static AntiAddictionSystemManager getInstance(Activity mActivity) {
        if (manager == null) {
            manager = new AntiAddictionSystemManager(mActivity);
        } else if (mActivity != null) {
            manager.mActivityRef = new WeakReference<>(mActivity);
        }
        return manager;
    }

    /** 接口成功的标志 */
    private static final int PHP_RETURN_CODE_SUCCESS = 0;

    /** 没有防沉迷系统的标志 */
    private static final int PHP_RETURN_CODE_NO_SYSTEM = 200;

    /**
     * Handled in the same branch as MESSAGE_UPLOAD_TIME, so it also reports 5 minutes.
     */
    private static final int MESSAGE_UPLOAD_FIRST = 990;

    /** 定时器定时上传时间 */
    private static final int MESSAGE_UPLOAD_TIME = 1000;

    /**
     * Sent 5 seconds after the server ends the session; the handler then broadcasts a user-change
     * action.
     */
    private static final int MESSAGE_SWITCH_USER = 2000;

    /**
     * Static, so one upload timer exists at a time; openAntiAddictionSystem cancels any previous
     * timer through closeAntiAddictionSystem before making a new one.
     */
    private static Timer timer;

    /** 分钟 */
    private static int min = 0;



    /** 打开防沉迷系统 */
    public void openAntiAddictionSystem() {
        if (!needSystem) {
            return;
        }
        // Stopping first keeps a repeated open from leaving an earlier timer or pending messages
        // running beside the new one.
        closeAntiAddictionSystem();

        Activity mActivity = null;
        if (mActivityRef != null) {
            mActivity = mActivityRef.get();
        }
        if (mActivity == null) {
            return;
        }

        if (GowanService.mSession == null) {
            return;
        }
        // The timer only starts inside this callback, after dealUploadResult has had the chance to
        // set needSystem false, which the next check reads.
        ApiClient.getInstance(mActivity).sendAntiAddictionTime(0, SdkCenterManger.getInstance().getUid(), GowanService.mSession.age + "", new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                dealUploadResult(result, 1);
                if (!needSystem) {
                    return;
                }
                FLoggerUtil.d("开启防沉迷上传定时器");
                // The timer thread only counts minutes; the upload itself goes through mHandler,
                // so the request and its result handling start from the main looper.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // min is shared with uploadAntiAddictionTime, which sends and resets the
                        // partial count. For example, 3 ticks followed by an immediate upload send
                        // 3, and the timer then needs 5 more ticks before its next upload.
                        min++;
                        if (min == 5) {
                            FLoggerUtil.d("正在上传防沉迷时间");
                            min = 0;
                            mHandler.sendEmptyMessage(MESSAGE_UPLOAD_TIME);
                        }
                    }
                }, 1 * 60 * 1000, 1 * 60 * 1000);// 每分钟计时一次，满5分钟上传一次
            }
        });
    }

    /**
     * Runs on the main looper. closeAntiAddictionSystem removes every pending message and runnable
     * here, which also drops a pending user switch.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            Activity mActivity = null;
            if (mActivityRef != null) {
                mActivity = mActivityRef.get();
            }
            switch (msg.what) {
                case MESSAGE_SWITCH_USER:
                    if (mActivity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The action name ends with the host package name, so only receivers
                    // registered for this app's action match.
                    intent.setAction("com.evlenor.change.user" + mActivity.getPackageName());
                    ApiClient.fromId = null;
                    mActivity.sendBroadcast(intent);
                    break;
                case MESSAGE_UPLOAD_FIRST:
                case MESSAGE_UPLOAD_TIME:
                    // The fixed 5 matches the five one-minute ticks that precede every
                    // timer-driven upload.
                    ApiClient.getInstance(null).sendAntiAddictionTime(5, SdkCenterManger.getInstance().getUid(), GowanService.mSession.age + "", new ApiClient.ResultInfoCallBack() {
                        @Override
                        public void onFinish(ResultInfo result) {
                            dealUploadResult(result, 1);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 立即上传防沉迷时间
     */
    public void uploadAntiAddictionTime() {
        if (!needSystem) {
            return;
        }
        FLoggerUtil.d("立即上传防沉迷时间---------------------");
        Activity mActivity = null;
        if (mActivityRef != null) {
            mActivity = mActivityRef.get();
        }
        if (mActivity == null) {
            return;
        }

        if (GowanService.mSession == null) {
            return;
        }
        // Sends the minutes counted since the last upload. The reply is only logged and never
        // reaches dealUploadResult, so it cannot stop the system or schedule an exit.
        ApiClient.getInstance(mActivity).sendAntiAddictionTime(min, SdkCenterManger.getInstance().getUid(), GowanService.mSession.age + "", new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo result) {
                FLoggerUtil.d(result.data);
            }
        });
        min = 0;
    }

    /** 关闭防沉迷系统 */
    public void closeAntiAddictionSystem() {
        if (!needSystem) {
            return;
        }
        FLoggerUtil.d("关闭防沉迷上传定时器");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            // A null token removes every message and runnable queued on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /** 释放单例及其持有的Activity引用 */
    public static void release() {
        if (manager != null) {
            manager.closeAntiAddictionSystem();
            if (manager.mActivityRef != null) {
                manager.mActivityRef.clear();
                manager.mActivityRef = null;
            }
            manager = null;
        }
    }

    /**
     * Acts only on code 0 or 200. With code 0 it reads op_type: "200" turns the system off, "0"
     * lets play continue with a remaining-time check, and any other value ends the session.
     * firstOrTimer equal to 1 schedules the user switch, and every caller in this class passes 1.
     */
    public void dealUploadResult(ResultInfo result, int firstOrTimer) {
        if (!needSystem) {
            return;
        }
        try {
            if (result.code == PHP_RETURN_CODE_SUCCESS) {
                JSONObject jsonObject = new JSONObject(result.data);
                LoggerUtil.d("jsonObject:" + jsonObject);
                final String opType = jsonObject.optString("op_type");
                int surplusTime = jsonObject.optInt("surplus_time");
                if (opType.equals("200")) {
                    closeAntiAddictionSystem();
                    // From here on, open, upload, close and this method all return at once,
                    // because each checks needSystem first.
                    needSystem = false;
                } else if (!opType.equals("0")) {
                    // Posting keeps the close and the delayed switch on the main looper, even when
                    // the reply arrives elsewhere.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeAntiAddictionSystem();
                            if (firstOrTimer == 1) {
                                mHandler.sendEmptyMessageDelayed(MESSAGE_SWITCH_USER, 5000);
                            }
                        }
                    });
                } else // op_type为0时未成年人仍可继续游戏，关于剩余时间的提醒在这里做
                {
                    LoggerUtil.d("未成年玩家所剩余时间（秒）：" + surplusTime);
                    // For example, 240 seconds becomes 240000 ms, which is at most 300000, so the
                    // exit dialog appears 4 minutes later. 600 seconds becomes 600000 ms, so
                    // nothing is scheduled, and the next upload brings a fresh value.
                    surplusTime = surplusTime * 1000;// 转为毫秒
                    LoggerUtil.d("未成年玩家所剩余时间（毫秒）：" + surplusTime);
                    if (surplusTime <= 5 * 60 * 1000)// 剩余不足5分钟时，到时后提示并做退出操作
                    {
                        // Closing stops further uploads. The exit runnable is posted after the
                        // queue is cleared, so this close does not drop it, but a later close
                        // does.
                        closeAntiAddictionSystem();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 达到规定时间，游戏强制结束
                                LoggerUtil.d("未成年玩家已到游戏结束时间");
                                final SdkCenterManger center = SdkCenterManger.getInstance();
                                // Uses SdkCenterManger's activity rather than this manager's, and
                                // skips the dialog if that activity is gone.
                                final Activity mActivity = center.mActivityRef != null ? center.mActivityRef.get() : null;
                                if (mActivity == null) {
                                    return;
                                }
                                new AlertDialog.Builder(mActivity).setTitle("温馨提示")
                                        .setMessage("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。您的游戏时长已达到限制上限，请您合理安排游戏时间，劳逸结合。").setCancelable(false)
                                        .setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The only button hides the floating view and then
                                                // logs the user out; setCancelable(false) leaves no
                                                // other way to dismiss the dialog.
                                                center.controlFlowView(mActivity, false);
                                                center.loginOut(mActivity, true);
                                            }
                                        }).show();
                            }
                        }, surplusTime);
                    }
                    LoggerUtil.d("未成年玩家还未到游戏结束时间");
                }
            } else if (result.code == PHP_RETURN_CODE_NO_SYSTEM) {
                closeAntiAddictionSystem();
                needSystem = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a "data" object holding "d" and "ts"; getJSONObject and getString throw
     * JSONException when either is missing, and the exception reaches the caller.
     */
    public String decryptResponseResult(String response) throws JSONException {
        // 解析结果json，获得加密数据和时间戳，时间戳用来生成解密的key
        JSONObject resultJson = new JSONObject(response);
        JSONObject dataJson = resultJson.getJSONObject("data");
        String data = dataJson.getString("d");
        String ts = dataJson.getString("ts");
        // 先对时间戳做MD5，拼成两份后取偶数位的字符作为key
        String key = EncoderUtil.encodeByMD5(ts);
        key = key + key;
        key = EncoderUtil.getEvenStr(key);
        // 解密
        String decrypt = EncryptionUtil.decrypt(data, key);
        LoggerUtil.d("decrypt result: " + decrypt);
        return decrypt;
    }

}
