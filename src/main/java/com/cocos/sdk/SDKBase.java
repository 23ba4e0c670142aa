package com.cocos.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道 SDK 的基类，SDKMgr 把脚本调用和 Activity 生命周期转给它。
 * 这里是没有渠道时的默认行为：生命周期不做事；登录、支付、广告、事件不回调游戏
 * （子类先调 super 再自己回调，基类回调会让游戏收到两次）；退出和普通 Cocos 游戏一样结束进程。
 */
public class SDKBase {

    /**
     * 初始化是否成功，SDKMgr.getState 返回给游戏
     */
    protected boolean state = false;

    /**
     * 审核状态，没有渠道开关时为 true
     */
    public boolean getCheckState() {
        return true;
    }

    public void init(Activity act, Bundle savedInstanceState) {
    }

    public void login() {
    }

    public void logout() {
    }

    public void pay(int price, String orderId, String extra) {
    }

    public void playAD() {
    }

    public void postEvent(String event, String name, String info) {
    }

    /**
     * 客服，没有渠道时不做事
     */
    public void openService() {
    }

    /**
     * 退出游戏：结束进程
     */
    public void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * 返回 false，按键交给宿主处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onBackPressed() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
