/*
 * Lazily created singleton holding integer codes for optional channel features, plus one
 * dispatcher that maps a code to an SDKManager call. The codes are instance fields, so callers
 * read them through getInstance(). isFunctionSupported answers false for every code, including the
 * ones the dispatcher handles.
 */
package com.evlenor.common;

import android.app.Activity;

import com.evlenor.common.service.SDKManager;
import com.evlenor.utils.callback.Callback1;

public class CQExtend {

    public final int UNDEFIEND = 0;

    //---------------显示渠道信息
    /**
     * 隐私政策 无参数
     */
    public final int SHOW_PRIVACY = 2;

    /**
     * 用户协议 无参数
     */
    public final int USER_AGREEMENT = 3;

    //---------------厂商接入功能
    /**
     * 进入论坛
     */
    public final int ENTER_BBS = 101;
    /**
     * 进入玩家空间
     */
    public final int ENTER_PLATFORM = 102;

    /**
     * 显示悬浮球
     */
    public final int SHOW_TOOLBAR = 103;
    /**
     * 隐藏悬浮球
     */
    public final int HIDE_TOOLBAR = 104;

    /**
     * 实名制注册
     */
    public final int REAL_NAME_REGISTER = 105;

    /**
     * 防沉迷查询
     */
    public final int ANTI_ADDICTION_QUERY = 106;

    /**
     * 切换账号
     */
    public final int SWITCH_ACCOUNT = 107;

    /**
     * 分享
     */
    public final int SHARE = 108;


    /**
     * 自定义功能
     */
    public final int CUSTOM = 109;

    /**
     * 开始广告
     */
    public final int SPLASH = 120;

    // --------------- Webview 专用
    //WebView 监测游戏进入后台
    public final int WEBJS_ONRESUME_TIMERS = 200;

    /**
     * 打开客服小程序
     */
    public final int OpenCustomerServiceMiniProgram = 201;

    /**
     * Created on the first getInstance call and then reused.
     */
    private static CQExtend instance;

    private CQExtend() {
    }

    public static CQExtend getInstance() {
        if (instance == null) {
            instance = new CQExtend();
        }
        return instance;
    }

    public boolean isFunctionSupported(int type) {
        return false;
    }

    /**
     * Varargs let each feature report its own values. For example, the unsupported-type branch
     * passes onFailed a single message string.
     */
    public interface ExtendCallBack {
        void onSuccess(Object... params);

        void onFailed(Object... params);
    }

    /**
     * Handles only SHOW_PRIVACY, USER_AGREEMENT, REAL_NAME_REGISTER and OpenCustomerServiceMiniProgram. Any other
     * type, including UNDEFIEND, reports onFailed when a callback is given.
     */
    public void callFunctionWithParamsCallBack(Activity activity, int type, final ExtendCallBack callBack, Object... infos) {
        if (type == SHOW_PRIVACY) {
            // The status from SDKManager is discarded and onSuccess is called with no arguments,
            // so this path never reports a failure.
            SDKManager.getInstance().showPrivacy(activity, new Callback1() {
                @Override
                public void onCallBack(Object status) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        } else if (type == USER_AGREEMENT) {
            // Same handling as the privacy branch: the status is ignored and onSuccess gets no
            // arguments.
            SDKManager.getInstance().userAgreement(activity, new Callback1() {
                @Override
                public void onCallBack(Object status) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        } else if (type == REAL_NAME_REGISTER) {
            // This is the only branch that hands the ExtendCallBack itself to SDKManager, which
            // decides when to call it.
            SDKManager.getInstance().showRealNameActivity(activity, callBack);
        }else if(type == OpenCustomerServiceMiniProgram){
            // The callback is not invoked in this branch, and infos are not read by any branch.
            SDKManager.getInstance().openCustomerServiceMiniProgram(activity);
        } else if (callBack != null) {
            callBack.onFailed("此渠道不支持功能");
        }
    }
}
