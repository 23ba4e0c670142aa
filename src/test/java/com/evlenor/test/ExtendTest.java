/*
 * Tests of CQExtend.callFunctionWithParamsCallBack as the game calls it. Each test starts the
 * game, often logs in first, and asks for one extended function. It then checks what the Calls
 * recorder received, which activity was started, which toast appeared and what the test server
 * saw. Covered are the privacy page and user agreement, an unsupported type, the customer service
 * link built from reported role data, the real-name form with its input checks, and the values
 * SDKMgr reports to the script.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.cocos.sdk.SDKMgr;
import com.evlenor.common.CQExtend;
import com.evlenor.common.model.QxClientInfo;
import com.evlenor.common.model.User;
import com.evlenor.common.service.realname.impl.GowanRealNameActivity;
import com.evlenor.common.service.secret.SecretActivity;
import com.evlenor.example.GameActivity;
import com.evlenor.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtendTest extends SdkTestSupport {

    /** What the game's ExtendCallBack received. */
    static class Calls implements CQExtend.ExtendCallBack {
        /**
         * Copy-on-write lists accept appends from a callback thread while the test thread polls
         * their size.
         */
        final List<Object[]> ok = new CopyOnWriteArrayList<>();
        final List<Object[]> failed = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Object... params) {
            ok.add(params);
        }

        @Override
        public void onFailed(Object... params) {
            failed.add(params);
        }
    }

    /**
     * CQExtend is a singleton, so every test shares the same instance, while JUnit gives each test
     * a fresh Calls.
     */
    final CQExtend ext = CQExtend.getInstance();
    final Calls calls = new Calls();

    GameActivity startAndLogin() {
        GameActivity game = startGame().get();
        SDKMgr.login();
        // Login counts as finished once the recorded scripts include a call beginning with
        // sdkmgr.loginSuccess(.
        waitFor("login", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        return game;
    }

    @Test
    public void privacyAgreementAndUnsupportedTypes() {
        GameActivity game = startGame().get();
        ext.callFunctionWithParamsCallBack(game, ext.SHOW_PRIVACY, calls);
        // SHOW_PRIVACY must start SecretActivity directly.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), page.getComponent().getClassName());
        assertFalse(page.hasExtra("requestCode")); // read-only page

        // The agreement asks for consent again once it was withdrawn, and answers after "agree".
        QxClientInfo.setAgreeSecret(game, false);
        ext.callFunctionWithParamsCallBack(game, ext.USER_AGREEMENT, calls);
        ActivityController<SecretActivity> consent = startNext(game, SecretActivity.class);
        // No success is reported until the player agrees on the consent page.
        assertTrue(calls.ok.isEmpty());
        click(consent.get(), "qxyx_dialog_action");
        waitFor("agreement answered", () -> calls.ok.size() == 1);
        assertTrue(QxClientInfo.isAgreeSecret(game));

        ext.callFunctionWithParamsCallBack(game, ext.SHARE, calls);
        // An unsupported type answers through onFailed, with the message as the first parameter.
        assertEquals("此渠道不支持功能", calls.failed.get(0)[0]);
    }

    @Test
    public void agreementAskedTwiceAnswersOnceAndLeavesNoReceiver() {
        GameActivity game = startGame().get();
        QxClientInfo.setAgreeSecret(game, false);
        ext.callFunctionWithParamsCallBack(game, ext.USER_AGREEMENT, calls);
        // The second request arrives while the first consent page is still pending.
        ext.callFunctionWithParamsCallBack(game, ext.USER_AGREEMENT, calls);
        // Pops the first started intent, leaving the later one for startNext.
        shadowOf(game).getNextStartedActivity();
        click(startNext(game, SecretActivity.class).get(), "qxyx_dialog_action");
        waitFor("agreement answered", () -> calls.ok.size() == 1);
        // The extra wait would let a second answer arrive; there must still be only one.
        settle(100);
        assertEquals(1, calls.ok.size());
        // No receiver for the agree_privacy broadcast may remain registered after the answer.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("agree_privacy")).isEmpty());
    }

    @Test
    public void customerServiceNeedsRoleThenOpensLink() throws Exception {
        GameActivity game = startAndLogin();
        ext.callFunctionWithParamsCallBack(game, ext.OpenCustomerServiceMiniProgram, calls);
        // Without role data from an EnterGame event, the SDK only shows a toast and starts
        // nothing.
        assertEquals("请先上报角色登录信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The event data is semicolon-separated; the test expects its first field as server_id and
        // its fifth as role_id.
        SDKMgr.postEvent("EnterGame", "", "s1;一区;勇者;10;r7;100;x;x;1700000000;x;x;500;3");
        ext.callFunctionWithParamsCallBack(game, ext.OpenCustomerServiceMiniProgram, calls);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri link = view.getData();
        assertEquals("h5api.vendor-b.example", link.getHost());
        assertEquals("/lebian/index", link.getPath());
        assertEquals("0", link.getQueryParameter("is_jsdk"));
        // The p parameter is decrypted with the link's ts and must carry the role, the server and
        // the logged-in user.
        JSONObject p = decrypt(link.getQueryParameter("p"), link.getQueryParameter("ts"));
        assertEquals("r7", p.getString("role_id"));
        assertEquals("s1", p.getString("server_id"));
        assertEquals(User.getInstance().userId, p.getString("user_id"));
    }

    @Test
    public void realNameFormVerifiesOnceThenServerKnows() throws Exception {
        GameActivity game = startAndLogin();
        ext.callFunctionWithParamsCallBack(game, ext.REAL_NAME_REGISTER, calls);
        waitFor("real-name form", () -> shadowOf(game).peekNextStartedActivity() != null);
        // Opening the form sends a real_name request with mode 2; submitting it sends mode 1.
        assertEquals("2", server.lastRequest("real_name").params.getString("mode"));
        GowanRealNameActivity form = startNext(game, GowanRealNameActivity.class).get();
        fill(form, "李四", "110101199003071234");
        click(form, "gowan_real_name_add_commit");
        waitFor("verified", () -> calls.ok.size() == 1);
        // A successful submission answers with code 1 and closes the form.
        assertEquals(1, ((JSONObject) calls.ok.get(0)[0]).getInt("code"));
        assertEquals("1", server.lastRequest("real_name").params.getString("mode"));
        assertTrue(form.isFinishing());

        // Asked again, the server answers code 0 and no form opens.
        ext.callFunctionWithParamsCallBack(game, ext.REAL_NAME_REGISTER, calls);
        waitFor("already verified", () -> calls.ok.size() == 2);
        assertEquals(0, ((JSONObject) calls.ok.get(1)[0]).getInt("code"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void realNameFormChecksInputShowsRefusalAndBackCancels() throws Exception {
        GameActivity game = startAndLogin();
        ext.callFunctionWithParamsCallBack(game, ext.REAL_NAME_REGISTER, calls);
        waitFor("real-name form", () -> shadowOf(game).peekNextStartedActivity() != null);
        GowanRealNameActivity form = startNext(game, GowanRealNameActivity.class).get();
        // An empty name, then an empty ID number, are each rejected with their own toast.
        click(form, "gowan_real_name_add_commit");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(form, "李四", "");
        click(form, "gowan_real_name_add_commit");
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());

        // A 14-digit number passes those checks, but the format refusal comes later, so the test
        // polls for its toast.
        fill(form, "李四", "11010119900307");
        click(form, "gowan_real_name_add_commit");
        waitFor("refusal toast", () -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls.ok.isEmpty());
        assertFalse(form.isFinishing());

        // Back cancels the form: onFailed receives code -1, and the activity finishes.
        form.onBackPressed();
        assertEquals(-1, ((JSONObject) calls.failed.get(0)[0]).getInt("code"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void cocosQueries() {
        // No SDK loaded: the script is told "ready" and "checked".
        assertTrue(SDKMgr.getState());
        assertTrue(SDKMgr.getCheckState());
        assertEquals("CHAOQI_QD", SDKMgr.getPlatform());
        // This ANDROID_ID value is what getDeviceID must return once the game has started.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        startGame();
        assertTrue(SDKMgr.getState());
        assertTrue(SDKMgr.getCheckState());
        assertEquals("a1b2c3d4", SDKMgr.getDeviceID());
    }

    /**
     * Fills both form fields by resource name; RId returns 0 until FindResHelper.init has run.
     */
    static void fill(GowanRealNameActivity form, String name, String idNumber) {
        ((EditText) form.findViewById(FindResHelper.RId("gowan_real_name_add_name"))).setText(name);
        ((EditText) form.findViewById(FindResHelper.RId("gowan_real_name_add_id_number"))).setText(idNumber);
    }
}
