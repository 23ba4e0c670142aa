/*
 * Base for the Robolectric tests. Each test gets a StandInServer on the port of the app's
 * configured api_url, with a fixed clock. Afterwards the server stops and the SDK's static state
 * is cleared. The waiting helpers pair real sleeps, which let background network threads progress,
 * with idling the main looper, which runs posted UI work. startGame chains launchToPrivacy,
 * startNext and click to reach GameActivity the way the app launches. The other helpers find views
 * by resource id name and read the scripts sent to the game.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.sdk.SDKMgr;
import com.evlenor.channel.SplashActivity;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.example.GameActivity;
import com.evlenor.stub.StandInServer;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: a fresh stand-in server per test, the app started as a player starts it, waits that
 * let the SDK's network threads and the main looper run, and the reset of the SDK's process-wide
 * singletons after each test (a real process would start fresh).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    /**
     * Made fresh in startServer and stopped in resetProcess; tests set its init reply and other
     * settings before startGame.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens where the app's config points the SDK (api_url).
        int port = URI.create(ConfigJsonCatchUtil.getApiUrl(RuntimeEnvironment.getApplication())).getPort();
        // start returns the server itself, so it is listening before the test body runs.
        server = new StandInServer(port).start();
        // A Tuesday noon: minors are outside their play window whenever the tests run.
        server.clock = Clock.fixed(Instant.parse("2026-12-15T12:00:00Z"), ZoneOffset.UTC);
    }

    @After
    public void resetProcess() throws Exception {
        server.stop();
        // These keep their own recorded state, such as the last role, the last pay params and the
        // evaluated scripts, which is cleared so the next test starts empty.
        UCGameSdk.resetForTest();
        CocosJavascriptJavaBridge.clearForTest();
        // Every static non-final field of these classes is cleared by resetStatics.
        for (String name : new String[]{"com.evlenor.common.CQSDK", "com.evlenor.common.CQExtend",
                "com.evlenor.common.service.SDKManager", "com.evlenor.common.model.User",
                "com.evlenor.common.api.ApiClient", "com.evlenor.common.service.initactive.impl.InitActiveSdkManager",
                "com.evlenor.common.service.admonetize.AdMonetizeApi", "com.evlenor.common.service.pay.order.OrderManager",
                "com.evlenor.common.service.update.UpdaterManager", "com.evlenor.common.service.advert.AdvertSdkObserverImpl",
                "com.evlenor.common.service.pay.OrderApi", "com.evlenor.common.service.heartbeat.HeartbeatApi",
                "com.evlenor.channel.api.ChannelApi", "com.cocos.sdk.SDKMgr"}) {
            resetStatics(Class.forName(name));
        }
        // The account platform: its singletons only (its flags keep their initial values).
        for (String name : new String[]{"com.evlenor.platform.SdkCenterManger", "com.evlenor.platform.manager.SessionManager",
                "com.evlenor.platform.manager.InitManager", "com.evlenor.platform.manager.CallbackManager",
                "com.evlenor.platform.util.UserFileUtil", "com.evlenor.platform.api.ApiClient",
                "com.evlenor.platform.api.ApiClientAccount", "com.evlenor.platform.sdkfuntion.pastelogin.PasteLoginApi",
                "com.evlenor.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager",
                "com.evlenor.platform.ui.floatview.FlyingBall", "com.evlenor.platform.entry.PlatformSDKInitInfo",
                "com.evlenor.platform.service.advert.impl.QXAdvertApi", "com.evlenor.platform.AccountActivity"}) {
            // For the platform classes, only static fields whose type is the class itself, the
            // singleton instances, are set to null.
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // GowanService's session and login flag are reset by hand, outside both lists.
        com.evlenor.platform.GowanService.mSession = null;
        com.evlenor.platform.GowanService.isLogin = false;
    }

    /** Clears the static, non-final object fields and boolean flags of a class: its singletons and cached state. */
    private static void resetStatics(Class<?> cls) throws IllegalAccessException {
        for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            // Static finals cannot be reset this way and are skipped.
            if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
            f.setAccessible(true);
            // Booleans become false, Strings empty, other object fields null; primitive numbers
            // such as int counters keep their values.
            if (f.getType() == boolean.class) f.setBoolean(null, false);
            else if (f.getType() == String.class) f.set(null, "");
            // A main-looper Handler made at class load stays: the main looper outlives the test.
            else if (!f.getType().isPrimitive() && f.getType() != android.os.Handler.class) f.set(null, null);
        }
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 15 seconds in all. Each round idles 25 ms of looper time then sleeps 25 ms, so about 300
        // rounds run before the failure.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The JSON the SDK encrypted under ts (key: the even characters of md5(ts) twice). */
    public static JSONObject decrypt(String data, String ts) throws Exception {
        String md5 = EncoderUtil.encodeByMD5(ts);
        return new JSONObject(EncryptionUtil.decrypt(data, EncoderUtil.getEvenStr(md5 + md5)));
    }

    /** Lets queued work run for a while (real and looper time). */
    public static void settle(long millis) {
        // No condition here: it always runs the full time, in 25 ms looper steps each followed by
        // a 25 ms sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The scripts the game's Cocos side received so far. */
    public static List<String> scripts() {
        try {
            // The game thread is awaited, with 5000 as the limit, before the evaluated list is
            // read.
            CocosHelper.awaitGameThreadForTest(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return CocosJavascriptJavaBridge.evaluated();
    }

    public static void waitForScript(String script) {
        // Matches the whole script text exactly; scripts with arguments, such as loginSuccess, are
        // waited for with startsWith instead.
        waitFor(script, () -> scripts().contains(script));
    }

    public static void click(Activity activity, String idName) {
        // Ids are looked up by resource name; a missing view fails with the id name as the
        // message.
        View view = activity.findViewById(FindResHelper.RId(idName));
        assertNotNull(idName, view);
        view.performClick();
    }

    /** Launches the app from its launcher activity up to the privacy page; returns the splash. */
    public static ActivityController<SplashActivity> launchToPrivacy() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idles 2000 ms of looper time so the splash can go on to the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return splash;
    }

    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
        // Takes the intent the activity last started and checks its target class. It then builds
        // that activity from the same intent, so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Starts the app as a player does: splash, privacy page accepted, the game's activity, SDK init finished. */
    public ActivityController<GameActivity> startGame() {
        ActivityController<SplashActivity> splash = launchToPrivacy();
        ActivityController<SecretActivity> privacy = startNext(splash.get(), SecretActivity.class);
        click(privacy.get(), "qxyx_dialog_action");
        // Runs what accepting the privacy page queued, so the splash has started the game before
        // its next intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<GameActivity> game = startNext(splash.get(), GameActivity.class);
        // Polls SDKMgr.getState until it is true, which marks SDK init as finished.
        waitFor("SDK init", SDKMgr::getState);
        return game;
    }
}
