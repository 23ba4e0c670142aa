package com.evlenor.platform.ui.accountview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.BaseAccountView;
import com.evlenor.platform.ui.CustomerServiceView;

/**
 * 客服中心页：有客服地址（session.gmUrl）时打开该页面，否则显示联系客服页（CustomerServiceView）。
 */
public class CustomerView extends BaseAccountView {

    public CustomerView(Context context) {
        super(context);
        View page;
        String gmUrl = SessionManager.getInstance().getSession() != null
                ? SessionManager.getInstance().getSession().gmUrl : null;
        if (!TextUtils.isEmpty(gmUrl) && context instanceof Activity) {
            page = initWebView(gmUrl, (Activity) context);
        } else {
            page = new CustomerServiceView(context).getprogressWebView();
        }
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
