/*
 * Adapts the CQSDK channel SDK to the game's SDKBase contract. init registers one listener whose
 * callbacks set the inherited state flag and report login, payment, logout and ad results to the
 * script side through SDKMgr. The overridden methods forward game requests and lifecycle events to
 * CQSDK with the stored activity. init must run before any other call, since every CQSDK call
 * passes _act. Payment and role data arrive as semicolon-separated strings read by position.
 */
package com.cocos.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.evlenor.common.CQSDK;
import com.evlenor.common.model.CQInitParams;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.User;

public class ChaoqiSDK extends SDKBase {
    /**
     * Set by init and passed to every CQSDK call; it is null until init runs.
     */
    private Activity _act = null;

    /**
     * Reads indices 0 to 5, 8, 11 and 12, so the array needs at least 13 entries or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private CQRoleData getExtraData(String[] arr) {
        CQRoleData data = new CQRoleData();
        data.setServceId(arr[0]);
        data.setServceName(arr[1]);
        data.setRoleName(arr[2]);
        data.setRoleLevel(arr[3]);
        data.setRoleId(arr[4]);
        data.setUserMoney(arr[5]);
        data.setRoleCTime(arr[8]);
        data.setPower(arr[11]);
        data.setVipLevel(arr[12]);
        return data;

    }

    ChaoqiSDK(Application app) {

    }

    @Override
    public void init(final Activity act, Bundle savedInstanceState) {
        _act = act;
        Log.v("chaoqi", "init");
        CQInitParams params = new CQInitParams();
        params.setLandScape(true);
        CQSDK.getInstance().init(_act, params, new CQSDK.onSDKListener() {
            @Override
            public void onInitSuccess() {
                // SDKMgr.getState reports this inherited flag, so it holds its SDKBase value until
                // one of these two callbacks fires.
                state = true;
            }

            @Override
            public void onInitFailed(int i, String s) {
                state = false;
            }

            @Override
            public void onLoginSuccess(User user) {
                Log.d("JHyx", String.valueOf(user.userId));
                // user.sign is passed as the token argument of SDKMgr.loginSuccess.
                SDKMgr.getIns().loginSuccess(user.userId, user.sign, user.timestamp);
            }

            @Override
            public void onLoginFailed(int i, String s) {
                SDKMgr.getIns().loginFail();
            }

            @Override
            public void onPaySuccess(CQOrder order) {
                SDKMgr.getIns().paySuccess();

            }

            @Override
            public void onPayFailed(int i, String s) {
                SDKMgr.getIns().payFail();
            }

            @Override
            public void onExitSuccess() {
                // Ends the process with status 0 once the SDK confirms exit.
                System.exit(0);
            }

            @Override
            public void onLogout() {
                Log.d("JHyx", "注销成功");
                SDKMgr.getIns().logoutGame();
            }

            @Override
            public void onAdReward() {
                Log.d("cqsdk", "广告奖励发放");
                SDKMgr.getIns().playADSuccess();
            }
        });
    }

    @Override
    public void login() {
        super.login();
        CQSDK.getInstance().login(_act);
    }

    @Override
    public void logout() {
        super.logout();
        CQSDK.getInstance().logout(_act);
        // The script side is told of the logout right away, apart from the onLogout callback,
        // which also calls logoutGame.
        SDKMgr.getIns().logoutGame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CQSDK.getInstance().onDestroy(_act);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed: the SDK's exit view is shown if it has one, and
            // otherwise the inherited exit runs. Other keys return false.
            if (CQSDK.getInstance().hasExitView())
                CQSDK.getInstance().showExitView(_act);
            else {
                exit();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        CQSDK.getInstance().onPause(_act);
    }

    @Override
    public void onStop() {
        super.onStop();
        CQSDK.getInstance().onStop(_act);
    }

    @Override
    public void pay(int price, String orderid, String extra) {
        super.pay(price, orderid, extra);

        // Indices 0 to 6, 8 and 9 are read, so extra needs at least 10 fields. String.split drops
        // trailing empty fields, so an empty last field shortens the array.
        String[] arr = extra.split(";");
        CQOrder order = new CQOrder();
        order.setRoleId(arr[1]);
        order.setRoleLevel(arr[2]);
        order.setRoleName(arr[3]);
        order.setServerId(arr[4]);
        order.setServerName(arr[5]);
        order.setVipLevel(arr[8]);
        // The amount is the price times 100, so a price of 6 is sent as 600.
        order.setAmount(price * 100);
        // The caller's orderid goes into the extra field, while the CP order id is the first field
        // of extra.
        order.setExtra(orderid);
        order.setProductName(arr[6]);
        order.setCpOrderId(arr[0]);
        order.setCallbackURL(arr[9]);
        CQSDK.getInstance().pay(_act, order);
    }


    @Override
    public void playAD() {
        super.playAD();
        Log.d("cqsdk", "播放广告");
        CQSDK.getInstance().openAd();
    }

    @Override
    public void postEvent(String event, String name, String info) {
        super.postEvent(event, name, info);
        // info is parsed before the event is checked, so every event needs at least 13 fields,
        // even those that do nothing.
        String[] arr = info.split(";");
        CQRoleData _data = getExtraData(arr);
        // SelectServer, Exit and unmatched names do nothing. Names must match exactly, including
        // the spelling CreatRole.
        if (event.equals("SelectServer")) {

        } else if (event.equals("CreatRole")) {
            CQSDK.getInstance().roleCreate(_act, _data);
        } else if (event.equals("EnterGame")) {
            CQSDK.getInstance().roleLogin(_act, _data);
        } else if (event.equals("LevelUp")) {
            CQSDK.getInstance().roleLevelUp(_act, _data);
        } else if (event.equals("Exit")) {
        }
    }


}
