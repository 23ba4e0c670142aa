/*
 * Robolectric tests of the account platform used after login: the account centre and its pages,
 * session queries and raw pass-through calls. The Platform helper at the end acts as game and
 * player do. It initialises the SDK with the recording server's init data, logs in by phone with
 * the SMS code the server issued, opens the account centre and reaches its grid items, page stack,
 * fields and dialogs by resource name. Tests then read the server's last request and reply to
 * check what was sent, and check toasts, dialog texts and WebView state on the device side. Two
 * tests change shared statics and restore them in finally.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.SdkExposeApi;
import com.evlenor.platform.WebviewPageActivity;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.entry.RoleData;
import com.evlenor.platform.service.advert.AdvertSdkObserver;
import com.evlenor.platform.service.advert.impl.QXAdvertApi;
import com.evlenor.platform.ui.BindPhoneView;
import com.evlenor.platform.ui.PasswordAmendView;
import com.evlenor.platform.ui.RealNameView;
import com.evlenor.platform.ui.accountview.CustomerView;
import com.evlenor.platform.ui.dialog.CustomerServiceDialog;
import com.evlenor.stub.StandInServer;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Account platform after login: account centre and its pages, session queries, pass-throughs. */
public class PlatformAccountTest extends SdkTestSupport {

    /**
     * Masked, this number keeps its first three and last four digits, which gives the
     * "138****8000" checked in the account centre.
     */
    static final String PHONE = "13800138000";

    @Test
    public void accountCentreShowsAccountMaskedPhoneAndIdAndOpensItsGrid() throws Exception {
        Activity host = Platform.host();
        Platform.init(host, server);
        // Before any login the account centre does not open; it only shows the login-first toast.
        SdkCenterManger.getInstance().showPersonView(host);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        JSONObject user = Platform.login(host, server, PHONE);
        AccountActivity centre = Platform.accountCentre(host);
        assertEquals("账号：" + user.getString("user_name"), Platform.text(centre, "gowan_tv_account"));
        // The phone comes from the login data and is shown masked.
        assertEquals("认证手机：138****8000", Platform.text(centre, "gowan_tv_phone"));
        assertEquals("ID：" + user.getString("user_id"), Platform.text(centre, "gowan_tv_id"));
        // portrait game (isLandS false): the portrait width, not the landscape 500 dp
        assertEquals(AccountActivity.screenWidth * 4 / 5,
                centre.findViewById(FindResHelper.RId("gowan_account_parent_inner")).getLayoutParams().width);

        // Parallel arrays: grid item i must open pages[i] with title titles[i], and the back key
        // must return to the centre title.
        Class<?>[] pages = {PasswordAmendView.class, BindPhoneView.class, RealNameView.class, CustomerView.class};
        String[] titles = {"修改密码", "解绑手机", "实名认证", "客服中心"};
        for (int i = 0; i < 4; i++) {
            Platform.gridItem(centre, i).performClick();
            assertEquals(titles[i], Platform.text(centre, "gowan_account_title"));
            assertTrue(pages[i].isInstance(Platform.page(centre)));
            centre.onBackPressed();
            assertEquals("个人中心", Platform.text(centre, "gowan_account_title"));
        }
    }

    @Test
    public void passwordChangesBySmsCodeThenByOldPassword() throws Exception {
        Activity host = Platform.host();
        Platform.login(host, server, PHONE);
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 0).performClick();

        // Asks for an SMS code on the password page; the server records the code it issued for
        // this phone.
        Platform.click(centre, "gowan_get_code");
        // Waits for the issued code and for the recorded reply, since the page needs that reply
        // before the code can be used.
        waitFor("sms", () -> server.smsCode(PHONE) != null && server.lastRequest("/sms/send").reply != null);
        // Gives the reply time to reach the page before the code is typed.
        settle(200);
        Platform.type(centre, "gowan_et_code", server.smsCode(PHONE));
        Platform.type(centre, "gowan_et_newpwd", "secret123");
        Platform.click(centre, "gowan_phone_update_pwd");
        Platform.waitDialog("修改密码成功");
        JSONObject byCode = server.lastRequest("/user/password").params;
        // Mode 1 marks a change by SMS code; mode 0 below marks a change by the old password.
        assertEquals(1, byCode.getInt("mode"));
        // the SMS reply's timeout goes back with the code
        assertEquals(server.lastRequest("/sms/send").reply.getString("timeout"), byCode.getString("code_timeout"));
        // Closing the success dialog returns to the centre, so the grid can be clicked again.
        Platform.clickDialog("tv_action");

        Platform.gridItem(centre, 0).performClick();
        Platform.click(centre, "gowan_check_userpwd");
        Platform.type(centre, "gowan_et_oldPassword", "secret123");
        Platform.type(centre, "gowan_et_newPassword", "secret456");
        Platform.click(centre, "gowan_user_update_pwd");
        Platform.waitDialog("修改密码成功");
        JSONObject byOld = server.lastRequest("/user/password").params;
        assertEquals(0, byOld.getInt("mode"));
        // The old password goes to the server as typed; the test checks the server's answer, not a
        // local comparison.
        assertEquals("secret123", byOld.getString("old_pwd"));
        assertEquals(0, server.lastRequest("/user/password").code);

        // a wrong old password is refused by the server and shown
        Platform.clickDialog("tv_action");
        Platform.gridItem(centre, 0).performClick();
        Platform.click(centre, "gowan_check_userpwd");
        // The password is now "secret456", so "secret123" is wrong and the server refuses the
        // change.
        Platform.type(centre, "gowan_et_oldPassword", "secret123");
        Platform.type(centre, "gowan_et_newPassword", "secret789");
        Platform.click(centre, "gowan_user_update_pwd");
        Platform.waitDialog("修改密码失败");
        assertEquals("原密码错误", Platform.dialogText("tv_content"));
    }

    @Test
    public void passwordsAndIdCardStayOutOfTheLog() throws Exception {
        Activity host = Platform.host();
        SdkCenterManger.getInstance().setDebuggable(true);   // a game's debug build: the SDK logs its requests
        try {
            List<ResultInfo> replies = new ArrayList<>();
            // One password change and one real-name request, both sent with logging switched on.
            ApiClientAccount.getInstance(host).updatePassword(0, "newSecret1", "oldSecret1", "", "", "", replies::add);
            ApiClientAccount.getInstance(host).realName("张三", "11010519491231002X", 0, replies::add);
            waitFor("replies", () -> replies.size() == 2);
            // Asserting that the real-name request was logged at all keeps the check below from
            // passing on an empty log.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("real_name params")));
            for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
                // No log line may contain either password, the name or the ID number.
                for (String secret : new String[]{"oldSecret1", "newSecret1", "张三", "11010519491231002X"}) {
                    assertFalse(l.msg, l.msg.contains(secret));
                }
            }
        } finally {
            // Debuggable is a setting on the shared manager, so it is reset even if an assertion
            // fails.
            SdkCenterManger.getInstance().setDebuggable(false);
        }
    }

    @Test
    public void passwordPageCodeCanBeAskedAgainAfterAFailedSend() throws Exception {
        Activity host = Platform.host();
        Platform.login(host, server, PHONE);
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 0).performClick();
        // With the server stopped the send fails, and the page shows a parse-error toast.
        server.stop();
        Platform.click(centre, "gowan_get_code");
        waitFor("send failed", () -> "解析数据出错".equals(ShadowToast.getTextOfLatestToast()));
        server.start();
        // The second click must send again, which shows the failed send did not leave the button
        // locked.
        Platform.click(centre, "gowan_get_code");
        waitFor("sms", () -> server.count("/sms/send") == 2);
        // The password page sends pos 5; the bind page sends pos 3 and real name sends pos 0.
        assertEquals(5, server.lastRequest("/sms/send").params.getInt("pos"));
    }

    @Test
    public void phoneUnbindsAndBindsWithSmsCodes() throws Exception {
        Activity host = Platform.host();
        JSONObject user = Platform.login(host, server, PHONE);
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 1).performClick();

        Platform.click(centre, "gowan_get_code_unbind");
        Platform.clickDialog("tv_left");     // "remember your password" hint: go on
        waitFor("sms", () -> server.smsCode(PHONE) != null && server.lastRequest("/sms/send").reply != null);
        settle(200);
        Platform.type(centre, "gowan_et_code", server.smsCode(PHONE));
        Platform.click(centre, "gowan_btn_bind");
        Platform.waitDialog("解绑成功");
        // The unbind success text names the account that lost its phone.
        assertTrue(Platform.dialogText("tv_content").contains(user.getString("user_name")));
        assertEquals(user.getString("user_id"), server.lastRequest("/user/unbind_phone").params.getString("user_id"));
        Platform.clickDialog("tv_action");

        String other = "13900139000";
        Platform.gridItem(centre, 1).performClick();
        assertEquals("绑定手机", Platform.text(centre, "gowan_account_title"));
        Platform.type(centre, "gowan_phone_number", other);
        Platform.click(centre, "gowan_get_code");
        waitFor("sms", () -> server.smsCode(other) != null && server.lastRequest("/sms/send").reply != null);
        settle(200);
        // Picks a code guaranteed to differ from the one the server issued, so the first bind
        // attempt must fail.
        Platform.type(centre, "gowan_et_code", "000000".equals(server.smsCode(other)) ? "000001" : "000000");
        Platform.click(centre, "gowan_btn_bind");
        // A wrong code is refused with a toast, and the page stays open for a retry.
        waitFor("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Platform.type(centre, "gowan_et_code", server.smsCode(other));
        Platform.click(centre, "gowan_btn_bind");
        Platform.waitDialog("绑定成功");
        assertEquals(3, server.lastRequest("/sms/send").params.getInt("pos"));
        assertEquals(other, server.lastRequest("/user/bind_phone").params.getString("phone"));
        Platform.clickDialog("tv_action");
        // After binding, the centre shows the new phone masked the same way, 139****9000.
        assertEquals("认证手机：139****9000", Platform.text(centre, "gowan_tv_phone"));
    }

    @Test
    public void passwordPageOfAnAccountWithoutPhoneGoesToBindPhone() throws Exception {
        Activity host = Platform.host();
        Platform.init(host, server);
        List<String> logins = new ArrayList<>();
        // Opens the login screen; logins collects each login answer the game receives.
        LoginActivity login = PlatformLoginTest.openLogin(host, logins);
        Platform.click(login, "gowan_login_phone_account_login");
        Platform.click(login, "gowan_login_account_register");   // name and password, no phone
        Platform.type(login, "gowan_register_account_password", "secret123");
        // Ticks the agreement box, without which the register button does not go on.
        PlatformLoginTest.tick(login, true);
        Platform.click(login, "gowan_register_account_register");
        // Registering with name and password logs the new account in, so exactly one answer
        // arrives.
        waitFor("registered", () -> logins.size() == 1);

        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 0).performClick();
        // For an account without a phone the password page offers a link to the bind-phone page
        // instead of an SMS code.
        Platform.click(centre, "gowan_go_bind_phone");
        assertTrue(Platform.page(centre) instanceof BindPhoneView);
    }

    @Test
    public void realNameFromAccountCentreShowsSuccessAndReportsAge() throws Exception {
        Activity host = Platform.host();
        Platform.login(host, server, PHONE);
        List<Integer> ages = new ArrayList<>();
        // The game's callback receives the user's age once real-name verification succeeds.
        SdkCenterManger.getInstance().setCommonGowanSdkCallBack(ages::add);
        // A fresh phone login is not real-name verified yet.
        assertFalse(SdkCenterManger.getInstance().isRealName());
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 2).performClick();

        Platform.type(centre, "gowan_et_real_name", "张三");
        Platform.type(centre, "gowan_et_card", "11010519491231002X");
        Platform.click(centre, "gowan_btn_post");
        waitFor("real name", () -> !ages.isEmpty());
        JSONObject sent = server.lastRequest("/user/real_name").params;
        assertEquals(0, sent.getInt("pos"));
        int age = server.lastRequest("/user/real_name").reply.getInt("age");
        // The reported age is exactly the server's reply, delivered once.
        assertEquals(List.of(age), ages);
        // Success shows the ok container on the real-name page rather than closing it.
        assertEquals(View.VISIBLE, centre.findViewById(FindResHelper.RId("gowan_ok_container")).getVisibility());
        assertTrue(SdkCenterManger.getInstance().isRealName());
        assertEquals(age, SdkCenterManger.getInstance().getUserAge());
        // The ok button returns to the centre.
        Platform.click(centre, "gowan_btn_ok");
        assertEquals("个人中心", Platform.text(centre, "gowan_account_title"));
    }

    @Test
    public void customerServiceLoadsKfPageWhoseScriptGetsRoleAndUser() throws Exception {
        Activity host = Platform.host();
        JSONObject user = Platform.login(host, server, PHONE);
        RoleData role = new RoleData();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("剑客");
        role.setRoleLevel("12");
        // The role is stored so the customer service page's script can return it.
        SdkCenterManger.getInstance().submitExtendDataRoleLogin(host, role);
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 3).performClick();

        // The WebView sits somewhere inside the page, so it is found by a depth-first search.
        WebView web = Platform.find((ViewGroup) Platform.page(centre), WebView.class);
        String kf = server.baseUrl() + "/extra/kf_qq";
        assertEquals(kf, shadowOf(web).getLastLoadedUrl());
        // The page's script sees the interface as "KKKSDK"; getUserInfo is looked up and called by
        // reflection.
        Object js = shadowOf(web).getJavascriptInterface("KKKSDK");
        Method getUserInfo = js.getClass().getMethod("getUserInfo");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/kf", null);
        assertEquals("", getUserInfo.invoke(js));   // only the api's own pages get the user
        shadowOf(web).getWebViewClient().onPageStarted(web, kf, null);
        // On the server's own page, getUserInfo returns JSON holding both the stored role and the
        // logged-in user.
        JSONObject info = new JSONObject((String) getUserInfo.invoke(js));
        assertEquals("r9", info.getString("role_id"));
        assertEquals("一区", info.getString("server_name"));
        assertEquals(user.getString("user_name"), info.getString("userName"));
        assertEquals(user.getLong("user_id"), info.getLong("userId"));
    }

    @Test
    public void customerServiceDialogIsRebuiltWhenItsActivityIsRecreated() throws Exception {
        Platform.login(Platform.host(), server, PHONE);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        CustomerServiceDialog kf = new CustomerServiceDialog();
        kf.setContext(game.get());
        kf.show(game.get().getFragmentManager(), "kf");
        // Runs the pending transaction so the fragment is really added before the activity is
        // recreated.
        game.get().getFragmentManager().executePendingTransactions();
        game.recreate();
        CustomerServiceDialog again = (CustomerServiceDialog) game.get().getFragmentManager().findFragmentByTag("kf");
        // Recreation restores a new fragment instance under the same tag, and its dialog is
        // showing again.
        assertTrue(again != kf && again.getDialog().isShowing());
    }

    @Test
    public void rechargeLimitScreenShowsItsFetchError() throws Exception {
        // The extra login field makes the server's login reply carry charge_limit_view_cfg 1.
        server.loginExtra.put("charge_limit_view_cfg", 1);
        Activity host = Platform.host();
        Platform.login(host, server, PHONE);
        // page_index 3 with open_view 2 opens the centre straight on the recharge limit page.
        Intent limit = new Intent(host, AccountActivity.class).putExtra("page_index", 3).putExtra("open_view", 2);
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class, limit).setup().get();
        // The limit fetch fails against the test server, and the page toasts the error instead of
        // closing.
        waitFor("fetch error", () -> "获取限额出错".equals(ShadowToast.getTextOfLatestToast()));
        // Matched by simple class name, without importing the page class.
        assertEquals("RechargeLimitView", Platform.page(centre).getClass().getSimpleName());
    }

    @Test
    public void webPageGivesTheUserOnlyToItsOwnSite() throws Exception {
        Activity host = Platform.host();
        Platform.login(host, server, PHONE);
        RoleData role = new RoleData();
        role.setRoleId("r1");
        SdkCenterManger.getInstance().submitExtendDataRoleLogin(host, role);
        String notice = server.baseUrl() + "/extra/kf_qq";
        // The page activity loads whatever URL is passed in "webview_url".
        Intent page = new Intent(host, WebviewPageActivity.class).putExtra("webview_url", notice);
        WebviewPageActivity web = Robolectric.buildActivity(WebviewPageActivity.class, page).setup().get();
        WebView view = Platform.find((ViewGroup) web.getWindow().getDecorView(), WebView.class);
        Object js = shadowOf(view).getJavascriptInterface("KKKSDK");
        Method getUserInfo = js.getClass().getMethod("getUserInfo");
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://other.example/news", null);   // a link followed away
        assertEquals("", getUserInfo.invoke(js));
        shadowOf(view).getWebViewClient().onPageStarted(view, notice, null);   // and back
        // Back on the starting URL, the script again gets the role submitted before.
        assertEquals("r1", new JSONObject((String) getUserInfo.invoke(js)).getString("role_id"));
    }

    @Test
    public void telLinkOnADeviceWithoutDiallerLeavesThePageOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // nothing handles tel:
        Activity host = Platform.host();
        Intent page = new Intent(host, WebviewPageActivity.class).putExtra("webview_url", server.baseUrl() + "/extra/kf_qq");
        WebviewPageActivity web = Robolectric.buildActivity(WebviewPageActivity.class, page).setup().get();
        WebView view = Platform.find((ViewGroup) web.getWindow().getDecorView(), WebView.class);
        // Returning true marks the tel: link as handled, even though no dialler exists to take it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4001234567"));
        // The activity must not finish when the dialler intent cannot be started.
        assertFalse(web.isFinishing());

        Platform.login(host, server, PHONE);   // the account centre's customer service page too
        AccountActivity centre = Platform.accountCentre(host);
        Platform.gridItem(centre, 3).performClick();
        WebView kf = Platform.find((ViewGroup) Platform.page(centre), WebView.class);
        // The same tel: link on the centre's customer service page is handled the same way.
        assertTrue(shadowOf(kf).getWebViewClient().shouldOverrideUrlLoading(kf, "tel:4001234567"));
        assertFalse(centre.isFinishing());
    }

    @Test
    public void gameCentreClickReportFreesItsPoolThread() throws Exception {
        // The game-centre click report runs on the api's private executorService pool.
        QXAdvertApi advert = QXAdvertApi.getInstance();
        advert.reportAdvertEvent(Platform.host(), AdvertSdkObserver.AdvertStatusEnum.ON_GAMECENTER_ONCLICK);
        Field pool = QXAdvertApi.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(advert);
        // Exactly one task completed and none still active, so the report does not hold a pool
        // thread after it ends.
        waitFor("report task done", () -> executor.getCompletedTaskCount() == 1 && executor.getActiveCount() == 0);
    }

    @Test
    public void sessionQueriesRoleDataAndRawPassThroughs() throws Exception {
        Activity host = Platform.host();
        SdkCenterManger center = SdkCenterManger.getInstance();
        // Before login the uid is empty and the age is 0.
        assertEquals("", center.getUid());
        assertEquals(0, center.getUserAge());
        JSONObject user = Platform.login(host, server, PHONE);
        assertEquals(user.getString("user_id"), center.getUid());
        // A fresh phone login is not real-name verified.
        assertFalse(center.isRealName());

        RoleData created = new RoleData();
        created.setRoleId("r1");
        created.setRoleName("新角色");
        // Creating a role stores it as the current role, which the null role-login below keeps.
        center.sendExtendDataRoleCreate(host, created);
        center.submitExtendDataRoleLogin(host, null);   // null keeps the previous role
        Intent page = new Intent(host, WebviewPageActivity.class).putExtra("webview_url", server.baseUrl() + "/extra/kf_qq");
        WebviewPageActivity web = Robolectric.buildActivity(WebviewPageActivity.class, page).setup().get();
        WebView view = Platform.find((ViewGroup) web.getWindow().getDecorView(), WebView.class);
        Object js = shadowOf(view).getJavascriptInterface("KKKSDK");
        JSONObject info = new JSONObject((String) js.getClass().getMethod("getUserInfo").invoke(js));
        // The web page's user info reports the created role's name.
        assertEquals("新角色", info.getString("role_name"));
        assertEquals(user.getLong("user_id"), info.getLong("userId"));

        // third-party login and charge: the game gets the server's answer as written
        String oldBase = com.evlenor.platform.Constants.BASIC_GAMECENTER_URL;
        // Points the pass-through calls at the test server; the trailing slash is there because
        // paths are appended to this base.
        com.evlenor.platform.Constants.BASIC_GAMECENTER_URL = server.baseUrl() + "/";
        try {
            List<String> answers = new ArrayList<>();
            // The same unionid is sent twice, so the second answer must be the same account and no
            // longer a new registration.
            SdkExposeApi.sdkLogin(host, "open1", "union1", "2001", answers::add);
            waitFor("login", () -> answers.size() == 1);
            SdkExposeApi.sdkLogin(host, "open1", "union1", "2001", answers::add);
            waitFor("login again", () -> answers.size() == 2);
            SdkExposeApi.sdkCharge(host, new JSONObject().put("uid", "u1").put("fee", "600").put("role_id", "r1"), answers::add);
            waitFor("charge", () -> answers.size() == 3);
            // Fee -1 is refused by the server with code 1 and its message.
            SdkExposeApi.sdkCharge(host, new JSONObject().put("uid", "u1").put("fee", "-1"), answers::add);
            waitFor("refused charge", () -> answers.size() == 4);
            JSONObject first = data(answers.get(0));
            assertEquals(1, first.getInt("is_register"));
            JSONObject again = data(answers.get(1));
            assertEquals(0, again.getInt("is_register"));   // the same unionid: the same account
            assertEquals(first.getString("user_id"), again.getString("user_id"));
            // The third-party account is a different user from the phone login.
            assertTrue(Long.parseLong(first.getString("user_id")) != user.getLong("user_id"));
            JSONObject order = data(answers.get(2));
            assertEquals("600", order.getString("fee"));
            assertEquals("r1", order.getString("role_id"));
            assertTrue(order.getString("order_id").length() > 0);
            // A refused answer has no encrypted data, so it is read as plain JSON.
            JSONObject refused = new JSONObject(answers.get(3));
            assertEquals(1, refused.getInt("code"));
            assertEquals("金额错误", refused.getString("msg"));
        } finally {
            // The base URL is a shared static, so it is put back even when an assertion fails.
            com.evlenor.platform.Constants.BASIC_GAMECENTER_URL = oldBase;
        }
    }

    /** the decrypted data of an envelope as the game received it */
    static JSONObject data(String answer) throws Exception {
        // Requires code 0, then decrypts the envelope's "d" field using its "ts" field.
        JSONObject env = new JSONObject(answer);
        assertEquals(0, env.getInt("code"));
        return decrypt(env.getJSONObject("data").getString("d"), env.getJSONObject("data").getString("ts"));
    }
}

/** Drives the platform as a game and a player do: init, login through the login screen, the account centre. */
final class Platform {

    /**
     * A plain, fully set-up Activity that plays the game's host for the platform's screens.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Portrait game 1001 from source 2001; the init result is filled from the server's init JSON.
     * The init callback's answer is ignored.
     */
    static void init(Activity host, StandInServer server) {
        PlatformSDKInitInfo info = PlatformSDKInitInfo.getInstance();
        info.setFromId("2001");
        info.setGameId("1001");
        info.setLandS(false);
        ResultInfo init = new ResultInfo();
        init.data = server.init.toString();
        info.setResultInfo(init);
        SdkCenterManger.getInstance().init(host, info, (code, msg) -> { });
    }

    /** Phone login with an SMS code through the login screen; returns the login data the game got. */
    static JSONObject login(Activity host, StandInServer server, String phone) throws Exception {
        // Init runs only when no result info is set yet, so a second login in the same test does
        // not init again.
        if (PlatformSDKInitInfo.getInstance().getResultInfo() == null) {
            init(host, server);
        }
        // A one-element array, so the lambda can hand back the login answer.
        String[] json = new String[1];
        SdkCenterManger.getInstance().showloginView(host, j -> json[0] = j);
        // startNext picks up the LoginActivity that showloginView started from the host.
        LoginActivity login = SdkTestSupport.startNext(host, LoginActivity.class).get();
        type(login, "gowan_login_phone_number", phone);
        ((CheckBox) login.findViewById(FindResHelper.RId("gowan_register_acceptAgreement"))).setChecked(true);
        click(login, "gowan_login_phone_get_code");
        // Waits for both the issued code and the recorded reply before the code is used.
        SdkTestSupport.waitFor("sms code", () -> server.smsCode(phone) != null && server.lastRequest("/sms/send").reply != null);
        SdkTestSupport.settle(200);
        type(login, "gowan_login_phone_code", server.smsCode(phone));
        click(login, "gowan_login_phone_game_login");
        // Done once the game's callback has received the login JSON.
        SdkTestSupport.waitFor("login", () -> json[0] != null);
        return new JSONObject(json[0]);
    }

    static AccountActivity accountCentre(Activity host) {
        // Opening the centre starts AccountActivity from the host, which startNext then builds.
        SdkCenterManger.getInstance().showPersonView(host);
        return SdkTestSupport.startNext(host, AccountActivity.class).get();
    }

    static View gridItem(Activity centre, int position) {
        GridView grid = centre.findViewById(FindResHelper.RId("gowan_item_layout"));
        // A GridView only creates its children during layout, so it is measured and laid out at
        // exactly 1000 by 1000 first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // getChildAt returns only laid-out children, so a position must fit in the 1000 by 1000
        // area.
        View item = grid.getChildAt(position);
        View parent = item.findViewById(FindResHelper.RId("gowan_item_parent"));
        // The click target is the item's inner gowan_item_parent view when the item has one, and
        // the item itself otherwise.
        return parent != null ? parent : item;
    }

    /** the view on top of the account centre's stack */
    static View page(Activity centre) {
        // The centre keeps the current page as child 0 of gowan_center_view.
        ViewGroup center = centre.findViewById(FindResHelper.RId("gowan_center_view"));
        return center.getChildAt(0);
    }

    static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(FindResHelper.RId(id))).getText().toString();
    }

    static void type(Activity activity, String id, String value) {
        ((TextView) activity.findViewById(FindResHelper.RId(id))).setText(value);
    }

    /**
     * Waits 50 ms after each click so work the click posts can run.
     */
    static void click(Activity activity, String id) {
        SdkTestSupport.click(activity, id);
        SdkTestSupport.settle(50);
    }

    /**
     * Waits until the newest dialog is showing and its tv_title matches, so an old dialog still
     * recorded does not count.
     */
    static void waitDialog(String title) {
        SdkTestSupport.waitFor("dialog " + title, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && title.equals(dialogText("tv_title")));
    }

    static String dialogText(String id) {
        TextView v = ShadowDialog.getLatestDialog().findViewById(FindResHelper.RId(id));
        // Returns null when the latest dialog has no view with that id.
        return v == null ? null : v.getText().toString();
    }

    static void clickDialog(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog has been shown at all.
        assertNotNull(d);
        d.findViewById(FindResHelper.RId(id)).performClick();
        SdkTestSupport.settle(50);
    }

    /**
     * Depth-first search in child order; returns the first view of the given type, or null if the
     * tree has none.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
