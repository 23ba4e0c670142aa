/*
 * Starts the platform library as a game does: init, including the emulator ban, then privacy
 * consent and the notice screens. initInfo fetches init data through the common ApiClient and
 * loads it into the PlatformSDKInitInfo singleton before SdkCenterManger.init, whose callback
 * appends "code message" to initCalls. Ban tests force the config to load, then edit the cached
 * JSON; the @After hook clears that cache so the next test reads the assets again. Consent tests
 * drive SecretActivity, and notice tests drive DialogTempActivity by requestCode, counting the
 * consent broadcasts it sends.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.model.QxClientInfo;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.platform.DialogTempActivity;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.entry.Session;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The platform library as a game starts it: init (and its emulator ban), privacy consent, the notice screen. */
public class PlatformInitTest extends SdkTestSupport {

    /**
     * One entry per init callback, as the code and message joined by a space; it stays empty when
     * init stops.
     */
    private final List<String> initCalls = new ArrayList<>();

    @After
    public void rereadConfig() {
        // the next read of the config comes from the assets again
        ReflectionHelpers.setStaticField(ConfigJsonCatchUtil.class, "configJson", null);
    }

    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's init data, fetched from the server as the common layer fetches it. */
    private PlatformSDKInitInfo initInfo(Activity activity) {
        // A one-slot array lets the callback lambda hand its result out while the test polls for
        // it.
        ResultInfo[] result = new ResultInfo[1];
        ApiClient.getInstance(activity).sdkInit(info -> result[0] = info);
        waitFor("init data", () -> result[0] != null);
        PlatformSDKInitInfo info = PlatformSDKInitInfo.getInstance();
        info.setResultInfo(result[0]);
        return info;
    }

    private void init(Activity activity) {
        SdkCenterManger.getInstance().init(activity, initInfo(activity), (code, msg) -> initCalls.add(code + " " + msg));
    }

    private static void banEmulatorInConfig() throws Exception {
        // Called for its side effect of loading and caching the config, so the static configJson
        // is non-null before the flag is written into it.
        ConfigJsonCatchUtil.getBanEmulator(RuntimeEnvironment.getApplication());
        JSONObject cached = ReflectionHelpers.getStaticField(ConfigJsonCatchUtil.class, "configJson");
        cached.put("ban_emulator", true);
    }

    // ---- job 1: init ----

    @Test
    public void initReportsSuccessKeepsTheInitResultAndLoadsTheSavedUser() {
        Activity activity = game();
        UserInfoInCache saved = new UserInfoInCache("player01", "pw123456");
        saved.setUserId("501");
        saved.setStoken("tok501");
        // The saved user's id 501 becomes session.sessionId 501L after init, with autoLogin set to
        // 1.
        UserFileUtil.getInstance(activity).saveUser(saved, activity);

        init(activity);

        assertEquals(List.of("0 初始化成功"), initCalls);
        // The help URL is the server's base URL plus /extra/kf_qq, taken from the init data.
        assertEquals(server.baseUrl() + "/extra/kf_qq", InitManager.getInstance().getInitResult().getHelpUrl());
        assertEquals(1, InitManager.getInstance().getInitResult().getPhoneLoginCfg());
        Session session = SessionManager.getInstance().getSession();
        assertEquals("player01", session.userName);
        assertEquals("tok501", session.stoken);
        assertEquals(501L, session.sessionId);
        assertEquals(1, session.autoLogin);
    }

    @Test
    public void initCallbackAlreadySeesTheInitResultAndTheSavedUser() {
        Activity activity = game();
        UserFileUtil.getInstance(activity).saveUser(new UserInfoInCache("player01", "pw123456"), activity);
        List<String> seen = new ArrayList<>();
        // The callback records the state it sees when it fires, which shows the init result and
        // the saved session are set before it runs.
        SdkCenterManger.getInstance().init(activity, initInfo(activity), (code, msg) -> seen.add(
                (InitManager.getInstance().getInitResult() != null) + " " + SessionManager.getInstance().getSession().userName));
        assertEquals(List.of("true player01"), seen);
    }

    @Test
    public void loginCountOfAnAccountNotMostUsedAccumulates() {
        Activity activity = game();
        // second is saved twice, so it leads the list with two logins even though third was saved
        // after its first save.
        for (String name : new String[]{"first", "second", "third", "second"}) {
            UserFileUtil.getInstance(activity).saveUser(new UserInfoInCache(name, "pw123456"), activity);
        }
        List<UserInfoInCache> users = UserFileUtil.getInstance(activity).getUsers();
        assertEquals("second", users.get(0).getUserName());
        assertEquals(2, users.get(0).getLoginTimes());
    }

    @Test
    public void bannedEmulatorGetsTheDialogAndInitAndLoginStop() throws Exception {
        banEmulatorInConfig();
        // With the ban on, this hardware marks the device as an emulator. Init then never calls
        // back and leaves no init result, and the login view starts nothing.
        ShadowBuild.setHardware("goldfish");
        Activity activity = game();

        init(activity);

        assertTrue(initCalls.isEmpty());
        assertNull(InitManager.getInstance().getInitResult());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录设备为模拟器", shadowOf(dialog).getTitle().toString());
        SdkCenterManger.getInstance().showloginView(activity, json -> { });
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The negative button of the emulator dialog finishes the game activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void banNeedsBothTheConfigAndAnEmulator() throws Exception {
        // This fingerprint reads as an emulator while the ban is off, then a device fingerprint is
        // used once it is on; both inits must succeed with no dialog.
        ShadowBuild.setFingerprint("generic/sdk_gphone/emu:15/AP/1:user/release-keys");
        init(game());                          // emulator, ban off
        banEmulatorInConfig();
        ShadowBuild.setFingerprint("acme/phone/phone:15/AP/1:user/release-keys");
        init(game());                          // ban on, a device
        assertEquals(List.of("0 初始化成功", "0 初始化成功"), initCalls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- job 2: privacy consent ----

    @Test
    public void agreeOnThePrivacyPageStoresConsentAndFiresTheCallback() {
        Activity activity = game();
        List<Object> agreed = new ArrayList<>();
        SdkCenterManger.getInstance().secretAgree(activity, agreed::add);

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), page.getComponent().getClassName());
        // The consent page is opened with requestCode 2080; the notice screen below uses 2082, and
        // no code at all shows the anti-addiction notice.
        assertEquals(2080, page.getIntExtra("requestCode", 0));
        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class, page).setup().get();
        assertTrue(agreed.isEmpty());
        click(secret, "qxyx_dialog_action");
        waitFor("consent callback", () -> !agreed.isEmpty());

        assertEquals(List.of(true), agreed);
        assertTrue(QxClientInfo.isAgreeSecret(activity));
        assertTrue(secret.isFinishing());
        assertNull("no game relaunch from the library's page", shadowOf(secret).getNextStartedActivity());
        // consent already given: the callback fires at once, no page
        SdkCenterManger.getInstance().secretAgree(activity, agreed::add);
        assertEquals(List.of(true, true), agreed);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showPrivacyOpensThePageToReadOnly() {
        Activity activity = game();
        SdkCenterManger.getInstance().showPrivacy(activity);

        SecretActivity page = startNext(activity, SecretActivity.class).get();
        // In read-only mode the agree button is hidden, and the read button closes the page
        // without storing consent.
        assertEquals(View.GONE, page.findViewById(FindResHelper.RId("qxyx_dialog_action")).getVisibility());
        click(page, "qxyx_dialog_read");
        assertTrue(page.isFinishing());
        assertFalse(QxClientInfo.isAgreeSecret(activity));
    }

    // ---- job 3: the notice screen ----

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(FindResHelper.RId(id))).getText().toString();
    }

    private List<Intent> agreeBroadcasts(Activity a) {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
            // The action is secretAgreeCallBack followed by the package name, so only this app's
            // consent broadcasts are counted.
            if (("secretAgreeCallBack" + a.getPackageName()).equals(i.getAction())) sent.add(i);
        }
        return sent;
    }

    @Test
    public void ageNoticeReadLeadsToTheAntiAddictionNoticeThenCloses() {
        Intent intent = new Intent().putExtra("requestCode", 2082);
        DialogTempActivity notice = Robolectric.buildActivity(DialogTempActivity.class, intent).setup().get();
        assertEquals("适龄提示", text(notice, "gowan_dialog_title"));
        assertTrue(text(notice, "gowan_dialog_content_temp").startsWith("适龄提示说明"));

        // The first read switches the same activity to the anti-addiction notice, and the second
        // read closes it without any consent broadcast.
        click(notice, "gowan_dialog_read");
        assertEquals("防沉迷提示", text(notice, "gowan_dialog_title"));
        assertFalse(notice.isFinishing());

        click(notice, "gowan_dialog_read");
        assertTrue(notice.isFinishing());
        assertTrue(agreeBroadcasts(notice).isEmpty());
    }

    @Test
    public void antiAddictionNoticeReadSendsTheAgreeBroadcast() {
        DialogTempActivity notice = Robolectric.buildActivity(DialogTempActivity.class, new Intent()).setup().get();
        assertEquals("防沉迷提示", text(notice, "gowan_dialog_title"));
        assertTrue(text(notice, "gowan_dialog_content_temp").contains("20时至21时"));

        // Reading the anti-addiction notice when it is the first screen finishes the activity and
        // sends exactly one consent broadcast.
        click(notice, "gowan_dialog_read");
        assertTrue(notice.isFinishing());
        assertEquals(1, agreeBroadcasts(notice).size());
    }
}
