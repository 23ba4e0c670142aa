/*
 * Checks what the SDK does with the game's role events, its heartbeat timer and rewarded ads once
 * the game is started and logged in. Role data travels as one semicolon-separated string through
 * SDKMgr.postEvent. The tests then read the requests the server recorded and the role data
 * UCGameSdk last received. The heartbeat tests put their own Timer into HeartbeatApi's static
 * timer field by reflection after login and before EnterGame, so scheduling can be watched or
 * driven by hand. The ad tests use NoOpAdObserver directly or SDKMgr.playAD and watch for the
 * script the game receives.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.sdk.SDKMgr;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.admonetize.QxAdRewardVideoListener;
import com.evlenor.common.service.admonetize.QxRewardVideoAd;
import com.evlenor.common.service.admonetize.impl.NoOpAdObserver;
import com.evlenor.common.service.heartbeat.HeartbeatApi;
import com.evlenor.example.GameActivity;
import com.evlenor.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoleAdTest extends SdkTestSupport {

    /** server id; server name; role name; level; role id; money; -; -; create time; -; -; power; vip */
    static final String ROLE = "s1;一区;张三;10;r1;100;x;x;1700000000;x;x;5000;2";

    /**
     * Waits until the game side receives a script starting with sdkmgr.loginSuccess(, then lets
     * 100 ms more run for work queued after it.
     */
    void login() {
        SDKMgr.login();
        waitFor("loginSuccess", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        settle(100);
    }

    @Test
    public void createdRoleIsAddedThenLoggedIn() throws Exception {
        startGame();
        login();
        // CreatRole leads to two requests, role/add and then role/login; the test checks their
        // order by position in the recorded list.
        SDKMgr.postEvent("CreatRole", "", ROLE);
        waitFor("role/login", () -> server.count("role/login") == 1);
        List<StandInServer.Request> all = server.requests();
        StandInServer.Request add = server.lastRequest("role/add");
        assertTrue(all.indexOf(add) < all.indexOf(server.lastRequest("role/login")));
        JSONObject p = add.params;
        assertEquals("r1", p.getString("role_id"));
        assertEquals("s1", p.getString("server_id"));
        // Fields go out as strings: level 10 as "10", vip 2 as "2", money 100 as balance "100".
        assertEquals("10", p.getString("role_level"));
        assertEquals("2", p.getString("vip_level"));
        assertEquals("100", p.getString("balance"));
    }

    @Test
    public void enterGameReportsRoleTo9gameAndLevelUpToServer() throws Exception {
        startGame();
        login();
        SDKMgr.postEvent("EnterGame", "", ROLE);
        waitFor("role/login", () -> server.count("role/login") == 1);
        assertEquals("张三", server.lastRequest("role/login").params.getString("role_name"));
        // The same role reaches UCGameSdk with numbers converted to long: "10" becomes 10L and
        // "1700000000" becomes 1700000000L.
        SDKParams role = UCGameSdk.getLastRoleData();
        assertEquals("r1", role.get("roleId"));
        assertEquals(10L, role.get("roleLevel"));
        assertEquals(1700000000L, role.get("roleCTime"));
        assertEquals("s1", role.get("zoneId"));
        assertEquals("一区", role.get("zoneName"));

        // ";10;" occurs only around the level field, so the replacement changes the level alone,
        // to 11.
        SDKMgr.postEvent("LevelUp", "", ROLE.replace(";10;", ";11;"));
        waitFor("role/level", () -> server.count("role/level") == 1);
        assertEquals("11", server.lastRequest("role/level").params.getString("role_level"));
    }

    @Test
    public void roleDataWithoutMoneyToastsAndIsNotReported() {
        startGame();
        login();
        // Removing 100 leaves the money field empty. The event is then refused with a toast, and
        // neither role/login nor UCGameSdk gets the role.
        SDKMgr.postEvent("EnterGame", "", ROLE.replace(";r1;100;", ";r1;;"));
        settle(200);
        assertEquals("缺少用户余额或者，vip等级的数据上报", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("role/login"));
        assertNull(UCGameSdk.getLastRoleData());

        // A role without create time is still added (CQRoleData gives it a default create time).
        SDKMgr.postEvent("CreatRole", "", ROLE.replace(";1700000000;", ";;"));
        waitFor("role/login", () -> server.count("role/login") == 1);
        assertEquals(1, server.count("role/add"));
    }

    /** Stands in for the heartbeat's Timer: records each schedule so the test moves time on by running the task. */
    static class ClockTimer extends Timer {
        /**
         * One entry per schedule call, in call order, in milliseconds.
         */
        final List<Long> delays = new ArrayList<>();
        /**
         * Only the latest task is kept, and it is never handed to the real Timer, so a beat runs
         * only when the test calls task.run().
         */
        TimerTask task;
        /**
         * Lets the test see that destroying the game cancelled the timer.
         */
        boolean cancelled;

        @Override
        public void schedule(TimerTask task, long delay) {
            delays.add(delay);
            this.task = task;
        }

        @Override
        public void cancel() {
            cancelled = true;
            // super.cancel also ends the Timer's own thread, which was never given work.
            super.cancel();
        }
    }

    @Test
    public void heartbeatRepeatsAtServerIntervalUntilDestroy() throws Exception {
        // heartbeatInterval is in minutes: 3 here gives the 3 * 60 * 1000 = 180000 ms delay
        // checked below.
        server.init.put("open_heartbeat", 1);
        server.heartbeatInterval = 3;
        ActivityController<GameActivity> game = startGame();
        login();
        ClockTimer timer = new ClockTimer();
        // The field is static, so it is set on null.
        Field f = HeartbeatApi.class.getDeclaredField("timer");
        f.setAccessible(true);
        f.set(null, timer);

        SDKMgr.postEvent("EnterGame", "", ROLE);
        // EnterGame sends the first beat, and its answer schedules the next one.
        waitFor("next beat scheduled", () -> timer.delays.size() == 1);
        JSONObject beat = server.lastRequest("addiction/heartbeat").params;
        JSONObject user = server.lastRequest("partner/login").reply;
        // The beat carries user_id and the login timestamp from the partner/login reply, plus the
        // role's server id s1.
        assertEquals(user.getString("user_id"), beat.getString("user_id"));
        assertEquals("s1", beat.getString("server_id"));
        assertEquals(user.getString("timestamp"), beat.getString("login_time"));
        assertEquals(3 * 60 * 1000L, (long) timer.delays.get(0));

        timer.task.run(); // three minutes later
        waitFor("second beat", () -> timer.delays.size() == 2);
        // Running the task sent the second beat, which scheduled the next delay.
        assertEquals(2, server.count("addiction/heartbeat"));

        // Destroying the game cancels the timer; 200 ms later the count is still 2, so no further
        // beat went out.
        game.pause().stop().destroy();
        assertTrue(timer.cancelled);
        settle(200);
        assertEquals(2, server.count("addiction/heartbeat"));
    }

    @Test
    public void secondRoleEntryKeepsOneHeartbeatPending() throws Exception {
        server.init.put("open_heartbeat", 1);
        ActivityController<GameActivity> game = startGame();
        login();
        List<TimerTask> scheduled = new ArrayList<>();
        // A real daemon Timer that also records each task, so tasks do run after their delays.
        Timer timer = new Timer(true) {
            @Override
            public void schedule(TimerTask task, long delay) {
                scheduled.add(task);
                super.schedule(task, delay);
            }
        };
        Field f = HeartbeatApi.class.getDeclaredField("timer");
        f.setAccessible(true);
        f.set(null, timer);

        SDKMgr.postEvent("EnterGame", "", ROLE);
        waitFor("first beat answered", () -> scheduled.size() == 1);
        SDKMgr.postEvent("EnterGame", "", ROLE);
        // Two EnterGame events each led to a schedule; the assertion below finds only one of the
        // two tasks still pending.
        waitFor("second beat answered", () -> scheduled.size() == 2);
        // cancel() answers true only for a task still waiting to run
        assertEquals(1, scheduled.stream().filter(TimerTask::cancel).count());
        game.pause().stop().destroy();
    }

    /** Without an ad channel, the reward goes to the listener of the latest request. */
    @Test
    public void noAdChannelRewardsTheLatestRequest() {
        GameActivity game = startGame().get();
        NoOpAdObserver noAds = new NoOpAdObserver();
        List<String> closed = new ArrayList<>();
        // Ends up holding the ad from the last loop pass, the "second" one.
        QxRewardVideoAd ad = null;
        for (String screen : new String[]{"first", "second"}) {
            ad = noAds.CreateRewardVideoAd(game, new QxAdRewardVideoListener() {
                public void onAdFailed(String errCode, String errInfo) {
                }

                public void onAdClosed(boolean rewardComplete) {
                    closed.add(screen + " " + rewardComplete);
                }
            });
        }
        ad.show();
        // Only the second listener hears the close, and with rewardComplete true, although the
        // first was registered too.
        assertEquals(List.of("second true"), closed);
    }

    @Test
    public void rewardedAdLoadsThenRewardsGame() {
        startGame();
        SDKMgr.playAD(); // not loaded yet: this only loads
        // The first playAD filled mRewardVideoAd, which is polled until ready; that call sent no
        // playADSuccess.
        waitFor("ad ready", () -> SDKManager.getInstance().mRewardVideoAd != null
                && SDKManager.getInstance().mRewardVideoAd.isReady());
        assertFalse(scripts().contains("sdkmgr.playADSuccess()"));
        // Now that the ad is ready, the same call shows it and the game receives playADSuccess.
        SDKMgr.playAD();
        waitForScript("sdkmgr.playADSuccess()");
    }
}
