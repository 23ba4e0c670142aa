/*
 * Drives the account platform's register screens through LoginActivity, using helpers shared with
 * PlatformLoginTest to open the login screen, type into fields by resource id name, fetch SMS
 * codes from the server and tick the agreement box. Each test sets server init flags (reg_ui_cfg,
 * reg_auto_pwd_cfg) before initPlatform, and the form that appears depends on them. After the
 * clicks, assertions read back four things: the register request the server recorded, the login
 * JSON collected in logins, SessionManager's session and the users saved on the device.
 */
package com.evlenor.test;

import static com.evlenor.test.PlatformLoginTest.awaitLogin;
import static com.evlenor.test.PlatformLoginTest.getCode;
import static com.evlenor.test.PlatformLoginTest.initPlatform;
import static com.evlenor.test.PlatformLoginTest.openLogin;
import static com.evlenor.test.PlatformLoginTest.savedUsers;
import static com.evlenor.test.PlatformLoginTest.shows;
import static com.evlenor.test.PlatformLoginTest.text;
import static com.evlenor.test.PlatformLoginTest.tick;
import static com.evlenor.test.PlatformLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The platform's register screens, driven as a player drives them, against the stand-in account server. */
public class PlatformRegisterTest extends SdkTestSupport {

    /**
     * An 18-character ID number that the register flows accept as an adult's;
     * phoneRealNameRegister relies on it giving a session age of at least 18.
     */
    private static final String ADULT_ID = "110101199001011234";

    /**
     * Receives the login results from the screens opened with openLogin; each entry is parsed as
     * JSON, so the number of logins so far is its size.
     */
    private final List<String> logins = new ArrayList<>();

    @Test
    public void phoneRegister() throws Exception {
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_phone_register");
        type(a, "gowan_register_phone_number", "13600000001");
        // getCode presses the get-code button for this number and returns the code the server
        // issued, which is then typed into the code field.
        String code = getCode(a, server, "gowan_register_phone_get_code", "13600000001");
        // The SMS request from the phone register form carries pos 2.
        assertEquals(2, server.lastRequest("sms/send").params.getInt("pos"));
        type(a, "gowan_register_phone_code", code);
        // Without the tick, register stops at the agreement toast (see
        // registerFormsCheckTheirFieldsBeforeAsking).
        tick(a, true);
        click(a, "gowan_register_phone_register");
        awaitLogin(logins, 1);

        StandInServer.Request register = server.lastRequest("user/register");
        // mode 2 is the phone register; the name-and-password tests expect mode 1.
        assertEquals(2, register.params.getInt("mode"));
        assertEquals("13600000001", register.params.getString("account"));
        assertEquals(code, register.params.getString("code"));
        JSONObject data = new JSONObject(logins.get(0));
        // A login that follows a registration carries is_register 1 in the data handed to the
        // game.
        assertEquals(1, data.getInt("is_register"));
        assertEquals("13600000001", SessionManager.getInstance().getSession().phone);
        assertTrue(SessionManager.getInstance().isLogin());
        // savedUsers reads the accounts kept on the device; the newly registered phone is the
        // first entry.
        assertEquals("13600000001", savedUsers().get(0).getPhone());
    }

    @Test
    public void phoneRealNameRegister() throws Exception {
        // reg_ui_cfg 1 swaps in the real-name register form, whose field ids contain real_name;
        // reg_ui_cfg 2 instead asks for the real name after registering.
        server.init.put("reg_ui_cfg", 1);
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_phone_register");
        type(a, "gowan_register_real_name_phone_number", "13600000002");
        type(a, "gowan_register_real_name_phone_code",
                getCode(a, server, "gowan_register_real_name_phone_get_code", "13600000002"));
        type(a, "gowan_register_real_name", "王五");
        type(a, "gowan_register_real_name_id_number", ADULT_ID);
        tick(a, true);
        click(a, "gowan_register_real_name_phone_register");
        awaitLogin(logins, 1);

        StandInServer.Request register = server.lastRequest("user/register");
        assertEquals(2, register.params.getInt("mode"));
        assertEquals("王五", register.params.getString("real_name"));
        assertEquals(ADULT_ID, register.params.getString("id_number"));
        // The session comes back with real-name status 1 and an adult age straight from the
        // register, with no separate real-name step.
        assertEquals(1, SessionManager.getInstance().getSession().realNameStatus);
        assertTrue(SessionManager.getInstance().getSession().age >= 18);
    }

    @Test
    public void accountRegisterWithRandomNameAndPassword() throws Exception {
        // reg_auto_pwd_cfg 1 makes the account form prefill both name and password, so the test
        // reads them instead of typing.
        server.init.put("reg_auto_pwd_cfg", 1);
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        String name = text(a, "gowan_register_account_username");
        String password = text(a, "gowan_register_account_password");
        // Each generated value is one lowercase letter, ten digits, then one letter or digit: 12
        // characters in all. The message argument shows the value if the match fails.
        assertTrue(name, name.matches("[a-z]\\d{10}[a-z0-9]"));
        assertTrue(password, password.matches("[a-z]\\d{10}[a-z0-9]"));
        tick(a, true);
        click(a, "gowan_register_account_register");
        awaitLogin(logins, 1);

        StandInServer.Request register = server.lastRequest("user/register");
        assertEquals(1, register.params.getInt("mode"));
        assertEquals(name, register.params.getString("account"));
        assertEquals(password, register.params.getString("password"));
        // The generated name reaches the game as user_name and is stored on the device with the
        // generated password.
        assertEquals(name, new JSONObject(logins.get(0)).getString("user_name"));
        assertEquals(name, savedUsers().get(0).getUserName());
        assertEquals(password, savedUsers().get(0).getUserPassword());
    }

    @Test
    public void accountRegisterSaysSoWhenItsScreenshotIsNotSaved() throws Exception {
        // With write permission granted, the register flow tries to save its account screenshot to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStoragePublicDirectory(File.createTempFile("dcim", null).toPath());   // no folder there
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        type(a, "gowan_register_account_password", "secret88");
        tick(a, true);
        click(a, "gowan_register_account_register");
        awaitLogin(logins, 1);
        // The failure toast can follow the login callback, so the looper runs 200 ms more before
        // the latest toast is read.
        settle(200);
        assertEquals("帐号密码截图保存失败，请牢记您的帐号密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountRealNameRegister() throws Exception {
        server.init.put("reg_ui_cfg", 1);
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        // With reg_ui_cfg 1 the account form also shows the ID-number field.
        assertTrue(shows(a, "gowan_register_real_name_id_number"));
        // The username is prefilled; the test keeps whatever the form offers and checks it is the
        // account sent.
        String name = text(a, "gowan_register_account_username");
        type(a, "gowan_register_account_password", "secret88");
        type(a, "gowan_register_real_name", "赵六");
        type(a, "gowan_register_real_name_id_number", ADULT_ID);
        tick(a, true);
        click(a, "gowan_register_account_register");
        awaitLogin(logins, 1);

        StandInServer.Request register = server.lastRequest("user/register");
        assertEquals(1, register.params.getInt("mode"));
        assertEquals(name, register.params.getString("account"));
        assertEquals("secret88", register.params.getString("password"));
        assertEquals(ADULT_ID, register.params.getString("id_number"));
        assertEquals(1, SessionManager.getInstance().getSession().realNameStatus);
        // The typed password, not a generated one, is what gets saved locally.
        assertEquals("secret88", savedUsers().get(0).getUserPassword());
    }

    @Test
    public void registerThenRealNameWhenTheConfigAsksForIt() throws Exception {
        server.init.put("reg_ui_cfg", 2);
        LoginActivity a = openLogin(initPlatform(server), logins);
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        type(a, "gowan_register_account_password", "secret88");
        tick(a, true);
        click(a, "gowan_register_account_register");
        // With reg_ui_cfg 2 the register ends on the real-name form rather than a login, so logins
        // stays empty until that form is committed.
        waitFor("real-name form", () -> shows(a, "gowan_real_name_add_id_number"));
        assertTrue(logins.isEmpty());
        type(a, "gowan_real_name_add_name", "钱七");
        type(a, "gowan_real_name_add_id_number", ADULT_ID);
        click(a, "gowan_real_name_add_commit");
        awaitLogin(logins, 1);
        // The ID number goes in its own user/real_name request, not in user/register.
        assertEquals(ADULT_ID, server.lastRequest("user/real_name").params.getString("id_number"));
    }

    @Test
    public void registerFormsCheckTheirFieldsBeforeAsking() throws Exception {
        // The game activity is kept so a second login screen can be opened from it later.
        Activity game = initPlatform(server);
        LoginActivity a = openLogin(game, logins);
        click(a, "gowan_login_phone_phone_register");
        type(a, "gowan_register_phone_number", "1360000");
        // A 7-digit number fails the format check on get-code before any SMS is asked for.
        click(a, "gowan_register_phone_get_code");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        type(a, "gowan_register_phone_number", "13600000003");
        type(a, "gowan_register_phone_code", "");
        // The box is still unticked here, yet the empty-code toast shows, so the code check comes
        // before the agreement check.
        click(a, "gowan_register_phone_register");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, "gowan_register_phone_code", "123456");
        tick(a, false);
        click(a, "gowan_register_phone_register");
        assertEquals("请勾选<游戏网络服务协议><隐私政策>。", ShadowToast.getTextOfLatestToast());
        // None of the three refusals reached the server.
        assertEquals(0, server.count("sms/send"));

        // From phone register back to phone login, then to account login and its register form.
        click(a, "gowan_register_phone_login");
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        tick(a, true);
        // Rows are username, password and expected toast. They cover an empty password, an 8-digit
        // name refused despite its length for having no letter, a name with '#', and a 5-character
        // password below the 6 minimum.
        String[][] cases = {
                {"player01", "", "用户名密码不能为空"},
                {"12345678", "secret88", "用户名需为5-20位字母与数字组合"},
                {"play#01", "secret88", "用户名需为5-20位字母与数字组合"},
                {"player01", "short", "登录密码需为6-20位字母或数字"},
        };
        for (String[] c : cases) {
            type(a, "gowan_register_account_username", c[0]);
            type(a, "gowan_register_account_password", c[1]);
            click(a, "gowan_register_account_register");
            // The message names the failing row as name/password.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // All four were refused on the device, with no user/register request.
        assertEquals(0, server.count("user/register"));

        // a name already taken: the server's msg, no login
        type(a, "gowan_register_account_username", "player01");
        type(a, "gowan_register_account_password", "secret88");
        click(a, "gowan_register_account_register");
        // This first player01 register succeeds and logs in, so the server now holds that name.
        awaitLogin(logins, 1);
        // The login screen closed with that login, so a new one is opened from the game and walked
        // back to the account register form.
        a = openLogin(game, logins);
        click(a, "gowan_login_account_phone_login");
        click(a, "gowan_login_phone_account_login");
        click(a, "gowan_login_account_register");
        type(a, "gowan_register_account_username", "player01");
        type(a, "gowan_register_account_password", "secret99");
        tick(a, true);
        click(a, "gowan_register_account_register");
        // The server's refusal arrives later as a toast, so the test polls for it rather than
        // reading it at once.
        waitFor("refusal", () -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // Still one login, and the register screen stays open after the refusal.
        assertEquals(1, logins.size());
        assertFalse(a.isFinishing());
    }
}
