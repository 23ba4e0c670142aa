/*
 * Robolectric tests that drive the game's activity through logout, the back key, a late update
 * check and its lifecycle callbacks. Each test then checks what reached the game's script, the
 * 9game SDK, the wake lock and the process. The tests lean on the shared support class: startGame
 * brings the SDK up to a running game, scripts() holds the script calls the game received, and
 * waitFor and settle give background work time to finish. The back-key test swaps the JVM's
 * security manager and always puts it back, so that later tests can run.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;

import com.cocos.sdk.SDKMgr;
import com.evlenor.channel.SplashActivity;
import com.evlenor.common.CQSDK;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.common.service.update.UpdaterManager;
import com.evlenor.common.service.update.view.UpdateDialog;
import com.evlenor.example.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import cn.uc.gamesdk.UCGameSdk;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleExitTest extends SdkTestSupport {

    /**
     * Only a key-down event is sent; each test asserts that dispatchKeyEvent returns true, so the
     * activity consumes it.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Counts exact "sdkmgr.logoutGame()" entries among the recorded scripts. The counts are
     * running totals over the whole test: 1 before the game starts, 3 after the logged-in logout,
     * 4 after the switch request.
     */
    long logouts() {
        return scripts().stream().filter("sdkmgr.logoutGame()"::equals).count();
    }

    @Test
    public void logoutReachesNineGameAndTheGame() {
        // No SDK loaded yet: the script is told at once.
        SDKMgr.logoutSDK();
        assertEquals(1, logouts());
        // From here on the SDK is loaded, so a logout also goes to 9game and comes back as a
        // second script.
        startGame();
        SDKMgr.login();
        waitFor("login", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        SDKMgr.logoutSDK();
        // once right away, once when 9game reports the logout
        waitFor("two more logoutGame", () -> logouts() == 3);
        // 9game's logout clears its session id, which the login test compares against the id sent
        // to the server.
        assertNull(UCGameSdk.getSessionIdForTest());
        // 9game's switch-account request logs out there, and the game hears it once
        UCGameSdk.requestAccountSwitchForTest();
        waitFor("switch logs out", () -> logouts() == 4);
    }

    @Test
    @SuppressWarnings("removal")
    public void backKeyAfterInitExitsThroughNineGame() {
        ActivityController<GameActivity> game = startGame();
        List<Integer> exits = new CopyOnWriteArrayList<>();
        // ChaoqiSDK ends the JVM on exit: stop it here and record the status instead.
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks are empty overrides, so installing this manager refuses
            // nothing else the test or Robolectric does; only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before throwing, because the SecurityException unwinds
                // the exit call and the test never sees it otherwise.
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertTrue(game.get().dispatchKeyEvent(BACK));
            // The exit happens on 9game's exit-success callback, not inside dispatchKeyEvent, so
            // the test has to wait for it.
            waitFor("onExitSuccess", () -> !exits.isEmpty());
        } finally {
            // The manager is removed in finally, so a failed assertion cannot leave exits blocked
            // for the tests that follow.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0; a second exit call would make this list [0, 0].
        assertEquals(List.of(0), exits);
        assertTrue(game.get().isFinishing());
        // After the exit attempt the activity is finishing and the process is killed through
        // Process; ShadowProcess records the kill instead of performing it.
        waitFor("process killed", () -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyBeforeInitEndsTheProcess() {
        // With 1000 init failures every init answer is refused for the whole test, so the SDK
        // never becomes ready.
        server.initFailures = 1000;
        ActivityController<SplashActivity> splash = launchToPrivacy();
        // Accepting the privacy dialog lets the splash go on to start the game activity.
        click(startNext(splash.get(), SecretActivity.class).get(), "qxyx_dialog_action");
        // Idling the main looper runs the queued work that starts the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<GameActivity> game = startNext(splash.get(), GameActivity.class);
        waitFor("init refused", () -> server.count("init") >= 1);
        // getState is false, which confirms the back key below is handled in the not-initialised
        // state.
        assertFalse(SDKMgr.getState());
        assertTrue(game.get().dispatchKeyEvent(BACK));
        // No waitFor is needed here: without init the back key kills the process before
        // dispatchKeyEvent returns.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateFromNextActivityAfterGameFinishedShowsDialog() {
        ActivityController<GameActivity> game = startGame();
        game.get().finish();
        game.pause().stop().destroy(); // SDKManager.onDestroy asks UpdaterManager with the finished game
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Installed version "1.0" against the offered "99.0" makes the update newer, so
        // UpdaterManager has a reason to show its dialog.
        shadowOf(next.getPackageManager()).getInternalMutablePackageInfo(next.getPackageName()).versionName = "1.0";
        // The update is asked for with a fresh activity after the game was destroyed; the dialog
        // must attach to this activity, not to the finished one.
        UpdaterManager.getInstance(next).update(1, "99.0", server.baseUrl() + "/game.apk", "新版本");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
    }

    @Test
    public void lifecycleReachesSdkManagerAndChannel() {
        ActivityController<GameActivity> game = startGame();
        GameActivity act = game.get();
        // Starting the game takes a wake lock; the test follows this same lock through resume and
        // destroy.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A full pause, stop, restart, start and resume cycle; together with the calls below it
        // must pass through SDKManager and the channel without throwing.
        game.pause().stop().restart().start().resume();
        game.newIntent(new Intent(act, GameActivity.class));
        Configuration land = new Configuration(act.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(land);
        // Request code 7 and result code 1 are arbitrary; only delivery without failure is
        // checked.
        shadowOf(act).callOnActivityResult(7, 1, null);
        act.onRequestPermissionsResult(8, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        // CQSDK's own onResume reaches SDKManager, which takes the wake lock again.
        lock.release();
        CQSDK.getInstance().onResume(act);
        assertTrue(lock.isHeld());
        assertTrue(CQSDK.getInstance().hasExitView());

        // Destroy is the step that tears down what onResume and init built.
        game.pause().stop().destroy();
        // SDKManager.onDestroy: wake lock released, init cleared, 9game receiver gone
        assertFalse(lock.isHeld());
        assertFalse(CQSDK.getInstance().hasExitView());
        // After destroy the 9game receiver is gone, so a logout yields only the immediate script;
        // settle(300) leaves time for any second one to show up.
        SDKMgr.logoutSDK();
        settle(300);
        assertEquals(1, logouts());
    }
}
