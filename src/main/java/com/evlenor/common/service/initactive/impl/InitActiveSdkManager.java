/*
 * Reports app activation once per install state. The singleton captures the first activity it is
 * given and builds an activation rule from the package name and a configured id. sdkActive reports
 * only while the stored "activate" value is not "true". The request runs on the network thread
 * pool, and its completion callback stores "true".
 */
package com.evlenor.common.service.initactive.impl;

import android.app.Activity;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.api.module.fromid.ReadFromIdApi;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.threadpool.NetWorkThreadManager;

public class InitActiveSdkManager {
  private static InitActiveSdkManager initSdkManager;
  private  static Activity activity;
  static String activeRule;

  /**
   * The activity and the activation rule are captured only on the first call; activities passed
   * later are ignored.
   */
  public static InitActiveSdkManager getInstance(Activity mActivity){
    if (initSdkManager == null) {
      initSdkManager = new InitActiveSdkManager();
      activity = mActivity;
      activeRule = activity.getPackageName() + ReadFromIdApi.getConfigFromId(mActivity);
      //获取该app的自定义包的包名以及子游戏的包名（激活规则）
    }
    return initSdkManager;
  }

  public void sdkActive(){//用户激活接口
    // Any stored value other than "true", including a value never written, triggers a report.
    if (!SpUtils.getStringValue(activity, "activate").equals("true")){
      sdkActiveReport(activity);
    }
  }

  private void  sdkActiveReport(final Activity activity) {
    NetWorkThreadManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        ApiClient.getInstance(activity).sdkActive(new HttpsRequest.ResultInfoCallBack() {
          @Override
          public void onFinish(ResultInfo result) {

            LoggerUtil.d("api--激活完成，当前请求的包id：" + ReadFromIdApi.getRealFromId(activity) + " 返回码:" + result.code, "cqyx_event");

            LoggerUtil.d("api--激活完成，返回的数据是："+result);
              // Written in every onFinish whatever result.code is, so one completed request, even
              // a failed one, stops later reports.
              SpUtils.setStringValue(activity, "activate", "true");
          }
        });
      }
    });
  }
}
