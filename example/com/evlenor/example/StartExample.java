package com.evlenor.example;

import static com.evlenor.test.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.sdk.SDKMgr;
import com.evlenor.channel.SplashActivity;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.stub.StandInServer;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ui.FindResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;

/**
 * The start: the app launched as a player launches it, under Robolectric, against the stand-in
 * server. Run with: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        int port = URI.create(ConfigJsonCatchUtil.getApiUrl(RuntimeEnvironment.getApplication())).getPort();
        StandInServer server = new StandInServer(port).start();
        try {
            say("app created: " + RuntimeEnvironment.getApplication().getClass().getName()
                    + " (attachBaseContext and onCreate hand it to CQSDK)");

            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            say("launcher SplashActivity shows its 2 s overlay");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            Activity privacy = Robolectric.buildActivity(SecretActivity.class, next).setup().get();
            say("privacy page opened: " + privacy.getClass().getName());
            privacy.findViewById(FindResHelper.RId("qxyx_dialog_action")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            say("privacy accepted");

            next = shadowOf(splash.get()).getNextStartedActivity();
            say("splash starts the game: " + next.getComponent().getClassName());
            Robolectric.buildActivity(GameActivity.class, next).setup();
            waitFor("SDK init", () -> SDKMgr.getState() && server.count("log/active") > 0);
            say("SDK init done: SDKMgr.getState() = " + SDKMgr.getState() + ", server saw log/active "
                    + server.count("log/active") + "x, ?ct=init " + server.count("init") + "x");

            say("game script calls SDKMgr.login()");
            SDKMgr.login();
            waitFor("login result", () -> loginScript() != null);
            say("the game received: " + loginScript());
        } finally {
            server.stop();
        }
    }

    private static String loginScript() {
        for (String s : CocosJavascriptJavaBridge.evaluated()) {
            if (s.startsWith("sdkmgr.login")) return s;
        }
        return null;
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }
}
