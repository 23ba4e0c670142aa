/*
 * Builds the customer-service page by creating a CustomerServiceView and placing only its progress
 * web view into this account view, stretched to fill it.
 */
package com.evlenor.platform.ui.accountview;

import android.content.Context;
import android.view.ViewGroup;

import com.evlenor.platform.ui.BaseAccountView;
import com.evlenor.platform.ui.CustomerServiceView;

/**
 * 客服中心页：显示联系客服页（CustomerServiceView，带 KKKSDK 接口的 WebView）。
 */
public class CustomerView extends BaseAccountView {

    public CustomerView(Context context) {
        super(context);
        // The CustomerServiceView itself is neither kept nor added; only the web view it exposes
        // is attached, sized MATCH_PARENT both ways.
        addView(new CustomerServiceView(context).getProgressWebView(),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
