/*
 * Replaces the process-wide IPackageManager binder held by ActivityThread with a dynamic proxy
 * that adjusts getPackageArchiveInfo calls. hookContext can then rebuild the
 * ApplicationPackageManager inside an Activity's base context and its Application's, so they use
 * the same proxy. installPackageManagerHook has to succeed first because it is what sets sProxy.
 * hookContext calls it itself and stops when sProxy is still null. The installed flag and sProxy
 * are the shared static state, and both public methods lock on the class. Failures while
 * installing or replacing are logged and never thrown to the caller.
 */
package com.evlenor.channel.jiuyou.compat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * IPackageManager 兼容层。
 *
 * <p>Hook 思路：
 * <ol>
 * <li>调用方请求 {@code GET_SIGNATURES} 时，给 {@code getPackageArchiveInfo(...)} 的 flags
 *     追加 {@code GET_SIGNING_CERTIFICATES}；</li>
 * <li>若结果 {@code PackageInfo} 的 {@code signatures} 为空，从 {@code signingInfo} 把
 *     {@code Signature[]} 回填进去，业务侧读 {@code signatures[0]} 才不会 NPE。</li>
 * </ol>
 */
public class UcSdkCompat {
    private static final String TAG = "UcSdkCompat";

    /**
     * These are the platform's PackageManager.GET_SIGNATURES and GET_SIGNING_CERTIFICATES bit
     * values, tested and set on the flags argument the proxy receives.
     */
    private static final int GET_SIGNATURES = 0x00000040;
    private static final int GET_SIGNING_CERTIFICATES = 0x08000000;

    /**
     * Set only after the proxy has been written into ActivityThread. A skipped or failed attempt
     * therefore leaves it false, and the next call tries again.
     */
    private static boolean installed = false;
    /**
     * The installed proxy, reused by replacePackageManager as the binder for rebuilt
     * ApplicationPackageManager objects. It stays null until installation succeeds.
     */
    private static Object sProxy;

    /**
     * 幂等安装，可多次调用。
     */
    public static synchronized void installPackageManagerHook() {
        if (installed) return;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field sPmField = activityThreadClass.getDeclaredField("sPackageManager");
            sPmField.setAccessible(true);
            final Object original = sPmField.get(null);
            // sPackageManager is null when the process has not fetched its package manager binder
            // yet. Nothing is hooked then, and installed stays false.
            if (original == null) {
                Log.w(TAG, "ActivityThread.sPackageManager is null, skip hook");
                return;
            }

            Class<?> iPmClass = Class.forName("android.content.pm.IPackageManager");
            // The proxy implements only IPackageManager and forwards every call to the original
            // object captured above. That object must be read before the static field is
            // overwritten.
            Object proxy = Proxy.newProxyInstance(
                iPmClass.getClassLoader(),
                new Class[]{iPmClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The binder's own exception is rethrown unwrapped, so callers still get the
                        // RemoteException or SecurityException they handle.
                        try {
                            if ("getPackageArchiveInfo".equals(method.getName())) {
                                // Path and flags are read defensively for the log line. A missing
                                // or non-Integer flags argument becomes -1, and with every bit set
                                // the GET_SIGNING_CERTIFICATES test below fails, so the call
                                // passes through unchanged.
                                String apkPath = (args != null && args.length > 0 && args[0] instanceof String)
                                    ? (String) args[0] : "null";
                                int origFlags = (args != null && args.length > 1 && args[1] instanceof Integer)
                                    ? (Integer) args[1] : -1;
                                Log.d(TAG, "intercept getPackageArchiveInfo path=" + apkPath + " flags=0x"
                                    + Integer.toHexString(origFlags));
                                // 只在调用方请求 GET_SIGNATURES 且未自带新标志时改写
                                if ((origFlags & GET_SIGNATURES) != 0 && (origFlags & GET_SIGNING_CERTIFICATES) == 0) {
                                    // Example: flags 0x40 become 0x08000040. The caller's args
                                    // array is changed in place and then handed to the original
                                    // binder.
                                    args[1] = origFlags | GET_SIGNING_CERTIFICATES;
                                    Object result = method.invoke(original, args);
                                    if (result instanceof PackageInfo) {
                                        PackageInfo info = (PackageInfo) result;
                                        Log.d(TAG, "getPackageArchiveInfo result signatures=" + info.signatures
                                            + " signingInfo=" + info.signingInfo);
                                        // An existing signatures array is left alone. An empty or
                                        // null certificate history also leaves signatures null.
                                        if (info.signatures == null && info.signingInfo != null) {
                                            Signature[] sigs = info.signingInfo.getSigningCertificateHistory();
                                            if (sigs != null && sigs.length > 0) {
                                                info.signatures = sigs;
                                                Log.i(TAG, "backfilled signatures, count=" + sigs.length);
                                            }
                                        }
                                    } else {
                                        // A result that is not a PackageInfo is only logged and is
                                        // returned as it came back.
                                        Log.w(TAG, "getPackageArchiveInfo result is null");
                                    }
                                    return result;
                                }
                            }
                            return method.invoke(original, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }
            );
            // After this write, code that reads ActivityThread's package manager gets the proxy.
            // Contexts that already hold an ApplicationPackageManager keep the old binder, and
            // hookContext handles those.
            sPmField.set(null, proxy);
            sProxy = proxy;
            installed = true;
            Log.i(TAG, "IPackageManager hook installed");
        } catch (Throwable t) {
            Log.w(TAG, "installPackageManagerHook failed", t);
        }
    }

    /**
     * 让 Activity 及其 Application 的 ContextImpl 持有的 ApplicationPackageManager 也用上这个 proxy。
     */
    public static synchronized void hookContext(Activity activity) {
        // Makes sure the proxy exists. If installation was skipped or failed, sProxy is still null
        // and the contexts are not touched.
        installPackageManagerHook();
        if (sProxy == null || activity == null) return;
        try {
            replacePackageManager(activity);
            Context app = activity.getApplication();
            // The Application is a separate context wrapper with its own base, so its package
            // manager is replaced as well.
            if (app != null) replacePackageManager(app);
        } catch (Throwable t) {
            Log.w(TAG, "hookContext failed", t);
        }
    }

    /**
     * Unwraps one ContextWrapper level to reach the base context and builds a fresh
     * ApplicationPackageManager around that base and the proxy. The new object is stored in the
     * base's mPackageManager field. A context that is not a wrapper is used directly, and a null
     * base is skipped. If the base is not a ContextImpl, the field write throws, and hookContext
     * logs it.
     */
    private static void replacePackageManager(Context context) throws Exception {
        Context ctx = context;
        if (context instanceof ContextWrapper) {
            ctx = ((ContextWrapper) context).getBaseContext();
        }
        if (ctx == null) return;

        Class<?> contextImplClass = Class.forName("android.app.ContextImpl");
        Field mPmField = contextImplClass.getDeclaredField("mPackageManager");
        mPmField.setAccessible(true);

        Class<?> appPmClass = Class.forName("android.app.ApplicationPackageManager");
        // 查找第二个参数为 IPackageManager 的两参数构造
        Constructor<?> ctor = null;
        // Takes the first two-argument constructor whose second parameter is IPackageManager and
        // passes ctx as the first argument.
        for (Constructor<?> c : appPmClass.getDeclaredConstructors()) {
            Class<?>[] pts = c.getParameterTypes();
            if (pts.length == 2 && pts[1] == iPackageManagerClass()) {
                ctor = c;
                break;
            }
        }
        // Without a matching constructor, the context keeps its current package manager.
        if (ctor == null) {
            Log.w(TAG, "ApplicationPackageManager constructor not found");
            return;
        }
        ctor.setAccessible(true);

        Object newPm = ctor.newInstance(ctx, sProxy);
        mPmField.set(ctx, newPm);
        Log.i(TAG, "replaced PackageManager in " + context.getClass().getName());
    }

    /**
     * The hidden interface is looked up by name on each call rather than referenced directly.
     */
    private static Class<?> iPackageManagerClass() throws ClassNotFoundException {
        return Class.forName("android.content.pm.IPackageManager");
    }
}
