package com.evlenor.example;

import static org.junit.Assert.assertNotNull;
import static com.evlenor.test.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evlenor.common.api.ApiClient;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.stub.StandInServer;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.FindResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/**
 * The account platform as a game uses it, under Robolectric: the stand-in server at the config's
 * port, SdkCenterManger.init from the game's activity, then showloginView and the login screen it
 * opens. Run: mvn -B test -Dtest=PlatformExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformExample {

    private static void say(String line) {
        System.out.println("[platform-example] " + line);
    }

    @Test
    public void initThenLogin() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int port = URI.create(ConfigJsonCatchUtil.getApiUrl(game)).getPort();
        StandInServer server = new StandInServer(port).start();
        try {
            // The init data the game's common layer gets from the server; the platform reads its keys.
            ResultInfo[] initData = new ResultInfo[1];
            ApiClient.getInstance(game).sdkInit(info -> initData[0] = info);
            waitFor("init data", () -> initData[0] != null);
            say("init data from the server: code " + initData[0].code);

            PlatformSDKInitInfo info = PlatformSDKInitInfo.getInstance();
            info.setFromId(ConfigJsonCatchUtil.getQxFromId(game));
            info.setGameId(ConfigJsonCatchUtil.getQxGameId(game));
            info.setResultInfo(initData[0]);
            SdkCenterManger.getInstance().init(game, info, (code, msg) -> say("init callback: " + code + " " + msg));
            say("help page from the init result: " + InitManager.getInstance().getInitResult().getHelpUrl());

            SdkCenterManger.getInstance().showloginView(game, json -> say("login callback: " + json));
            Intent next = shadowOf(game).getNextStartedActivity();
            assertNotNull("showloginView started nothing", next);
            say("showloginView started " + next.getComponent().getShortClassName());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            boolean phoneScreen = login.findViewById(FindResHelper.RId("gowan_login_phone_number")) != null;
            say(phoneScreen ? "first screen: phone number + SMS code login (no saved account yet)"
                    : "first screen: a saved account's login");
            assertNotNull(login.findViewById(FindResHelper.RId("gowan_login_phone_game_login")));
        } finally {
            server.stop();
        }
    }
}
