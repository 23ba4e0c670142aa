// Stand-in for the 9game (UC) game SDK entry point (sign-in and billing), written from ChannelApi's calls only.
// It runs no real sign-in or payment: events go to the registered receivers on the main looper.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events (the numbers ChannelApi subscribes to): 1 init success, 4 login success (session id),
 * 8 pay left by the user (OrderInfo), 13 logout success, 15 exit confirmed,
 * 23 account switch request (session id).
 */
public class UCGameSdk {
    private static final int EVENT_INIT_SUCC = 1;
    private static final int EVENT_LOGIN_SUCC = 4;
    private static final int EVENT_PAY_USER_EXIT = 8;
    private static final int EVENT_LOGOUT_SUCC = 13;
    private static final int EVENT_EXIT_SUCC = 15;
    private static final int EVENT_ACCOUNT_SWITCH_REQUEST = 23;

    private static final UCGameSdk sInstance = new UCGameSdk();

    private static volatile SDKParams lastPayParams;
    private static volatile SDKParams lastRoleData;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile boolean inited = false;
    private volatile String sessionId;

    public static UCGameSdk defaultSdk() {
        return sInstance;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        // The params are not read, so init succeeds whatever game id or orientation they carry,
        // unlike the 9game SDK, which sets itself up for the game id given in them.
        checkActivity(activity);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                inited = true;
                dispatch(EVENT_INIT_SUCC);
            }
        });
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        final String sid = "sid_" + UUID.randomUUID().toString().replace("-", "");
        sessionId = sid;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(EVENT_LOGIN_SUCC, sid);
            }
        });
    }

    /**
     * Records the parameters and answers with an OrderInfo: event 8 (the player left the pay page,
     * unpaid).
     */
    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        SDKParams copy = new SDKParams();
        if (params != null) {
            copy.putAll(params);
        }
        lastPayParams = copy;

        String orderId = "uc_" + UUID.randomUUID().toString().replace("-", "");
        float amount = Float.parseFloat(String.valueOf(copy.get("amount")));
        final OrderInfo orderInfo = new OrderInfo(orderId, amount, 0, "");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(EVENT_PAY_USER_EXIT, orderInfo);
            }
        });
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        if (params == null || params.get("roleId") == null) {
            throw new IllegalArgumentException("roleId 不能为空");
        }
        SDKParams copy = new SDKParams();
        copy.putAll(params);
        lastRoleData = copy;
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        sessionId = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(EVENT_LOGOUT_SUCC);
            }
        });
    }

    /**
     * The stand-in has no exit dialog: the player confirms at once.
     */
    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        sessionId = null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dispatch(EVENT_EXIT_SUCC);
            }
        });
    }

    private void checkReady(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!inited) {
            throw new AliNotInitException("SDK 未初始化");
        }
        checkActivity(activity);
    }

    private static void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity 为空");
        }
    }

    private static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Calls every method annotated with {@code @Subscribe(event = event)} on every registered
     * receiver. Methods without parameters are called without the arguments.
     */
    private void dispatch(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            for (Class<?> c = receiver.getClass(); c != null && c != SDKEventReceiver.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    method.setAccessible(true);
                    try {
                        method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }

    // ================= test hooks =================

    /** The parameters of the last pay call, or null. */
    public static SDKParams getLastPayParams() {
        return lastPayParams;
    }

    /** The role data of the last accepted submitRoleData call, or null. */
    public static SDKParams getLastRoleData() {
        return lastRoleData;
    }

    /** The session id made by the last login, or null after logout / exit. */
    public static String getSessionIdForTest() {
        return sInstance.sessionId;
    }

    /** Posts an account switch request (event 23), as the player's switch-account button would. */
    public static void requestAccountSwitchForTest() {
        final String sid = sInstance.sessionId;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sInstance.dispatch(EVENT_ACCOUNT_SWITCH_REQUEST, sid);
            }
        });
    }

    /** Forgets receivers, init and login state and recorded parameters. */
    public static void resetForTest() {
        sInstance.receivers.clear();
        sInstance.inited = false;
        sInstance.sessionId = null;
        lastPayParams = null;
        lastRoleData = null;
    }
}
