/*
 * Inflates the expanded floating-ball menu once, at construction, and fills in the account name
 * and UID from whatever session the SessionManager holds at that moment. The public contentView is
 * then handed to the caller, which wires up the clicks. Nothing here refreshes the labels
 * afterwards, so a new FloatView is needed once the session changes.
 */
package com.evlenor.platform.ui.floatview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlenor.platform.entry.Session;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.utils.ui.ResUtils;

/**
 * 悬浮球展开后的菜单（布局 gowan_float_view）：当前账号与 UID，以及个人中心、切换账号、客服入口。
 * 点击事件由 FlyingBallView 设置。
 */
public class FloatView {

    public View contentView;

    public FloatView(Activity context) {
        contentView = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "layout", "gowan_float_view"), null);
        TextView userName = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_float_usernametv"));
        TextView userId = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_float_userid"));
        Session session = SessionManager.getInstance().getSession();
        // With no session, both TextViews keep the text from the layout. With a session, for
        // example sessionId 10086 is shown as "UID：10086".
        if (session != null) {
            userName.setText(session.userName);
            userId.setText("UID：" + session.sessionId);
        }
    }
}
