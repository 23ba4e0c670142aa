/*
 * Facade the game calls for init, login, payment, role reporting and Activity lifecycle events.
 * Most operations go to two targets in a fixed order: first a channel implementation found through
 * ServiceLoader, then the shared SDKManager. The channel is resolved on first use and cached. init
 * stores the onSDKListener that later logins hand to the channel. login, logout and pay hop onto
 * the UI thread; the other methods run on the caller's thread. returnChannel asks only the
 * channel, while exit, privacy, agreement, role, restart, permission and configuration calls go
 * only to SDKManager.
 */
package com.evlenor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.User;
import com.evlenor.common.service.SDKManager;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.futils.LoggerUtil;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * CQSDK
 * 统一调用CQSDK
 */
public class CQSDK {
    /**
     * Created under the class lock on the first getInstance call.
     */
    private static CQSDK instance;

    public static synchronized CQSDK getInstance() {
        if (instance == null) {
            instance = new CQSDK();
        }
        return instance;
    }

    /**
     * Assigned from SDKManager.getInstance() when the single CQSDK instance is built, and used by
     * every method below.
     */
    private static SDKManager sdkManager;
    /**
     * Null until first needed, then filled by getChannelImpl.
     */
    private IChannelSDK channelImpl;
    /**
     * Set only by init. login passes it to the channel, so a login before init passes null.
     */
    private onSDKListener listener;

    private CQSDK() {
        sdkManager = SDKManager.getInstance();
    }

    /**
     * Takes the first IChannelSDK provider registered as a service and ignores any others. When
     * there is none, it returns an implementation whose methods do nothing and whose boolean
     * queries return false.
     */
    private IChannelSDK loadChannelImpl() {
        //加载渠道数据
        ServiceLoader<IChannelSDK> serviceLoader = ServiceLoader.load(IChannelSDK.class);
        Iterator<IChannelSDK> iterator = serviceLoader.iterator();
        if (iterator.hasNext()) {
            // ServiceLoader instantiates the provider here, so a provider that cannot be loaded or
            // constructed throws ServiceConfigurationError out of this call.
            return iterator.next();
        }
        return new IChannelSDK() {

            @Override
            public void onSDKInit(Application context, CQInitParams info) {

            }

            @Override
            public void login(Activity activity, Object listener) {

            }

            @Override
            public void logout(Activity activity) {

            }

            @Override
            public void pay(Activity activity, CQOrder cQOrderInfo) {

            }

            @Override
            public boolean hasExitView() {
                return false;
            }

            @Override
            public boolean showExitView(final Activity activity) {
                return false;
            }

            @Override
            public String returnChannel() {
                return "";
            }

            @Override
            public void openAd() {

            }

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onDestroy(Activity activity) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void  onActivityResult(int requestCode, int resultCode, Intent data) {

            }
        };
    }

    /**
     * Loads on the first call and keeps the result for every later call.
     */
    private IChannelSDK getChannelImpl() {
        if (channelImpl == null) {
            channelImpl = loadChannelImpl();
        }
        return channelImpl;
    }

    public void applicationOnCreate(Application application) {
        sdkManager.applicationOnCreate(application);
    }

    public void applicationAttachBaseContext(Application application, Context base) {
        sdkManager.attachBaseContext(application, base);
    }

    /**
     * 显示用户协议和隐私政策
     */
    public void userAgreement(Activity context, Callback1 listener) {
        // The caller's callback is wrapped. A null listener therefore fails only when SDKManager
        // reports back, not at call time.
        sdkManager.userAgreement(context, new Callback1() {
            @Override
            public void onCallBack(Object status) {
                listener.onCallBack(status);
            }
        });
    }

    /**
     * 初始化
     */
    public void init(Activity context, CQInitParams info, onSDKListener listener) {
        // The listener is stored first. The channel is then initialised with the Activity's
        // Application, and only after that does SDKManager get the Activity, the params and the
        // listener, with null as the last argument.
        this.listener = listener;
        channelImpl = getChannelImpl();
        channelImpl.onSDKInit(context.getApplication(), info);
        sdkManager.init(context, info, listener, null);
    }

    /**
     * 登录
     */
    public void login(final Activity activity) {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise. In both cases the channel login comes before the SDKManager login.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannelImpl().login(activity, listener);
                sdkManager.login(activity);
            }
        });
    }

    /**
     * Ad start goes to the channel first, then to SDKManager.
     */
    public void openAd() {
        getChannelImpl().openAd();
        sdkManager.openAd();
    }

    /**
     * Answered by the channel alone; SDKManager is not asked.
     */
    public String returnChannel() {
        return getChannelImpl().returnChannel();
    }

    /**
     * 退出游戏回到登陆界面
     */
    public void logout(final Activity activity) {
        LoggerUtil.d("---退出账号登陆---");
        // Runs as a UI-thread task, with the channel logout before SDKManager's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannelImpl().logout(activity);
                sdkManager.logout(activity);
            }
        });
    }

    /**
     * 支付
     */
    public void pay(final Activity activity, final CQOrder order) {
        // toString runs before the UI hop, so a null order throws on the calling thread rather
        // than inside the posted task.
        LoggerUtil.d("Order:" + order.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getChannelImpl().pay(activity, order);
                sdkManager.pay(activity, order);
            }
        });
    }

    /**
     * 显示退出界面
     */
    public boolean showExitView(Activity context) {
        // Unlike the lifecycle calls, exit handling skips the channel and asks SDKManager only.
        return sdkManager.showExitView(context);
    }

    /**
     * 是否有退出按钮
     */
    public boolean hasExitView() {
        return sdkManager.hasExitView();
    }

    /**
     * 独代渠道需要的隐私政策
     */
    public void showPrivacy(Activity activity, Callback1 callback1) {
        sdkManager.showPrivacy(activity, callback1);
    }

    /**
     * 角色登录
     */
    public void roleLogin(Activity activity, CQRoleData cqRoleData) {
        // Role login is reported through submitGameData. In all three role methods, a null role
        // throws at toString before anything is sent.
        LoggerUtil.d("角色登录:" + cqRoleData.toString());
        sdkManager.submitGameData(activity, cqRoleData);
    }

    /**
     * 角色创建
     */
    public void roleCreate(Activity activity, CQRoleData cqRoleData) {
        LoggerUtil.d("角色创建:" + cqRoleData.toString());
        sdkManager.roleCreate(activity, cqRoleData);
    }

    /**
     * 角色升级
     */
    public void roleLevelUp(Activity activity, CQRoleData cqRoleData) {
        LoggerUtil.d("角色升级:" + cqRoleData.toString());
        sdkManager.roleLevelUp(activity, cqRoleData);
    }

    /**
     * Restart has no channel counterpart and goes to SDKManager only.
     */
    public void onRestart(Activity activity) {
        sdkManager.onRestart(activity);
    }

    public void onStart(Activity activity) {
        // Each lifecycle forward notifies the channel before SDKManager.
        getChannelImpl().onStart(activity);
        sdkManager.onStart(activity);
    }

    public void onPause(Activity activity) {
        getChannelImpl().onPause(activity);
        sdkManager.onPause(activity);
    }

    public void onResume(Activity activity) {
        getChannelImpl().onResume(activity);
        sdkManager.onResume(activity);
    }

    public void onStop(Activity activity) {
        getChannelImpl().onStop(activity);
        sdkManager.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        getChannelImpl().onDestroy(activity);
        sdkManager.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        getChannelImpl().onNewIntent(intent);
        sdkManager.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getChannelImpl().onActivityResult(requestCode, resultCode, data);
        sdkManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results and configuration changes reach SDKManager only.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkManager.onConfigurationChanged(newConfig);
    }


    /**
     * SDK回调
     * 登陆，支付，退出
     */
    public interface onSDKListener {
        //初始化是否成功
        void onInitSuccess();

        /**
         * The code argument carries the failure reason, and extraMsg carries its text.
         */
        void onInitFailed(int code, String extraMsg);

        //登陆是否成功
        void onLoginSuccess(User user);

        void onLoginFailed(int code, String extraMsg);

        //退出登陆
        void onLogout();

        //支付是否成功
        void onPaySuccess(CQOrder orderInfo);

        void onPayFailed(int code, String orderInfo);

        //退出游戏
        void onExitSuccess();

        //广告获得奖励
        void onAdReward();
    }
}
