/*
 * Robolectric tests of the login and pay flow between the game's script calls (SDKMgr), the SDK
 * and its server, and the 9game channel. The recording server verifies logins and makes orders,
 * and each test reads back what was sent and replied. Login tests cover server refusal, logins
 * made before or during init, duplicate init answers and a quick double login. Pay tests check how
 * the amount, account id, callbackInfo and sign reach 9game from the server's order reply, with
 * and without 9game data in the login answer. Pay made before init or before login is also
 * covered.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.sdk.SDKMgr;
import com.evlenor.channel.SplashActivity;
import com.evlenor.common.CQSDK;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.distribute.impl.PlatformCallbackImplUtil;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.example.GameActivity;
import com.evlenor.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;

public class LoginPayTest extends SdkTestSupport {

    /**
     * Semicolon-separated pay extra from the game; its first field becomes the order's
     * cp_order_id, as the pay test asserts.
     */
    static final String PAY_EXTRA = "cp1001;r1;10;张三;s1;一区;60钻石;x;2;http://cb.example/notify";

    /** The script the game gets for the last partner/login answer. */
    String expectedLoginScript() throws Exception {
        // Built from the server's own reply, so the script must carry user_id, sign and timestamp
        // exactly as the server sent them.
        JSONObject d = server.lastRequest("partner/login").reply;
        // For a reply with user_id "100001", sign "s" and timestamp "t" this gives
        // sdkmgr.loginSuccess('100001','s','t').
        return "sdkmgr.loginSuccess('" + d.getString("user_id") + "','" + d.getString("sign") + "','"
                + d.getString("timestamp") + "')";
    }

    /** The game logs in and waits until the game got its user and the channel its account id. */
    void login() throws Exception {
        SDKMgr.login();
        // The game hears about the login before the channel has stored its account id; settle(100)
        // leaves time for that second step.
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        settle(100);
    }

    /** Runs the app up to the game's activity; the first init answer fails, so init waits for its 2 s retry. */
    ActivityController<GameActivity> startGameActivity() {
        server.initFailures = 1;
        ActivityController<SplashActivity> splash = launchToPrivacy();
        ActivityController<SecretActivity> privacy = startNext(splash.get(), SecretActivity.class);
        click(privacy.get(), "qxyx_dialog_action");
        // Idling after the privacy click lets the splash queue the game activity, which startNext
        // then picks up.
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(splash.get(), GameActivity.class);
    }

    @Test
    public void loginVerifiedByServerReachesGame() throws Exception {
        startGame();
        login();
        // The login request's "data" parameter is itself a JSON string; its sid must be the
        // session 9game handed out.
        JSONObject data = new JSONObject(server.lastRequest("partner/login").params.getString("data"));
        assertEquals(UCGameSdk.getSessionIdForTest(), data.getString("sid"));
        // The success script must be the very last script, so nothing else reached the game after
        // it.
        assertEquals(expectedLoginScript(), scripts().get(scripts().size() - 1));
    }

    @Test
    public void refusedVerificationToastsAndFailsLogin() {
        startGame();
        // Setting a refusal message makes the server refuse verification; that same text must
        // appear as the toast.
        server.loginRefusal = "账号已被冻结";
        SDKMgr.login();
        waitForScript("sdkmgr.loginFail()");
        assertEquals("账号已被冻结", ShadowToast.getTextOfLatestToast());
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
    }

    /** The platform channels' local login data without its sign is a failed login. */
    @Test
    public void localLoginDataWithoutSignFailsLogin() {
        GameActivity game = startGame().get();
        // The local login data has user_id and timestamp but no sign, so verification must fail
        // instead of passing it on to the game.
        PlatformCallbackImplUtil.JIHUILoginVerify(game, "{\"user_id\":\"100001\",\"timestamp\":\"1700000000\"}",
                null, SDKManager.getInstance().mQxsdkListener, null);
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        waitForScript("sdkmgr.loginFail()");
    }

    @Test
    public void loginBeforeInitWaitsForInit() throws Exception {
        startGameActivity();
        SDKMgr.login();
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        settle(300);
        // Even though the login was asked for before init, it is verified exactly once after init
        // completes.
        assertEquals(1, server.count("partner/login"));
        assertEquals(expectedLoginScript(), scripts().get(scripts().size() - 1));
    }

    /** Init answers that all arrive before the first is handled initialise the channel once. */
    @Test
    public void earlyInitAnswersInitialiseChannelOnce() throws Exception {
        // A one-element array, so the anonymous receiver can count into a local variable.
        int[] channelInits = {0};
        UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
            // Event 1 is the 9game init-success event this receiver counts.
            @Subscribe(event = 1)
            private void onInitSucc() {
                channelInits[0]++;
            }
        });
        startGameActivity();
        // Each login before init sends an init request; the main looper stands still, so the answers wait.
        long end = System.currentTimeMillis() + 15000;
        // Counts only successful init requests (route "?ct=init", code 0) and keeps logging in
        // until two have gone out, or until 15 s have passed.
        while (server.requests().stream().filter(r -> "?ct=init".equals(r.route()) && r.code == 0).count() < 2
                && System.currentTimeMillis() < end) {
            SDKMgr.login();
            Thread.sleep(100);
        }
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        settle(300);
        // Two or more init answers must still lead to exactly one channel init.
        assertEquals(1, channelInits[0]);
    }

    /** A login that reaches the channel between SDK init and the 9game init event is replayed after it. */
    @Test
    public void loginDuringChannelInitIsReplayed() throws Exception {
        startGameActivity();
        // isInitOK is private, so it is read by reflection to stop the looper right after the SDK
        // side of init.
        Field initOk = SDKManager.class.getDeclaredField("isInitOK");
        initOk.setAccessible(true);
        long end = System.currentTimeMillis() + 15000;
        // Step the main looper one task at a time until the SDK marks init done; the 9game init event is still queued.
        while (!initOk.getBoolean(SDKManager.getInstance()) && System.currentTimeMillis() < end) {
            // A zero next-task time means nothing is queued yet, so the loop sleeps to let the
            // network thread post its answer rather than spinning.
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // getState is still false while isInitOK is true: the login below arrives in the gap
        // before 9game's init event.
        assertFalse(SDKMgr.getState());
        SDKMgr.login();
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        // The replayed login is verified once, not once for the early attempt and once for the
        // replay.
        assertEquals(1, server.count("partner/login"));
    }

    @Test
    public void secondLoginWithin600msIsDropped() throws Exception {
        startGame();
        SDKMgr.login();
        // The second call comes right after the first, well inside the 600 ms window, so it must
        // be dropped.
        SDKMgr.login();
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        settle(300);
        assertEquals(1, server.count("partner/login"));
    }

    @Test
    public void payMakesOrderAndOpens9gamePayWithOrderExt() throws Exception {
        startGame();
        login();
        // The openid in the login reply's ext is the 9game account the order must be made for.
        String openid = server.lastRequest("partner/login").reply.getJSONObject("ext").getString("openid");
        // Amount 6 is in yuan; the order request below carries it as "600" in cents, while 9game
        // receives "6".
        SDKMgr.pay(6, "game-order-77", PAY_EXTRA);
        waitFor("9game pay", () -> UCGameSdk.getLastPayParams() != null);

        StandInServer.Request order = server.lastRequest("pay/make_order");
        assertEquals("600", order.params.getString("amount"));
        assertEquals("cp1001", order.params.getString("cp_order_id"));
        // The game's own order id travels as the order's extra, not as its cp_order_id.
        assertEquals("game-order-77", order.params.getString("extra"));
        assertEquals(openid, new JSONObject(order.params.getString("ext")).getString("accountId"));
        JSONObject ext = new JSONObject(order.reply.getString("ext"));
        SDKParams pay = UCGameSdk.getLastPayParams();
        // callbackInfo and sign come from the ext of the server's order reply, not from the game.
        assertEquals(ext.getString("callbackInfo"), pay.get("callbackInfo"));
        assertEquals("6", pay.get("amount"));
        // 9game's cpOrderId is the server's order_id, not the game's "game-order-77".
        assertEquals(order.reply.getString("order_id"), pay.get("cpOrderId"));
        assertEquals(openid, pay.get("accountId"));
        assertEquals(ext.getString("sign"), pay.get("sign"));
        // The 9game stand-in answers unpaid; the result goes server to server, never to the game.
        settle(200);
        assertFalse(scripts().contains("sdkmgr.paySuccess()") || scripts().contains("sdkmgr.payFail()"));
    }

    /** A price with cents reaches 9game and the server's signed order in yuan with its cents. */
    @Test
    public void payWithCentsKeepsTheCents() throws Exception {
        ActivityController<GameActivity> game = startGame();
        login();
        CQOrder order = new CQOrder();
        order.setRoleId("r1");
        order.setServerId("s1");
        // 648 is in cents, so both 9game and the order's ext must show "6.48".
        order.setAmount(648);
        order.setExtra("game-order-79");
        order.setProductName("64钻石");
        order.setCpOrderId("cp1002");
        CQSDK.getInstance().pay(game.get(), order);
        waitFor("9game pay", () -> UCGameSdk.getLastPayParams() != null);

        assertEquals("6.48", UCGameSdk.getLastPayParams().get("amount"));
        assertEquals("6.48", new JSONObject(server.lastRequest("pay/make_order").params.getString("ext")).getString("amount"));
    }

    /** Without 9game data from the server the account is the user id and callbackInfo is game_id||order_id. */
    @Test
    public void payWithoutChannelExtFallsBack() throws Exception {
        // Without channel ext the login reply carries no openid, so the fallback paths below are
        // taken.
        server.channelExt = false;
        startGame();
        login();
        String userId = server.lastRequest("partner/login").reply.getString("user_id");
        SDKMgr.pay(6, "game-order-78", PAY_EXTRA);
        waitFor("9game pay", () -> UCGameSdk.getLastPayParams() != null);

        StandInServer.Request order = server.lastRequest("pay/make_order");
        assertEquals(userId, new JSONObject(order.params.getString("ext")).getString("accountId"));
        String orderId = order.reply.getString("order_id");
        SDKParams pay = UCGameSdk.getLastPayParams();
        // The fallback callbackInfo joins game_id and order_id with "||", e.g. "1001||<order_id>"
        // for game 1001.
        assertEquals(order.params.getString("game_id") + "||" + orderId, pay.get("callbackInfo"));
        assertEquals(orderId, pay.get("cpOrderId"));
        assertEquals(userId, pay.get("accountId"));
    }

    /** After a switch to an account without 9game data, pay uses the new user id, not the old openid. */
    @Test
    public void switchedAccountWithoutOpenidPaysAsTheNewUser() throws Exception {
        startGame();
        login();
        // Turned off only after the first login, so the first account has an openid and the second
        // has none.
        server.channelExt = false;
        SDKMgr.logoutSDK();
        // 700 ms is longer than the 600 ms double-login window, so the next login is not dropped.
        settle(700);
        SDKMgr.login();
        // Waiting for a second success script makes sure the new account, not the old one, is the
        // current one.
        waitFor("second login", () -> scripts().stream().filter(s -> s.startsWith("sdkmgr.loginSuccess(")).count() == 2);
        settle(100);
        String userId = server.lastRequest("partner/login").reply.getString("user_id");
        SDKMgr.pay(6, "game-order-80", PAY_EXTRA);
        waitFor("9game pay", () -> UCGameSdk.getLastPayParams() != null);

        // The accountId must be the new user's id; a leftover openid from the first account would
        // fail this check.
        assertEquals(userId, UCGameSdk.getLastPayParams().get("accountId"));
    }

    @Test
    public void payBeforeInitOrBeforeLoginOnlyToasts() {
        startGameActivity();
        // Before init pay only toasts; the check is immediate, so the toast is shown
        // synchronously.
        SDKMgr.pay(6, "game-order-1", PAY_EXTRA);
        assertEquals("初始化未成功，请重新打开游戏", ShadowToast.getTextOfLatestToast());

        waitFor("SDK init", SDKMgr::getState);
        SDKMgr.pay(6, "game-order-2", PAY_EXTRA);
        // After init but before login a different toast is shown, and still no order is made.
        assertEquals("角色登录、切换后请发送运营统计数据！~", ShadowToast.getTextOfLatestToast());
        settle(200);
        // After settle(200), still no make_order request and no 9game pay, which confirms both
        // refusals stopped before any network call.
        assertEquals(0, server.count("pay/make_order"));
        assertNull(UCGameSdk.getLastPayParams());
    }
}
