/*
 * Both constructors end in the same parent call, so an instance built with an AttributeSet behaves
 * exactly like one built from a Context alone.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 平台界面使用的带进度条 WebView，即公共层的 com.evlenor.common.service.secret.view.ProgressWebView
 * （进度条、setProgressBarVisible、setTitle 都在那里）。此类只让 platform.ui 包内不带 import 的调用方
 * 能按本包名使用它，并补上 CustomerServiceView 使用的 (Context, AttributeSet) 构造。
 */
public class ProgressWebView extends com.evlenor.common.service.secret.view.ProgressWebView {

    public ProgressWebView(Context context) {
        super(context);
    }

    /**
     * 公共类只有 (Context) 构造，attrs 不会传下去；现有调用方只传 null。
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context);
    }
}
