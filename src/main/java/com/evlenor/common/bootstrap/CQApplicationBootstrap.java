/*
 * Forwards the application's early lifecycle callbacks to the SDK core by looking up classes and
 * methods by name at runtime, so this class compiles without linking against them.
 */
package com.evlenor.common.bootstrap;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * 应用进程入口的 Reflection 桥接（{@link android.app.Application} 早期回调）。
 */
public class CQApplicationBootstrap {

    private static final String TAG = "CQApplicationBootstrap";

    /**
     * Sets both agreement URLs on the platform init info to the same argument before forwarding
     * the attach call, so the URLs are in place when applicationAttachBaseContext runs.
     */
    public static void attachBaseContext(Application app, Context base, String secretUsAgreementUrl) {
        try {
            Class<?> pf = Class.forName("com.evlenor.platform.entry.PlatformSDKInitInfo");
            Object inst = pf.getMethod("getInstance").invoke(null);
            pf.getMethod("setYinsiUrl", String.class).invoke(inst, secretUsAgreementUrl);
            pf.getMethod("setXieyiUrl", String.class).invoke(inst, secretUsAgreementUrl);

            Class<?> csdk = Class.forName("com.evlenor.common.CQSDK");
            Object cq = csdk.getMethod("getInstance").invoke(null);
            csdk.getMethod("applicationAttachBaseContext", Application.class, Context.class)
                    .invoke(cq, app, base);
        } catch (Throwable t) {
            Log.e(TAG, "attachBaseContext failed", t);
            // Any failure, including a missing class or method, is logged and then rethrown
            // unchecked. This aborts the lifecycle callback rather than letting startup continue
            // without the SDK.
            throw new RuntimeException(t);
        }
    }

    public static void onCreate(Application app) {
        try {
            Class<?> csdk = Class.forName("com.evlenor.common.CQSDK");
            Object cq = csdk.getMethod("getInstance").invoke(null);
            csdk.getMethod("applicationOnCreate", Application.class).invoke(cq, app);
        } catch (Throwable t) {
            Log.e(TAG, "onCreate failed", t);
            throw new RuntimeException(t);
        }
    }
}
