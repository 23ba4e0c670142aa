/*
 * Sends anti-addiction heartbeat reports for the logged-in user. AddictionHeartBeat checks the
 * enable flag, user id and server id, builds the request map, stores it with a weak activity
 * reference, and uploads once. Each response carrying a nonzero interval schedules the next upload
 * on a Timer, and the Timer task posts to a main-looper handler that uploads again with the stored
 * map. onDestroy cancels the Timer and pending messages and clears the stored state, which ends
 * the chain.
 */
package com.evlenor.common.service.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.User;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳上报api
 */
public class HeartbeatApi {
    /**
     * These statics must be set before AddictionHeartBeat is called, otherwise it returns without
     * uploading.
     */
    public static boolean openHeartbeat = false;
    public static String serverId = "";
    public static String realPi = "";
    private static HashMap<String, String> mDataMap;
    private static WeakReference<Activity> mActivityRef;
    private static Timer timer;
    private static TimerTask task;

    /**
     * The Timer thread only posts here, so later uploads start on the main thread; if the activity
     * has been collected, the whole heartbeat is torn down instead.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            if (activity == null) {
                onDestroy();
                return;
            }
            uploadApi(activity, mDataMap);
        }
    };

    private static Activity getActivity() {
        if (mActivityRef != null)
            return mActivityRef.get();
        return null;
    }

    /**
     * 反沉迷心跳
     *
     * @param activity activity
     */
    public static void AddictionHeartBeat(Activity activity) {
        if (!openHeartbeat || TextUtils.isEmpty(User.getInstance().userId) || TextUtils.isEmpty(serverId))
            return;
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("user_id", User.getInstance().userId);
        dataMap.put("guid", User.getInstance().userId);
        dataMap.put("server_id", serverId);
        // 这个字段可能获取不到，有就传
        if (!TextUtils.isEmpty(realPi)) {
            dataMap.put("real_pi", realPi);
        }
        dataMap.put("login_time", User.getInstance().timestamp);
        // Kept for the timed uploads; a new call replaces both the map and the activity that later
        // ticks use.
        mDataMap = dataMap;
        mActivityRef = new WeakReference<>(activity);
        uploadApi(activity, dataMap);
    }

    /**
     * One-shot. Each response with a nonzero interval schedules the next upload, in minutes:
     * interval 5 gives 300000 ms. It replaces an upload still pending, so one chain runs.
     */
    private static void startHeartBeat(int interval) {
        if (timer == null)
            timer = new Timer();
        if (task != null)
            task.cancel();
        task = new TimerTask() {
            @Override
            public void run() {
                FLoggerUtil.d("正在上传心跳");
                mHandler.sendEmptyMessage(1000);
            }
        };
        timer.schedule(task, interval * 60 * 1000);
    }

    private static void uploadApi(Activity activity, HashMap<String, String> dataMap) {
        if (activity == null || dataMap == null) return;
        ApiClient.getInstance(activity).httpAddictionLoginOut(dataMap, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // An empty body ends the chain; optInt returns 0 for a missing interval, which
                // also stops rescheduling.
                if (TextUtils.isEmpty(resultInfo.data))
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);
                    int interval = jsonObject.optInt("interval");
                    if (interval != 0)
                        startHeartBeat(interval);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onDestroy() {
        // Clears any queued tick message; the cancelled Timer cannot be reused, so it is nulled
        // and startHeartBeat creates a fresh one.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        mActivityRef = null;
        mDataMap = null;
    }
}
