package com.evlenor.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.sdk.SDKMgr;

/**
 * The game's activity named by the manifest's QX_MAIN: it does what a Cocos game's activity does
 * with the SDK bridge. The game's script then calls SDKMgr's static methods and gets its results
 * back as sdkmgr.xxx(...) scripts through the Cocos engine.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKMgr.getIns().load(getApplication());
        SDKMgr.getIns().init(this, savedInstanceState);
        SDKMgr.getIns().onCreate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKMgr.getIns().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKMgr.getIns().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKMgr.getIns().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKMgr.getIns().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKMgr.getIns().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKMgr.getIns().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKMgr.getIns().onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return SDKMgr.getIns().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKMgr.getIns().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKMgr.getIns().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKMgr.getIns().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKMgr.getIns().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKMgr.getIns().onWindowFocusChanged(hasFocus);
    }
}
