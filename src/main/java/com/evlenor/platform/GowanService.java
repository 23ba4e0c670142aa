/*
 * Builds the login session from the remembered user, stores the parsed init result before
 * reporting success to the caller's callback, and can show an init notice. autoLoadUser prefers
 * the first user in the stored user list and falls back to the user kept in shared preferences,
 * writing the list entry back so both stores name the same user. The session is registered with
 * SessionManager first and filled in afterwards, and LoginActivity reads it through SessionManager
 * right after the call.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.platform.api.InitCallBack;
import com.evlenor.platform.entry.InitNotice;
import com.evlenor.platform.entry.InitResult;
import com.evlenor.platform.entry.Session;
import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.manager.InitManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.TipsDialog;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.platform.util.UserSharedPreUtil;
import com.evlenor.utils.httpdns.ResultInfo;

import java.util.ArrayList;

public class GowanService {
    public static Session mSession;
    public static boolean isLogin = false;

    //获取当前自动登录的用户
    public static void autoLoadUser(Context mContext) {

        // The preferences user is read first; it is kept only when the stored list is missing or
        // empty.
        UserInfoInCache userCache = UserSharedPreUtil.getUserInfo(mContext);

        Log.e("TAP_LOGIN", "=== autoLoadUser: SharedPre name=" + (userCache != null ? userCache.getUserName() : "null") + " ===");
        Session session = new Session();

        // Registered before its fields are set; callers read userName and stoken through
        // SessionManager right after this method returns.
        SessionManager.getInstance().setSession(session);

        ArrayList<UserInfoInCache> userList = UserFileUtil.getInstance(mContext).getUsers();
        if (userList != null && userList.size() > 0) {
            userCache = userList.get(0);
            Log.e("TAP_LOGIN", "=== autoLoadUser: 取列表第一项 name=" + userCache.getUserName() + " ===");
            // 同步: 以列表第一项为准, 更新 SharedPre
            UserSharedPreUtil.setUserInfo(mContext, userCache);
            // autoLogin is 1 for any list entry or for a preferences user with a name, and 0
            // otherwise.
            session.autoLogin = 1;
        } else if (!TextUtils.isEmpty(userCache.getUserName())) {
            Log.e("TAP_LOGIN", "=== autoLoadUser: 列表空，回退SharedPre name=" + userCache.getUserName() + " ===");
            session.autoLogin = 1;
        } else {
            session.autoLogin = 0;
        }

        // Fields are copied even when autoLogin is 0, so a preferences record without a name still
        // supplies its other values.
        session.userName = userCache.getUserName();
        session.password = userCache.getUserPassword();
        session.phone = userCache.getPhone();
        session.stoken = userCache.getStoken();
        // sessionId stays unset for an empty id; a non-empty id must be a decimal long, e.g.
        // "1024" gives 1024, or parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(userCache.getUserId())) {
            session.sessionId = Long.parseLong(userCache.getUserId());
        }
        session.timestamp = userCache.getLoginTimeStr();
    }



    /**
     * Runs on the caller's thread; an exception from parsing or from autoLoadUser propagates and
     * the callback is never called, otherwise the callback always gets code 0.
     */
    protected static void getInitData(final boolean first, final Activity context, final String fromId, String gameId, ResultInfo result, final InitCallBack initCallBack) {
        // Success is reported after the init result is stored and the user loaded, so code that
        // runs inside the callback sees them.
        InitManager.getInstance().setInitResult(InitResult.parseJson(result));
        autoLoadUser(context);
        initCallBack.callback(0, "初始化成功");
    }


    /**
     * Uses the portrait image in portrait and the landscape image in any other orientation; a
     * non-empty image shows the ad dialog and stops there, otherwise a text dialog without a
     * cancel button is shown.
     */
    private static void showInitNotice(final Activity context, final InitNotice initNotice) {
        if (initNotice == null) return;

        String imageUrl = "";
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            imageUrl = initNotice.getImage();
        } else {
            imageUrl = initNotice.getLandImage();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            DialogHelper.showNoticeAdDialog(context, imageUrl, initNotice.getUrl(), initNotice.getTitle());
            return;
        }
        // A link turns the only button into a details action; without one, confirming starts
        // nothing.
        final boolean hasUrlJump = !TextUtils.isEmpty(initNotice.getUrl());
        String actionText = "";
        if (hasUrlJump) {
            actionText = "查看详情";
        } else {
            actionText = "好的, 我知道了";
        }
        TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoCancel(context, initNotice.getTitle(), initNotice.getContent(), actionText);
        tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                if (hasUrlJump) {
                    // Url type "1" opens the link with ACTION_VIEW in whatever app handles it; any
                    // other type, null included, loads it in WebviewPageActivity.
                    if ("1".equals(initNotice.getUrlType())) {
                        Uri uri = Uri.parse(initNotice.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebviewPageActivity.class);
                        intent.putExtra("webview_url", initNotice.getUrl());
                        intent.putExtra("flag", 1);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }


}
