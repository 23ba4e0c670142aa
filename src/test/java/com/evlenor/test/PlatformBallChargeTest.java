/*
 * Runs the account platform against the local server from a logged-in host activity: the floating
 * ball and its menu, the charge checks, the exit dialog, re-login and logout, and anti-addiction
 * reporting. loggedIn registers a logout callback that records every outcome in logouts, so each
 * scenario can assert on how the session ended. Ball tests bind FlyingBallService by hand and then
 * find the FlyingBallView among the host window's views. Charge tests shape server.chargeCfg
 * before each showChargeView call. One anti-addiction test takes the minute ticker out of the
 * static Timer field and runs it by hand.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.GowanH5PActivity;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.SdkApiImpl;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.entry.PayInfo;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.evlenor.platform.ui.RealNameView;
import com.evlenor.platform.ui.accountview.CustomerView;
import com.evlenor.platform.ui.dialog.SetLimitDialog;
import com.evlenor.platform.ui.floatview.FlyingBall;
import com.evlenor.platform.ui.floatview.FlyingBallService;
import com.evlenor.platform.ui.floatview.FlyingBallView;
import com.evlenor.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Account platform in play: floating ball, charge checks, exit, re-login and logout, anti-addiction. */
public class PlatformBallChargeTest extends SdkTestSupport {

    /**
     * Holds every logout callback result in arrival order: the success object, or the failure
     * message. JUnit makes a new instance per test, so each test starts with it empty.
     */
    private final List<Object> logouts = new ArrayList<>();

    /**
     * Each test that needs a session starts here. The returned host is the activity passed to
     * every later platform call.
     */
    private Activity loggedIn() throws Exception {
        Activity host = Platform.host();
        Platform.login(host, server, PlatformAccountTest.PHONE);
        SdkCenterManger.getInstance().setLoginOutCallBack(new SdkCenterManger.LoginOutCallBack() {
            public void onFailure(String message, int code) {
                logouts.add(message);
            }

            public void onSuccess(Object object) {
                logouts.add(object);
            }
        });
        return host;
    }

    @Test
    public void floatingBallMenuOpensCentreServiceAndSwitchesAccount() throws Exception {
        Activity host = loggedIn();
        // Robolectric delivers no binder to bindService unless one is registered for the
        // component, so the service is created here and its onBind result is mapped to its
        // ComponentName.
        FlyingBallService service = Robolectric.buildService(FlyingBallService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host, FlyingBallService.class), service.onBind(null));
        new SdkApiImpl().showFlyingBall(host);                 // as the login verification does
        SdkCenterManger.getInstance().controlFlowView(host, true);
        // Runs the posted bind and add-view work, so the ball is in the window manager before the
        // search below.
        shadowOf(Looper.getMainLooper()).idle();
        FlyingBallView ball = null;
        // Scans every view added to the host's window manager; if there were several balls, the
        // last one would win.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (v instanceof FlyingBallView) ball = (FlyingBallView) v;
        }
        assertFalse(FlyingBall.getInstance().isDisappear());

        // shown full, one tap opens the menu
        ImageView icon = Platform.find(ball, ImageView.class);
        tap(icon);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The account item starts AccountActivity on its default page.
        menu.getContentView().findViewById(id("gowan_float_account_parent")).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        tap(icon);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id("gowan_float_service_parent")).performClick();
        Intent service5 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default of 0 makes this check prove the service item set page_index to 5, which
        // AccountActivity then shows as CustomerView.
        assertEquals(5, service5.getIntExtra("page_index", 0));
        AccountActivity kf = Robolectric.buildActivity(AccountActivity.class, service5).setup().get();
        assertTrue(Platform.page(kf) instanceof CustomerView);
        assertEquals("客服中心", Platform.text(kf, "gowan_account_title"));

        tap(icon);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id("gowan_float_switch_parent")).performClick();
        assertEquals("切换账号提示", Platform.dialogText("tv_title"));
        // Confirming the switch logs out asynchronously, hence the wait; the callback receives
        // true and the ball is hidden.
        Platform.clickDialog("tv_right");
        waitFor("logout", () -> !logouts.isEmpty());
        assertEquals(List.of(true), logouts);
        assertTrue(FlyingBall.getInstance().isDisappear());

        // controlFlowView(true) shows the ball again and false hides it, and isDisappear follows
        // each call.
        SdkCenterManger.getInstance().controlFlowView(host, true);
        assertFalse(FlyingBall.getInstance().isDisappear());
        SdkCenterManger.getInstance().controlFlowView(host, false);
        assertTrue(FlyingBall.getInstance().isDisappear());
    }

    @Test
    public void floatingBallShrinksToTheEdgeOnDisplaySmall() throws Exception {
        Activity host = loggedIn();
        FlyingBallService service = Robolectric.buildService(FlyingBallService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(host, FlyingBallService.class), service.onBind(null));
        new SdkApiImpl().showFlyingBall(host);
        shadowOf(Looper.getMainLooper()).idle();
        FlyingBallView ball = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            if (v instanceof FlyingBallView) ball = (FlyingBallView) v;
        }
        ImageView icon = Platform.find(ball, ImageView.class);
        // The full width is read before displaySmall, which shrinks the same layout params in
        // place.
        int full = icon.getLayoutParams().width;
        FlyingBall.getInstance().displaySmall();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.getLayoutParams().width < full);   // the edge ball, 25 dp wide instead of 42
    }

    /**
     * Sends a down and an up at the same point 50 ms apart. It then idles the main looper, so the
     * click handler and any popup it shows have run before the caller looks.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves a resource name to its id through FindResHelper, the same lookup the library uses
     * for its own layouts.
     */
    private static int id(String name) {
        return com.evlenor.utils.ui.FindResHelper.RId(name);
    }

    /**
     * The amount is in yuan, as the game passes it. The pay page payload converts it to fen, so
     * pay(6) arrives as 600.
     */
    private static PayInfo pay(int yuan) {
        PayInfo info = new PayInfo();
        info.setAmount(yuan);
        info.setOrderId("cp-1");
        info.setProductName("元宝");
        info.setServerName("一区");
        info.setRoleName("剑客");
        return info;
    }

    @Test
    public void chargePassesTheCheckAndOpensThePayPage() throws Exception {
        Activity host = loggedIn();
        SdkCenterManger.getInstance().showChargeView(host, pay(6));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor("pay page", () -> shadowOf(host).peekNextStartedActivity() != null);
        // The check request carries the amount unconverted, 6 for pay(6).
        assertEquals(6, server.lastRequest("/pay/charge_check").params.getInt("charge_money"));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GowanH5PActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/wap/pay?"));
        GowanH5PActivity page = Robolectric.buildActivity(GowanH5PActivity.class, next).setup().get();
        // The WebView found in the page's decor view must have loaded exactly the URL passed in
        // the intent.
        assertEquals(url, shadowOf(Platform.find((ViewGroup) page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        Uri link = Uri.parse(url);
        // The order data travels encrypted in the p parameter with ts alongside; decrypt opens it
        // into the JSON that was sent.
        JSONObject sent = decrypt(link.getQueryParameter("p"), link.getQueryParameter("ts"));
        assertEquals(600, sent.getInt("amount"));   // in fen
        assertEquals("元宝", sent.getString("product_name"));
    }

    @Test
    public void chargeBlocksOfWallowLimitAndRealNameShowTheirPrompts() throws Exception {
        Activity host = loggedIn();
        // limit mode 2, type 0: the player may go on ("继续充值")
        server.chargeCfg.put("charge_limit_cfg", new JSONObject().put("mode", 2).put("type", 0));
        SdkCenterManger.getInstance().showChargeView(host, pay(6));
        Platform.waitDialog("请设置每日充值限额");
        // tv_left is the continue button in mode 2 type 0, and it goes on to the pay page.
        Platform.clickDialog("tv_left");
        waitFor("pay page", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(GowanH5PActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // limit mode 1, exceeded: blocked, its action opens the account centre
        server.chargeCfg.put("charge_limit_cfg", new JSONObject().put("mode", 1).put("type", 1));
        SdkCenterManger.getInstance().showChargeView(host, pay(6));
        Platform.waitDialog("超过充值限额");
        // In the exceeded case tv_action is the only way on, and it opens the account centre.
        Platform.clickDialog("tv_action");
        assertEquals(AccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // real name required: its action opens the account centre on the real-name page
        server.chargeCfg.put("charge_limit_cfg", new JSONObject().put("mode", 0).put("type", 0));
        server.chargeCfg.put("charge_real_name_cfg", 1);
        SdkCenterManger.getInstance().showChargeView(host, pay(6));
        Platform.waitDialog("请完善您的个人信息");
        Platform.clickDialog("tv_action");
        Intent realName = shadowOf(host).getNextStartedActivity();
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class, realName).setup().get();
        assertTrue(Platform.page(centre) instanceof RealNameView);

        // a verified minor: the wallow block toasts the server's message and opens nothing
        server.chargeCfg.put("charge_real_name_cfg", 0);
        // The birth date twelve years before today, in yyyyMMdd form, is embedded in the ID
        // number, so the real-name call registers a minor.
        String birth = LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE);
        boolean[] done = new boolean[1];
        ApiClientAccount.getInstance(host).realName("李四", "110105" + birth + "0011", 0, r -> done[0] = true);
        waitFor("real name", () -> done[0]);
        SdkCenterManger.getInstance().showChargeView(host, pay(6));
        waitFor("wallow toast", () -> "根据国家规定，未成年人暂不支持充值".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any late activity start time to happen before asserting that none did.
        settle(100);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void exitDialogReportsQuitOrContinue() throws Exception {
        Activity host = Platform.host();
        List<String> got = new ArrayList<>();
        // The callback joins message and code. The action button yields quit with 0, and the
        // cancel button yields continue with 2.
        SdkCenterManger.getInstance().showExitView(host, (msg, code) -> got.add(msg + code));
        Platform.clickDialog("gowan_dialog_action");
        SdkCenterManger.getInstance().showExitView(host, (msg, code) -> got.add(msg + code));
        assertEquals("暂不", Platform.dialogText("gowan_dialog_cancel"));
        Platform.clickDialog("gowan_dialog_cancel");
        assertEquals(List.of("退出游戏0", "继续游戏2"), got);
    }

    @Test
    public void dialogsAreDismissedWhileTheGameActivityFinishes() throws Exception {
        Activity host = Platform.host();
        // Dismissing both dialogs after the host finishes must not throw; the test fails on an
        // exception or if either dialog still reports showing.
        SdkCenterManger.getInstance().showExitView(host, (msg, code) -> { });
        Dialog exit = ShadowDialog.getLatestDialog();
        SetLimitDialog limit = new SetLimitDialog(host);
        limit.show();
        host.finish();
        exit.dismiss();
        limit.dismiss();
        assertFalse(exit.isShowing());
        assertFalse(limit.isShowing());
    }

    @Test
    public void reloginOpensTheLoginScreenForTheSavedUserAndLogoutTellsTheGame() throws Exception {
        Activity host = loggedIn();
        String uid = SdkCenterManger.getInstance().getUid();
        String[] again = new String[1];
        // Re-login drops the session at once, as isLogin shows, and starts LoginActivity for the
        // saved user.
        SdkCenterManger.getInstance().showReloginView(host, j -> again[0] = j);
        assertFalse(SessionManager.getInstance().isLogin());
        LoginActivity login = startNext(host, LoginActivity.class).get();
        PlatformLoginTest.tick(login, true);
        Platform.click(login, "gowan_login_account_login");   // the saved account, by its token
        waitFor("relogin", () -> again[0] != null);
        // Mode 0 on /user/login is the saved-account login by token, not by password.
        assertEquals(0, server.lastRequest("/user/login").params.getInt("mode"));
        assertEquals(uid, new JSONObject(again[0]).getString("user_id"));

        // loginOut with false passes false to the logout callback, unlike the account switch,
        // which passes true.
        SdkCenterManger.getInstance().loginOut(host, false);
        assertEquals(List.of(false), logouts);
    }

    @Test
    public void antiAddictionReportsAtOpenAndStopsForAdults() throws Exception {
        Activity host = loggedIn();
        // The report sent at login carries interval 0 for the current uid.
        JSONObject first = report().params;
        assertEquals(0, first.getInt("interval"));
        assertEquals(SdkCenterManger.getInstance().getUid(), first.getString("user_id"));

        boolean[] done = new boolean[1];
        ApiClientAccount.getInstance(host).realName("张三", "11010519491231002X", 0, r -> done[0] = true);
        waitFor("real name", () -> done[0]);
        SdkCenterManger.getInstance().controlFlowView(host, true);
        // Real-name verification as an adult leads to a second report, whose reply op_type is 200.
        // The wait also needs that reply, not just the request.
        waitFor("report", () -> server.count("/addiction/report") == 2
                && "200".equals(server.lastRequest("/addiction/report").reply.optString("op_type")));
        // Hiding the ball after the adult reply must add no third report; the settles give any
        // such report time to appear.
        settle(200);
        SdkCenterManger.getInstance().controlFlowView(host, false);   // adult: no system, nothing more to report
        settle(200);
        assertEquals(2, server.count("/addiction/report"));
    }

    @Test
    public void antiAddictionReportsAgainAfterFiveMinuteTicks() throws Exception {
        loggedIn();
        assertEquals(0, report().params.getInt("interval"));
        // The ticker is a java.util.Timer made in the first report's answer: take the task it
        // scheduled, stop the timer, and run the task to stand for each minute.
        Field timerField = AntiAddictionSystemManager.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        // The static timer is set only once the first report's reply is handled, so it is polled
        // rather than read at once.
        waitFor("ticker", () -> {
            try {
                return timerField.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Timer timer = (Timer) timerField.get(null);
        // Timer keeps a TaskQueue whose array is a heap starting at index 1, so slot 1 holds the
        // next task due, here the minute ticker.
        Object queue = internal(timer, Timer.class, "queue");
        TimerTask tick = ((TimerTask[]) internal(queue, queue.getClass(), "queue"))[1];
        assertEquals(-60 * 1000L, internal(tick, TimerTask.class, "period"));   // every minute, fixed delay (kept negated)
        // Cancelling stops the timer thread so only the manual runs below count; the task object
        // can still be run directly.
        timer.cancel();
        Field min = AntiAddictionSystemManager.class.getDeclaredField("min");
        min.setAccessible(true);
        min.setInt(null, 0);   // a ticker left by an earlier test may have counted

        // Four minutes send nothing. The fifth reaches the five-minute mark counted in min and
        // sends a report with interval 5.
        for (int i = 0; i < 4; i++) tick.run();
        settle(200);
        assertEquals(1, server.count("/addiction/report"));
        tick.run();   // the fifth minute
        waitFor("second report", () -> server.count("/addiction/report") == 2
                && server.lastRequest("/addiction/report").reply != null);
        StandInServer.Request second = server.lastRequest("/addiction/report");
        assertEquals(5, second.params.getInt("interval"));
        assertEquals(SdkCenterManger.getInstance().getUid(), second.params.getString("user_id"));
    }

    /** A private field of a JDK object (java.util is not opened to tests): read through sun.misc.Unsafe. */
    private static Object internal(Object target, Class<?> owner, String name) throws Exception {
        // java.util is not opened to reflection, so setAccessible on its private fields would
        // fail; Unsafe reads by field offset instead.
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        Field field = owner.getDeclaredField(name);
        long offset = unsafe.objectFieldOffset(field);
        // long fields, such as TimerTask.period, are read with getLong and boxed; every other
        // field is read as an object reference.
        return field.getType() == long.class ? (Object) unsafe.getLong(target, offset) : unsafe.getObject(target, offset);
    }

    /**
     * Waits for the reply as well as the request, because callers read fields of the reply.
     */
    private StandInServer.Request report() {
        waitFor("addiction report", () -> server.lastRequest("/addiction/report") != null
                && server.lastRequest("/addiction/report").reply != null);
        return server.lastRequest("/addiction/report");
    }

    @Test
    public void minorOutOfTimeIsSwitchedOut() throws Exception {
        server.guestMinutes = 0;          // no play time left: op_type 1, switched out 5 s later
        loggedIn();
        assertEquals("1", report().reply.getString("op_type"));
        // Idling past six seconds runs the switch-out that follows op_type 1 five seconds later;
        // the callback then receives true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("switched out", () -> !logouts.isEmpty());
        assertEquals(List.of(true), logouts);
    }

    @Test
    public void minorTimeOutAfterTheGameActivityIsGoneShowsNoDialog() throws Exception {
        server.guestMinutes = 5;          // 300 s left
        loggedIn();
        assertEquals(300, report().reply.getInt("surplus_time"));
        settle(200);
        // With the activity reference cleared, the time-out at 300 s has no activity to host its
        // dialog, so idling 301 s must show none.
        SdkCenterManger.getInstance().mActivityRef.clear();   // the game's activity was collected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void minorTimeOutDialogLogsOut() throws Exception {
        server.guestMinutes = 5;          // 300 s left: the time-out dialog when they run out
        loggedIn();
        assertEquals(300, report().reply.getInt("surplus_time"));
        // Each poll idles another 301 s, because the countdown may only start after the report
        // reply is handled on another thread.
        waitFor("time-out dialog", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // The negative button of the time-out dialog logs out, and the callback receives true.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), logouts);
    }
}
