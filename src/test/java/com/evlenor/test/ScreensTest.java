/*
 * Opens the SDK's standalone screens with Robolectric and checks what each does when its buttons
 * are pressed: the pay check, the web payment page, the notice dialogs and the web page opened
 * from a notice. open builds an activity from a bare intent for screens not reached through the
 * game. find walks a view tree for a view matching a condition when there is no resource id to
 * click. Where a screen depends on earlier state, such as a saved order or an init notice, the
 * test first creates it through startGame, SDKMgr calls or the server's settings.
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
import android.widget.TextView;

import com.cocos.sdk.SDKMgr;
import com.evlenor.common.service.gm.impl.GmPageActivity;
import com.evlenor.common.service.pay.cutpay.impl.GowanActivity;
import com.evlenor.common.service.pay.view.CheckPayActivity;
import com.evlenor.common.view.NoticeAdDialog;
import com.evlenor.common.view.NoticeDialog;
import com.evlenor.example.GameActivity;
import com.evlenor.utils.ui.FindResHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.uc.gamesdk.UCGameSdk;

import java.util.function.Predicate;

public class ScreensTest extends SdkTestSupport {

    /**
     * Points the intent at the screen class and runs create, start and resume through setup so the
     * views exist; extras already on the intent pass through.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Depth-first, parent before children, first match in child order; returns null when nothing
     * in the tree matches.
     */
    static View find(View view, Predicate<View> what) {
        if (what.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void checkPayQueriesTheSavedOrder() throws Exception {
        startGame();
        SDKMgr.login();
        waitFor("login", () -> scripts().stream().anyMatch(s -> s.startsWith("sdkmgr.loginSuccess(")));
        SDKMgr.pay(6, "g-77", "cp1001;r1;10;张三;s1;一区;60钻石;x;2;http://cb.example/notify");
        waitFor("9game pay", () -> UCGameSdk.getLastPayParams() != null);
        // The order id the server made is kept to compare with the later status query.
        String orderId = server.lastRequest("pay/make_order").reply.getString("order_id");

        // CheckPayActivity gets no extras; it queries the order saved by the pay above.
        CheckPayActivity check = open(CheckPayActivity.class, new Intent());
        // The order is unpaid, so the action button's status query ends in payFail and closes the
        // screen.
        click(check, "qxyx_dialog_action");
        waitForScript("sdkmgr.payFail()");
        assertEquals(orderId, server.lastRequest("pay/pay_status").params.getString("order_id"));
        assertTrue(check.isFinishing());

        // Once the order is marked paid, even the cancel button leads to paySuccess, so the status
        // is queried on either button.
        server.markPaid(orderId);
        CheckPayActivity again = open(CheckPayActivity.class, new Intent());
        click(again, "qxyx_dialog_cancel");
        waitForScript("sdkmgr.paySuccess()");
        assertTrue(again.isFinishing());
    }

    @Test
    public void cutPayClosesWithResultOrOnPayConfirm() throws Exception {
        // The url extra is the page GowanActivity loads into its WebView.
        Intent intent = new Intent().putExtra("url", server.baseUrl() + "/wap/pay");
        GowanActivity cut = open(GowanActivity.class, intent);
        click(cut, "gowan_img_btn_close");
        // The close button sets result code 1 and finishes the screen.
        assertEquals(1, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());

        GowanActivity paying = open(GowanActivity.class, intent);
        WebView page = paying.findViewById(FindResHelper.RId("gowan_webview"));
        assertEquals(server.baseUrl() + "/wap/pay", shadowOf(page).getLastLoadedUrl());
        // The page reaches Java through the object registered under the name webView; calling
        // PayConfirm by reflection mirrors the page's own call.
        Object bridge = shadowOf(page).getJavascriptInterface("webView");
        bridge.getClass().getMethod("PayConfirm").invoke(bridge); // window.webView.PayConfirm()
        assertTrue(paying.isFinishing());
    }

    @Test
    public void noticesKeepTheirOwnViewsAndCloseWhileTheGameFinishes() {
        // setInitNotice makes init reply with a text notice, which shows as a NoticeDialog once
        // the game starts.
        server.setInitNotice("维护公告", "今晚维护", false);
        GameActivity game = startGame().get();
        waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        NoticeDialog first = (NoticeDialog) ShadowDialog.getLatestDialog();
        Dialog second = NoticeDialog.newNoticeDialog(game, null, "停服公告", "服务器维护中", "center", null, null);
        // Retitling the first dialog must leave the second untouched: each title is found only in
        // its own dialog's view tree.
        first.setTitle("活动公告");
        assertNotNull(find(first.getWindow().getDecorView(), v -> v instanceof TextView && "活动公告".contentEquals(((TextView) v).getText())));
        assertNotNull(find(second.getWindow().getDecorView(), v -> v instanceof TextView && "停服公告".contentEquals(((TextView) v).getText())));

        // The game is finished before the dismiss, so the dismissal happens while the activity is
        // finishing.
        game.finish();
        first.dismiss();   // as a finishing activity's onDestroy would
        assertFalse(first.isShowing());
    }

    @Test
    public void imageNoticeLinkNoAppOpensLeavesTheGameRunning() throws Exception {
        server.setInitNotice("活动", "", false);
        // image, image_land and url turn the init notice into a NoticeAdDialog whose image links
        // to a custom scheme.
        server.init.getJSONObject("init_notice").put("image", server.baseUrl() + "/notice.png")
                .put("image_land", server.baseUrl() + "/notice_land.png").put("url", "gamehub://event/7").put("url_type", "1");
        GameActivity game = startGame().get();
        waitFor("image notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeAdDialog);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no installed app takes gamehub://
        Dialog notice = ShadowDialog.getLatestDialog();
        // Clicking the image tries the link; with nothing to handle it, the dialog still closes
        // and the game keeps running.
        notice.findViewById(FindResHelper.RId("gowan_commonsdk_notice_ad_img")).performClick();
        assertFalse(notice.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void noticeLinkOpensGmPage() throws Exception {
        String link = server.baseUrl() + "/agreement/details?doc_type=xieyi";
        server.setInitNotice("维护公告", "今晚维护", false);
        server.init.getJSONObject("init_notice").put("url", link);
        GameActivity game = startGame().get();
        // Read right after startGame, with no wait, and expected to be showing.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The details button is found by its text; it starts GmPageActivity with the link in
        // gm_url, and the page loads that link into its WebView.
        find(notice.getWindow().getDecorView(), v -> v instanceof TextView && "查看详情".contentEquals(((TextView) v).getText()))
                .performClick();
        GmPageActivity page = startNext(game, GmPageActivity.class).get();
        assertEquals(link, page.getIntent().getStringExtra("gm_url"));
        WebView web = (WebView) find(page.getWindow().getDecorView(), v -> v instanceof WebView);
        assertNotNull(web);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
