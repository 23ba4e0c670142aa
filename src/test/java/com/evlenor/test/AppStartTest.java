/*
 * Robolectric tests of app start. The splash and privacy consent page lead to the game activity,
 * and the SDK's init request and follow-ups are then checked against the requests the test server
 * recorded. Helpers such as startGame, launchToPrivacy, startNext, click, settle and waitFor are
 * inherited from SdkTestSupport. Notices from the init reply are checked through ShadowDialog,
 * finding views either by resource name via FindResHelper.RId or by visible text via withText.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.sdk.SDKMgr;
import com.evlenor.channel.SplashActivity;
import com.evlenor.common.model.QxClientInfo;
import com.evlenor.common.service.gm.impl.GmPageActivity;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.common.view.NoticeAdDialog;
import com.evlenor.common.view.NoticeDialog;
import com.evlenor.example.GameActivity;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends SdkTestSupport {

    @Test
    public void launcherConsentAndInitReachTheGame() {
        startGame();
        // After the normal path the SDK reports ready, and init was sent exactly once.
        assertTrue(SDKMgr.getState());
        assertEquals(1, server.count("init"));
        waitFor("active log", () -> server.count("log/active") == 1);   // sent beside init, not before it
    }

    @Test
    public void refusedConsentStopsAtThePrivacyPage() {
        ActivityController<SplashActivity> splash = launchToPrivacy();
        ActivityController<SecretActivity> privacy = startNext(splash.get(), SecretActivity.class);
        // Declining consent must finish the privacy page without starting the game, storing
        // consent or contacting the server.
        click(privacy.get(), "qxyx_dialog_cancel");
        settle(300);
        assertTrue(privacy.get().isFinishing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(QxClientInfo.isAgreeSecret(splash.get()));
        assertEquals(0, server.count("init"));
    }

    /** Without QX_MAIN in the manifest the splash logs the missing class and closes, starting nothing. */
    @Test
    public void missingMainActivityMetadataStartsNothing() {
        ActivityController<SplashActivity> splash = launchToPrivacy();
        // The metadata is removed from the mutable package info before consent is given, so the
        // splash reads the manifest without the key.
        ApplicationInfo app = shadowOf(splash.get().getPackageManager())
                .getInternalMutablePackageInfo(splash.get().getPackageName()).applicationInfo;
        app.metaData.remove("QX_MAIN");
        click(startNext(splash.get(), SecretActivity.class).get(), "qxyx_dialog_action");
        // Idling the main looper runs the work that the consent click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void failedInitIsRetried() {
        // With one init failure configured, the test expects a retry: two init requests, exactly
        // one of them recorded with code 1.
        server.initFailures = 1;
        startGame();
        assertEquals(2, server.count("init"));
        assertEquals(1, server.requests().stream().filter(r -> "init".equals(r.ct) && r.code == 1).count());
    }

    @Test
    public void textNoticeIsShownAndInitGoesOn() {
        // The third argument is false here, while the ban test passes true to the same call.
        server.setInitNotice("维护公告", "今晚22点停服维护", false);
        startGame();
        // The notice appears asynchronously after init, so the test polls for it.
        waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        View root = notice.getWindow().getDecorView();
        assertNotNull(withText(root, "维护公告"));
        // Tapping the button labelled 我知道了 must close the dialog.
        withText(root, "我知道了").performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void imageNoticeOpensItsLinkInTheGmPage() throws Exception {
        server.setInitNotice("活动", "", false);
        String link = server.baseUrl() + "/agreement/details?doc_type=huodong";
        JSONObject n = server.init.getJSONObject("init_notice");
        // Adding image, image_land and url to the init_notice object of the init reply is what
        // makes the image dialog appear.
        n.put("image", server.baseUrl() + "/notice.png").put("image_land", server.baseUrl() + "/notice_land.png").put("url", link);
        ActivityController<GameActivity> game = startGame();
        waitFor("image notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeAdDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // Tapping the image must close the dialog and open GmPageActivity with the notice url as
        // gm_url.
        notice.findViewById(FindResHelper.RId("gowan_commonsdk_notice_ad_img")).performClick();
        assertFalse(notice.isShowing());
        Intent gm = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(GmPageActivity.class.getName(), gm.getComponent().getClassName());
        assertEquals(link, gm.getStringExtra("gm_url"));
    }

    @Test
    public void bannedPlayerGetsTheBanDialogAndInitStops() {
        server.setInitNotice("账号封禁", "该账号已被封禁", true);
        // The route is walked by hand instead of through startGame: agree on the privacy page,
        // then start the game activity that the splash launched.
        ActivityController<SplashActivity> splash = launchToPrivacy();
        click(startNext(splash.get(), SecretActivity.class).get(), "qxyx_dialog_action");
        shadowOf(Looper.getMainLooper()).idle();
        startNext(splash.get(), GameActivity.class);
        waitFor("ban dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ban = ShadowDialog.getLatestDialog();
        assertEquals("账号封禁", ((TextView) ban.findViewById(FindResHelper.RId("tv_title"))).getText().toString());
        // The extra wait gives any retry time to appear; the SDK must still report not ready, with
        // only one init request.
        settle(500);
        assertFalse(SDKMgr.getState());
        assertEquals(1, server.count("init"));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly;
     * null when none matches.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
