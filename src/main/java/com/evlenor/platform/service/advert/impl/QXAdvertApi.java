/*
 * Reports a game-center click as an advertising log record through ApiClient on a background
 * thread; every other AdvertStatusEnum value is ignored. A lazily created singleton keeps the most
 * recent context and a cached thread pool shared by all reports.
 */
package com.evlenor.platform.service.advert.impl;

import android.content.Context;

import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.service.advert.AdvertSdkObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QXAdvertApi implements AdvertSdkObserver {
    private static QXAdvertApi advertImpl;
    private Context mContext;
    ExecutorService executorService = Executors.newCachedThreadPool();

    public static QXAdvertApi getInstance() {
        if (advertImpl == null) {
            advertImpl = new QXAdvertApi();
        }
        return advertImpl;
    }

    private QXAdvertApi() {
    }

    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum) {
        // The task reads mContext when it runs, so a later call can replace the context before an
        // earlier queued task uses it.
        this.mContext = context;
        switch (statusEnum) {
            case ON_GAMECENTER_ONCLICK:
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("type", "jump_gamecenter");
                            data.put("platform_type", "qx");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApiClient.getInstance(mContext).sendAdvertLog(data);
                    }
                });
                break;
            default:
                break;
        }
    }

}
