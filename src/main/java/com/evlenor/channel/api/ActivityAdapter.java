/*
 * Implements the IActivityAdapter lifecycle hooks as a process-wide singleton that mostly just
 * logs each event under TAG. It keeps a context in a static field so getResId can resolve resource
 * identifiers by name, and it clears the atPay flag on resume. The intent, permission, focus and
 * configuration hooks do nothing, and the class-loader and resource getters return null.
 */
package com.evlenor.channel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

public class ActivityAdapter implements IActivityAdapter{

    /**
     * Static, so every caller shares it. onApplicationInit sets it to the application context,
     * getResId reads it, and onDestroy may clear it.
     */
    public static Context mContext;
    public static String TAG = "";
    private boolean atPay = false;
    /**
     * 应用生命周期入口
     * @param context 上下文，保存其 applicationContext
     */
    @Override
    public void onApplicationInit(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns 0 before a context is stored, which matches what getIdentifier returns for an
     * unknown name. For example, getResId("icon", "drawable") looks up a drawable named icon in
     * the app's own package.
     */
    public static int getResId(String name, String type) {
        if (mContext == null) return 0;
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d(TAG , "onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d(TAG , "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG , "onResume");
        Log.d(TAG , "atPay=======" + atPay);
        if(atPay) {
            atPay = false;
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG , "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStop(Activity activity) {
        Log.d(TAG , "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }


    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(TAG , "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG , "onDestroy");
        // The field is cleared only when the stored context is this exact activity. The
        // application context stored by onApplicationInit never matches an activity, so it
        // survives activity teardown.
        if (mContext == activity) {
            mContext = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG , "onNewIntent");
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public Resources getResources() {
        return null;
    }

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        Log.d(TAG , "onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization yields a single instance even when the first calls are concurrent.
     */
    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }
    public static ActivityAdapter getInstance(){
        return AdapterHolder.adapter;
    }
}
