/*
 * Holds one lazily created instance that links the script side, the activity and one SDKBase
 * implementation. Static methods forward game requests to base or adBase and fall back to fixed
 * answers when none is loaded. Instance callbacks such as paySuccess or loginSuccess build a
 * script call and hand it to java2js, which evaluates it on the game thread. load must run before
 * init so that base exists, and init must run before getDeviceID and onCreate, which read what it
 * stores. The lifecycle methods forward to base only when it is set.
 */
package com.cocos.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class SDKMgr {
    static SDKMgr _ins;

    /**
     * The instance is created on the first call, and every static method and callback goes through
     * it.
     */
    public static SDKMgr getIns() {
        if (_ins == null)
            _ins = new SDKMgr();
        return _ins;
    }

    /**
     * load sets both fields to the same ChaoqiSDK, and only playAD checks adBase.
     */
    SDKBase base = null;
    SDKBase adBase = null;

    public static String getPlatform() {
        return "CHAOQI_QD";
    }

    public static boolean getCheckState() {
        if (getIns().base != null) {
            return getIns().base.getCheckState();
        }
        // With no SDK loaded the check state defaults to true, and getState does the same.
        return true;
    }

    public static String getDeviceID() {
        // Reads ANDROID_ID through the activity saved by init; before init, _act is null and this
        // throws NullPointerException.
        return Settings.Secure.getString(_act.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getState() {

        if (getIns().base != null) {
            return getIns().base.state;
        }
        return true;
    }

    public static void exit() {
        if (getIns().base != null) {
            getIns().base.exit();
        }
    }

    public static void pay(int price, String orderid, String extra) {
        if (getIns().base != null) {
            getIns().base.pay(price, orderid, extra);
        }
    }

    public static void postEvent(String event, String name, String info) {
        if (getIns().base != null) {
            getIns().base.postEvent(event, name, info);
        }
    }

    public static void login() {
        if (getIns().base != null) {
            getIns().base.login();
        }
    }

    public static void logoutSDK() {
        if (getIns().base != null) {
            getIns().base.logout();
        } else {
            // Without an SDK the game is logged out directly, so the script side still receives
            // logoutGame.
            getIns().logoutGame();
        }
    }

    public static void postException(int code, String errMsg, String stack, String remark) {
    }

    public static void openService() {
        Log.v("quickgame", "openservice");
        if (getIns().base != null) {
            getIns().base.openService();
        }
    }


    public void playADFail() {
        getIns().java2js("sdkmgr.playADFail()");
    }

    public static void playAD() {
        if (getIns().adBase != null) {
            getIns().adBase.playAD();
        } else {
            getIns().playADSuccess();
            getIns().playADClose();
        }
    }

    public void playADSuccess() {
        getIns().java2js("sdkmgr.playADSuccess()");
    }

    public void playADClose() {
        getIns().java2js("sdkmgr.playADClose()");
    }

    public void paySuccess() {
        getIns().java2js("sdkmgr.paySuccess()");
    }

    public void payFail() {
        getIns().java2js("sdkmgr.payFail()");
    }

    public void loginSuccess(String uid, String token, String timestamp) {
        // Each value is escaped before it goes inside single quotes, so uid 42, token ab'c and
        // timestamp 123 produce sdkmgr.loginSuccess('42','ab\'c','123').
        String fmt = String.format("sdkmgr.loginSuccess('%s','%s','%s')", escapeJs(uid), escapeJs(token), escapeJs(timestamp));

        getIns().java2js(fmt);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            // A null value stays null, which String.format prints as the text null inside the
            // quotes.
            return null;
        }
        // Backslashes are doubled first so that the backslashes added later for quotes and line
        // breaks are not doubled again; O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void loginFail() {
        getIns().java2js("sdkmgr.loginFail()");
    }


    public void sdkInitSuccess() {
    }

    public void exitConfirm() {
        getIns().java2js("sdkmgr.exitConfirm()");
    }

    public void logoutGame() {
        getIns().java2js("sdkmgr.logoutGame()");
    }


    public void java2js(final String script) {
        // The script is handed to the game thread for evaluation rather than run on the calling
        // thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * This is static so that the static getDeviceID can reach it, and only init sets it.
     */
    private static Activity _act;
    private static Bundle _savedInstanceState;

    public void load(Application app) {
        // app goes to the constructor, and base and adBase share the same object.
        base = new ChaoqiSDK(app);
        adBase = base;
    }

    public void init(Activity act, Bundle savedInstanceState) {
        _act = act;
        _savedInstanceState = savedInstanceState;
        if (base != null) {
            base.init(act, savedInstanceState);
        }
    }

    public void onCreate() {
        if (base != null) {
            // This uses the bundle saved by init, so init must come first.
            base.onCreate(_savedInstanceState);
        }
    }

    public void onRestart() {
        if (base != null) {
            base.onRestart();
        }
    }

    public void onStart() {
        if (base != null) {
            base.onStart();
        }
    }

    public void onResume() {
        if (base != null) {
            base.onResume();
        }
    }

    public void onPause() {
        if (base != null) {
            base.onPause();
        }
    }

    public void onStop() {
        if (base != null) {
            base.onStop();
        }
    }

    public void onDestroy() {
        if (base != null) {
            base.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (base != null) {
            base.onNewIntent(intent);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (base != null) {
            return base.onKeyDown(keyCode, event);
        }
        // Without an SDK no key is consumed.
        return false;
    }

    public void onBackPressed() {
        if (base != null) {
            base.onBackPressed();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (base != null) {
            base.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (base != null) {
            base.onConfigurationChanged(newConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (base != null) {
            base.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (base != null) {
            base.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (base != null) {
            base.onWindowFocusChanged(hasFocus);
        }
    }
}
