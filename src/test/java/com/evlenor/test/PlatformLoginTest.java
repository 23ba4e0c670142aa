/*
 * Drives the platform's login screens through Robolectric the way a player would, against
 * StandInServer, and checks both the requests the server receives and what the game is told. Each
 * test first initialises the platform from a plain game activity and then opens LoginActivity with
 * a callback that appends every successful login's JSON payload to the shared list. The tests then
 * type into fields, tick the agreement box and click buttons by resource id. Progress is confirmed
 * through server request counts, toasts, dialogs, the saved-account file and SessionManager's
 * session. restart() clears the platform singletons but keeps the saved files, so auto-login can
 * be tested across a simulated process restart.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.SdkCenterManger;
import com.evlenor.platform.WebviewPageActivity;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.stub.StandInServer;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The platform's login screens, driven as a player drives them, against the stand-in account server. */
public class PlatformLoginTest extends SdkTestSupport {

    /**
     * Login callback payloads in arrival order, so the n-th login is at index n-1; each test gets
     * a fresh list because JUnit creates a new instance per test.
     */
    private final List<String> logins = new ArrayList<>();

    // ---- helpers shared with PlatformRegisterTest ----

    /** A game activity that has initialised the platform with the init config the server serves. */
    static Activity initPlatform(StandInServer server) {
        // setup() drives the activity through create, start and resume, so it can serve as the
        // game's host activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformSDKInitInfo info = PlatformSDKInitInfo.getInstance();
        info.setFromId("1001");
        info.setGameId("1001");
        ResultInfo init = new ResultInfo();
        // The init config the server serves is passed in as the result data, so the platform reads
        // the same values the tests assert against later, such as help_url.
        init.data = server.init.toString();
        info.setResultInfo(init);
        // The init callback is ignored; the tests only need the platform state that init leaves
        // behind.
        SdkCenterManger.getInstance().init(game, info, (code, msg) -> { });
        return game;
    }

    /** The game asks for the login screen; returns it. */
    static LoginActivity openLogin(Activity game, List<String> logins) {
        // logins::add is the login callback, so each login the platform reports appends its JSON
        // payload to the list that awaitLogin watches.
        SdkCenterManger.getInstance().showloginView(game, logins::add);
        return startNext(game, LoginActivity.class).get();
    }

    /**
     * Screens are looked up by resource id through FindResHelper.RId, so a field is only reachable
     * while its layout is the one showing.
     */
    static void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(FindResHelper.RId(id))).setText(text);
    }

    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(FindResHelper.RId(id))).getText().toString();
    }

    static void tick(Activity a, boolean on) {
        ((CheckBox) a.findViewById(FindResHelper.RId("gowan_register_acceptAgreement"))).setChecked(on);
    }

    /**
     * Reports whether the view is in the current layout; because screens swap inside one
     * LoginActivity, this is how the tests tell which screen is up.
     */
    static boolean shows(Activity a, String id) {
        return a.findViewById(FindResHelper.RId(id)) != null;
    }

    /** Asks for a code on the current screen; returns the code the server texted. */
    static String getCode(Activity a, StandInServer server, String buttonId, String phone) {
        // The send count is taken before the click so that the wait below can tell that a new code
        // was sent, not an earlier one.
        int sent = server.count("sms/send");
        click(a, buttonId);
        // Both conditions are needed: the server must have received the request, and the button
        // must have switched to its countdown text, which begins with "等待".
        waitFor("code sent", () -> server.count("sms/send") > sent && text(a, buttonId).startsWith("等待"));
        return server.smsCode(phone);
    }

    /** A whole phone login on a fresh login screen. */
    static void phoneLogin(LoginActivity a, StandInServer server, String phone, List<String> logins) throws Exception {
        // The current size is recorded so that the wait expects exactly one more login, whatever
        // ran before on this list.
        int before = logins.size();
        type(a, "gowan_login_phone_number", phone);
        tick(a, true);
        type(a, "gowan_login_phone_code", getCode(a, server, "gowan_login_phone_get_code", phone));
        click(a, "gowan_login_phone_game_login");
        awaitLogin(logins, before + 1);
    }

    static List<UserInfoInCache> savedUsers() {
        List<UserInfoInCache> users = UserFileUtil.getInstance(RuntimeEnvironment.getApplication()).getUsers();
        // A null list from UserFileUtil becomes an empty one, so callers can call isEmpty and get
        // without a null check.
        return users == null ? new ArrayList<>() : users;
    }

    /** Waits for the n-th login callback and for its account to be remembered first in the saved list. */
    static void awaitLogin(List<String> logins, int n) throws Exception {
        waitFor("login " + n, () -> logins.size() == n);
        // The callback is indexed from 1, so login n is read at n-1; its user_id identifies the
        // account that must be saved.
        String userId = new JSONObject(logins.get(n - 1)).optString("user_id");
        // Saving may finish after the callback, so this also waits until the account sits at index
        // 0, the most recent slot of the saved list.
        waitFor("account saved", () -> !savedUsers().isEmpty() && userId.equals(savedUsers().get(0).getUserId()));
    }

    // ---- jobs ----

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        Activity game = initPlatform(server);
        LoginActivity a = openLogin(game, logins);
        assertTrue(shows(a, "gowan_login_phone_number"));

        type(a, "gowan_login_phone_number", "13800138000");
        tick(a, false);
        click(a, "gowan_login_phone_get_code");
        // With the box unticked, the request is refused locally with a toast, and the zero send
        // count shows nothing reached the server.
        assertEquals("需勾选<游戏网络服务协议><隐私政策>", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count("sms/send"));

        tick(a, true);
        getCode(a, server, "gowan_login_phone_get_code", "13800138000");
        // Login codes are requested with pos 1; the forgot-password screen uses pos 7.
        assertEquals(1, server.lastRequest("sms/send").params.getInt("pos"));
        TextView button = a.findViewById(FindResHelper.RId("gowan_login_phone_get_code"));
        assertFalse(button.isClickable());
        // Advancing the main looper by 60 seconds runs the countdown out, so the button returns to
        // its default text and becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        String code = getCode(a, server, "gowan_login_phone_get_code", "13800138000");
        // A new request restarts the countdown at 60, which shows the full "等待60s" text.
        assertEquals("等待60s", button.getText().toString());

        // unticked at login: the agreement dialog; agreeing logs in
        tick(a, false);
        type(a, "gowan_login_phone_code", code);
        click(a, "gowan_login_phone_game_login");
        // Logging in while unticked raises the agreement dialog instead of sending, and clicking
        // its action button both accepts the agreement and continues the login.
        ShadowDialog.getLatestDialog().findViewById(FindResHelper.RId("gowan_dialog_action")).performClick();
        awaitLogin(logins, 1);

        StandInServer.Request login = server.lastRequest("user/login");
        // Phone-code login is mode 2, and it must echo the signature that the sms/send reply
        // returned.
        assertEquals(2, login.params.getInt("mode"));
        assertEquals("13800138000", login.params.getString("account"));
        assertEquals(code, login.params.getString("code"));
        assertEquals(server.lastRequest("sms/send").reply.getString("signature"), login.params.getString("signature"));
        JSONObject data = new JSONObject(logins.get(0));
        assertEquals(login.reply.getString("user_id"), data.getString("user_id"));
        assertTrue(SessionManager.getInstance().isLogin());
        // The session id is the user_id read as a long, and the stoken matches the one handed to
        // the game.
        assertEquals(data.getLong("user_id"), SessionManager.getInstance().getSession().sessionId);
        assertEquals(data.getString("stoken"), SessionManager.getInstance().getSession().stoken);
        assertEquals("13800138000", savedUsers().get(0).getPhone());
        // A successful login finishes LoginActivity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void accountLoginAndWrongPassword() throws Exception {
        Activity game = initPlatform(server);
        LoginActivity a = openLogin(game, logins);
        click(a, "gowan_login_phone_account_login");
        // Account registration fills in a user name itself, so the test reads it back instead of
        // typing one; a successful registration counts as login 1.
        click(a, "gowan_login_account_register");
        String name = text(a, "gowan_register_account_username");
        type(a, "gowan_register_account_password", "secret88");
        tick(a, true);
        click(a, "gowan_register_account_register");
        awaitLogin(logins, 1);

        // next time: the saved account, then account login, filled in from it
        a = openLogin(game, logins);
        click(a, "gowan_login_account_phone_login");
        click(a, "gowan_login_phone_account_login");
        assertEquals(name, text(a, "gowan_login_account_username"));
        assertEquals("secret88", text(a, "gowan_login_account_password"));
        tick(a, true);
        type(a, "gowan_login_account_password", "wrong999");
        click(a, "gowan_login_account_login");
        // The server's refusal appears as a toast; the login count stays at 1 and the screen stays
        // open so the player can retry.
        waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, logins.size());
        assertFalse(a.isFinishing());

        type(a, "gowan_login_account_password", "secret88");
        click(a, "gowan_login_account_login");
        awaitLogin(logins, 2);
        StandInServer.Request login = server.lastRequest("user/login");
        // Password login is mode 1 and sends the account name and password; the password is then
        // kept on the session.
        assertEquals(1, login.params.getInt("mode"));
        assertEquals(name, login.params.getString("account"));
        assertEquals("secret88", login.params.getString("password"));
        assertEquals(name, new JSONObject(logins.get(1)).getString("user_name"));
        assertEquals("secret88", SessionManager.getInstance().getSession().password);
        assertEquals(name, savedUsers().get(0).getUserName());
    }

    /** The game process starts again: the platform's singletons are gone, the saved files stay. */
    private Activity restart() throws Exception {
        // Reflection clears each singleton's static instance field, so the next getInstance builds
        // new state. UserFileUtil is not reset, so saved accounts survive.
        for (Class<?> c : new Class<?>[]{SdkCenterManger.class, SessionManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        return initPlatform(server);
    }

    @Test
    public void autoLoginWithSavedAccount() throws Exception {
        phoneLogin(openLogin(initPlatform(server), logins), server, "13800138001", logins);
        JSONObject first = new JSONObject(logins.get(0));

        Activity game = restart();
        LoginActivity a = openLogin(game, logins);
        // The saved account is shown as the user name plus the masked phone: 13800138001 keeps its
        // first three and last four digits, giving 138****8001.
        assertEquals(first.getString("user_name") + "(138****8001)", text(a, "gowan_login_auto_username"));
        int loginsSeen = server.count("user/login");
        // Idling 1900 ms sends no login request, so the auto-login is delayed past that point;
        // awaitLogin then lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(loginsSeen, server.count("user/login"));
        awaitLogin(logins, 2);
        StandInServer.Request login = server.lastRequest("user/login");
        // Auto-login is mode 0 and sends the saved stoken and user_id instead of a password or
        // code.
        assertEquals(0, login.params.getInt("mode"));
        assertEquals(first.getString("stoken"), login.params.getString("stoken"));
        assertEquals(first.getString("user_id"), login.params.getString("user_id"));
        assertEquals(first.getString("user_id"), new JSONObject(logins.get(1)).getString("user_id"));
        assertTrue(SessionManager.getInstance().isLogin());

        // the next login hands out a token the server will not take back: its msg, then the saved-account screen
        server.loginExtra.put("stoken", "revoked");
        LoginActivity token = openLogin(game, logins);
        tick(token, true);
        click(token, "gowan_login_account_login");
        awaitLogin(logins, 3);
        // After a restart, the auto-login uses the saved revoked token. The refusal toast appears,
        // the saved-account screen is shown, and no fourth callback occurs.
        LoginActivity again = openLogin(restart(), logins);
        waitFor("refused", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("token screen", () -> shows(again, "gowan_login_account_select"));
        assertEquals(3, logins.size());
    }

    @Test
    public void changeAccountWhileAutoLoginIsPendingDropsItsAnswer() throws Exception {
        phoneLogin(openLogin(initPlatform(server), logins), server, "13800138002", logins);
        LoginActivity a = openLogin(restart(), logins);
        int sent = server.count("user/login");
        // Two seconds on the main looper releases the delayed auto-login; the loop then polls for
        // up to 5 seconds (500 × 10 ms) until its request reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (int i = 0; i < 500 && server.count("user/login") == sent; i++) Thread.sleep(10);
        click(a, "gowan_login_auto_change_account");   // the answer is not handled yet
        settle(500);
        // The late answer must not log in: only the first login is counted, the screen stays open
        // and shows the saved-account selector.
        assertEquals(1, logins.size());
        assertFalse(a.isFinishing());
        assertTrue(shows(a, "gowan_login_account_select"));
    }

    @Test
    public void savedAccountsListChooseDeleteAndSwitch() throws Exception {
        Activity game = initPlatform(server);
        phoneLogin(openLogin(game, logins), server, "13800000001", logins);
        LoginActivity a = openLogin(game, logins);
        // From the saved-account screen, this switches to phone login so a second account can be
        // added.
        click(a, "gowan_login_account_phone_login");
        phoneLogin(a, server, "13800000002", logins);
        String first = new JSONObject(logins.get(0)).getString("user_name");
        String second = new JSONObject(logins.get(1)).getString("user_name");

        // the latest account is shown; choose the other one from the list and log in with it
        a = openLogin(game, logins);
        // The most recent account is shown first, here the second phone with its number masked as
        // 138****0002.
        assertEquals(second + "(138****0002)", text(a, "gowan_login_account_username"));
        click(a, "gowan_login_account_select");
        ListView list = popupList();
        assertEquals(2, list.getCount());
        // Position 1 is the older account, because the list is ordered newest first.
        list.performItemClick(null, 1, 1);
        assertEquals(first + "(138****0001)", text(a, "gowan_login_account_username"));
        int sent = server.count("user/login");
        click(a, "gowan_login_account_login");
        // An unticked click is refused locally; the exact count of sent + 1 below shows that only
        // the ticked click reached the server.
        assertEquals("请勾选<游戏网络服务协议><隐私政策>。", ShadowToast.getTextOfLatestToast());
        tick(a, true);
        click(a, "gowan_login_account_login");
        awaitLogin(logins, 3);
        assertEquals(sent + 1, server.count("user/login"));
        StandInServer.Request login = server.lastRequest("user/login");
        // A saved account logs in with mode 0, using the chosen account's user_id.
        assertEquals(0, login.params.getInt("mode"));
        assertEquals(new JSONObject(logins.get(0)).getString("user_id"), login.params.getString("user_id"));

        // delete the other account from the list
        a = openLogin(game, logins);
        click(a, "gowan_login_account_select");
        list = popupList();
        // The adapter builds the row directly, so the test can reach its clear button without
        // laying out the popup.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(FindResHelper.RId("gowan_login_select_account_clear")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the account that will be deleted, here the second one.
        assertEquals("是否删除帐号记录" + second, shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion run before the saved file is read back.
        shadowOf(Looper.getMainLooper()).idle();
        List<UserInfoInCache> saved = savedUsers();
        assertEquals(1, saved.size());
        assertEquals(first, saved.get(0).getUserName());

        // switch screens: phone login, account login, back to the saved account
        click(a, "gowan_login_account_phone_login");
        assertTrue(shows(a, "gowan_login_phone_code"));
        click(a, "gowan_login_phone_account_login");
        assertTrue(shows(a, "gowan_login_account_password"));
        // The back button on account login returns to the saved-account screen, where the password
        // field is no longer present.
        click(a, "gowan_back_tokenlogin");
        assertTrue(shows(a, "gowan_login_account_select"));
        assertFalse(shows(a, "gowan_login_account_password"));
    }

    private static ListView popupList() {
        // The popup is taken as the latest one the application shadow recorded, and it must still
        // be showing when read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(FindResHelper.RId("gowan_login_select_list_view"));
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        Activity game = initPlatform(server);
        phoneLogin(openLogin(game, logins), server, "13900000009", logins);
        LoginActivity a = openLogin(game, logins);
        click(a, "gowan_login_account_phone_login");
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_forget_pwd");
        type(a, "gowan_login_phone_number", "13900000009");
        String code = getCode(a, server, "gowan_password_forget_get_code", "13900000009");
        // A forgot-password code is requested with pos 7; the update sends phone, code and new
        // password together.
        assertEquals(7, server.lastRequest("sms/send").params.getInt("pos"));
        type(a, "gowan_login_phone_code", code);
        type(a, "gowan_et_newpwd", "newpass77");
        click(a, "gowan_password_update_pwd");
        // A successful reset logs in at once as login 2, with mode 1 and the new password, under
        // the same user_id as before.
        awaitLogin(logins, 2);

        StandInServer.Request forgot = server.lastRequest("user/forgot_pwd");
        assertEquals("13900000009", forgot.params.getString("phone"));
        assertEquals("newpass77", forgot.params.getString("new_pwd"));
        assertEquals(code, forgot.params.getString("code"));
        StandInServer.Request login = server.lastRequest("user/login");
        assertEquals(1, login.params.getInt("mode"));
        assertEquals("13900000009", login.params.getString("account"));
        assertEquals("newpass77", login.params.getString("password"));
        assertEquals(new JSONObject(logins.get(0)).getString("user_id"), new JSONObject(logins.get(1)).getString("user_id"));
        assertEquals("newpass77", SessionManager.getInstance().getSession().password);
    }

    @Test
    public void loginRealNameCompletesForAnAdult() throws Exception {
        // With this flag in the login reply, the real-name form appears and the game callback is
        // held back until the form is committed.
        server.loginExtra.put("login_real_name_cfg", 1);
        LoginActivity a = openLogin(initPlatform(server), logins);
        phoneLoginUntil(a, "13700000001");
        waitFor("real-name form", () -> shows(a, "gowan_real_name_add_id_number"));
        assertTrue(logins.isEmpty());
        type(a, "gowan_real_name_add_name", "张三");
        type(a, "gowan_real_name_add_id_number", "11010119900101123X");
        click(a, "gowan_real_name_add_commit");
        awaitLogin(logins, 1);
        StandInServer.Request realName = server.lastRequest("user/real_name");
        assertEquals(new JSONObject(logins.get(0)).getString("user_id"), realName.params.getString("user_id"));
        assertEquals("11010119900101123X", realName.params.getString("id_number"));
        assertEquals("实名验证成功", ShadowToast.getTextOfLatestToast());
        // The session age from the real-name reply must be at least 18 for the login to count as
        // an adult.
        assertTrue(SessionManager.getInstance().getSession().age >= 18);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRealNameAnsweredWithoutAnAgeStillLogsIn() throws Exception {
        server.loginExtra.put("login_real_name_cfg", 1);
        // A null age in the real-name reply still completes the login.
        server.realNameExtra.put("age", JSONObject.NULL);
        LoginActivity a = openLogin(initPlatform(server), logins);
        phoneLoginUntil(a, "13700000004");
        waitFor("real-name form", () -> shows(a, "gowan_real_name_add_id_number"));
        type(a, "gowan_real_name_add_name", "张三");
        type(a, "gowan_real_name_add_id_number", "11010119900101123X");
        click(a, "gowan_real_name_add_commit");
        awaitLogin(logins, 1);
        assertEquals("实名验证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wallowStatusTwoAtLoginLetsAnAdultIn() throws Exception {
        // Wallow status 2 with age 30 completes the login normally.
        server.loginExtra.put("wallow_cfg", new JSONObject().put("status", "2").put("msg", "")).put("age", 30);
        LoginActivity a = openLogin(initPlatform(server), logins);
        phoneLogin(a, server, "13700000005", logins);
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginRealNameBlocksMinorsAndCancelReturnsToTheLoginScreen() throws Exception {
        // status 3 from phone login: the real-name form; its cancel goes back to phone login
        server.loginExtra.put("wallow_cfg", new JSONObject().put("status", "3").put("msg", ""));
        LoginActivity a = openLogin(initPlatform(server), logins);
        phoneLoginUntil(a, "13700000002");
        waitFor("real-name form", () -> shows(a, "gowan_real_name_add_cancel"));
        click(a, "gowan_real_name_add_cancel");
        assertTrue(shows(a, "gowan_login_phone_code"));

        // a minor verifying there: the blocking notice, whose exit leads to account login
        phoneLoginUntil(a, "13700000002");
        waitFor("real-name form", () -> shows(a, "gowan_real_name_add_cancel"));
        type(a, "gowan_real_name_add_name", "李四");
        type(a, "gowan_real_name_add_id_number", minorId());
        click(a, "gowan_real_name_add_commit");
        waitFor("minor notice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the minor notice leads to account login, and no callback has
        // fired.
        assertTrue(shows(a, "gowan_login_account_password"));
        assertTrue(logins.isEmpty());

        // wallow status 2 at login for a minor: blocked at once, the login screen stays
        server.loginExtra.put("wallow_cfg", new JSONObject().put("status", "2").put("msg", ""));
        click(a, "gowan_login_account_phone_login");
        // The dialog count is taken first so that the wait needs a new dialog, not the notice from
        // before.
        int dialogs = ShadowDialog.getShownDialogs().size();
        phoneLoginUntil(a, "13700000002");
        waitFor("blocking notice", () -> ShadowDialog.getShownDialogs().size() > dialogs
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("温馨提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // After settling, there is still no callback, no session login and the screen remains
        // open.
        settle(300);
        assertTrue(logins.isEmpty());
        assertFalse(SessionManager.getInstance().isLogin());
        assertFalse(a.isFinishing());
    }

    /** Phone login up to the server's answer (the login may not complete). */
    private void phoneLoginUntil(LoginActivity a, String phone) {
        // The wait below counts server requests, not callbacks, so it returns even when the answer
        // blocks the login.
        int before = server.count("user/login");
        type(a, "gowan_login_phone_number", phone);
        tick(a, true);
        type(a, "gowan_login_phone_code", getCode(a, server, "gowan_login_phone_get_code", phone));
        click(a, "gowan_login_phone_game_login");
        waitFor("login answer", () -> server.count("user/login") > before);
        // A short settle lets the answer be handled before the caller checks the screen.
        settle(200);
    }

    private static String minorId() {
        // 6 digits, then the yyyyMMdd birth date exactly ten years back, then 4 digits, giving 18
        // characters that always belong to someone under 18.
        return "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    @Test
    public void helpAgreementAndPrivacyLinksOpenTheWebPage() {
        Activity game = initPlatform(server);
        String agreement = server.baseUrl() + "/agreement/details?doc_type=xieyi";
        // The agreement URL is set after init, so it overrides whatever the init config held.
        PlatformSDKInitInfo.getInstance().setXieyiUrl(agreement);
        LoginActivity a = openLogin(game, logins);

        click(a, "gowan_register_account_agreement");
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(agreement, page.getStringExtra("webview_url"));
        assertFalse(Robolectric.buildActivity(WebviewPageActivity.class, page).setup().get().isFinishing());

        // the game gave no privacy URL
        click(a, "gowan_register_account_secret");
        WebviewPageActivity empty = Robolectric.buildActivity(WebviewPageActivity.class,
                shadowOf(a).getNextStartedActivity()).create().get();
        assertEquals("url为空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        click(a, "gowan_login_phone_phone_register");
        click(a, "gowan_register_phone_help");
        // The help button on the phone-register screen opens the help_url from the init config.
        assertEquals(server.init.optString("help_url"), shadowOf(a).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void loginFormsCheckTheirFieldsBeforeAsking() {
        LoginActivity a = openLogin(initPlatform(server), logins);
        tick(a, true);
        // Each row holds the phone, the code, the button to click and the expected toast; a bad
        // number such as 12800138000 or the 10-digit 1380013800 is refused before any request.
        String[][] phoneCases = {
                {"", "", "gowan_login_phone_game_login", "手机号不能为空"},
                {"13800138000", "", "gowan_login_phone_game_login", "验证码不能为空"},
                {"12800138000", "123456", "gowan_login_phone_game_login", "手机号格式错误"},
                {"", "", "gowan_login_phone_get_code", "手机号不能为空"},
                {"1380013800", "", "gowan_login_phone_get_code", "手机号格式错误"},
        };
        for (String[] c : phoneCases) {
            type(a, "gowan_login_phone_number", c[0]);
            type(a, "gowan_login_phone_code", c[1]);
            click(a, c[2]);
            // The message "phone/code" names the failing row.
            assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // a code the server did not send: its msg
        type(a, "gowan_login_phone_number", "13800138000");
        getCode(a, server, "gowan_login_phone_get_code", "13800138000");
        // The test picks a code that differs from the sent one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(a, "gowan_login_phone_code", "000000".equals(server.smsCode("13800138000")) ? "111111" : "000000");
        click(a, "gowan_login_phone_game_login");
        waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        click(a, "gowan_login_phone_account_login");
        // Each row holds the user name, the password and the expected toast; the rules cover an
        // empty field, a leading _, the length of the name and the length and characters of the
        // password.
        String[][] accountCases = {
                {"", "secret88", "用户名密码不能为空"},
                {"_player1", "secret88", "用户名不能以_开头"},
                {"play", "secret88", "用户名需为5-20位字母或数字或特殊字符#"},
                {"player1", "12345", "登录密码需为6-20位字母或数字"},
                {"player1", "secret-88", "登录密码需为6-20位字母或数字"},
        };
        tick(a, true);
        for (String[] c : accountCases) {
            type(a, "gowan_login_account_username", c[0]);
            type(a, "gowan_login_account_password", c[1]);
            click(a, "gowan_login_account_login");
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        tick(a, false);
        type(a, "gowan_login_account_username", "player1");
        type(a, "gowan_login_account_password", "secret88");
        click(a, "gowan_login_account_login");
        assertEquals("请勾选<游戏网络服务协议><隐私政策>。", ShadowToast.getTextOfLatestToast());
        settle(200);
        // Only the wrong-code attempt reached user/login; every validation failure and the
        // unticked click stayed local.
        assertEquals(1, server.count("user/login"));
        assertTrue(logins.isEmpty());
    }
}
