/*
 * Hosts one ProgressWebView for a payment page. onCreate validates the url extra, fixes the
 * orientation, configures the view and loads the page, and onBackPressed and onDestroy then work
 * on the same webView field. The WebViewClient keeps http and https navigation inside the view,
 * blocks javascript, file, content and data URLs, and hands every other scheme to the system as an
 * ACTION_VIEW intent.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlenor.platform.ui.ProgressWebView;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.ui.ToastUtil;

/**
 * H5 充值页：在 WebView 中打开 extra "url"（ApiClient.h5orderCreateUrl 生成的支付地址）。
 * extra "Lanscape" 决定横竖屏，"amount" 为金额（元）。返回键先回退网页，无可回退时关闭。
 */
public class GowanH5PActivity extends Activity {

    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // An empty or missing url ends the page before any view is built, so webView stays null
        // and the null checks in onBackPressed and onDestroy cover this path.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.getToastUtil().showToast("支付地址为空");
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("Lanscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // requestWindowFeature has to run before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LoggerUtil.d("charge amount: " + getIntent().getStringExtra("amount"));

        webView = new ProgressWebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setSaveFormData(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the http or https page itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                if (url.startsWith("javascript:") || url.startsWith("file:")
                        || url.startsWith("content:") || url.startsWith("data:")) {
                    return true;
                }
                // 支付宝、微信等支付应用的跳转
                try {
                    // If no installed app handles the scheme, startActivity throws and the toast
                    // is shown instead, while the page stays where it was.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtil.getToastUtil().showToast("未安装相应的支付应用");
                }
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Cleared after destroy so a later onBackPressed skips the released view.
            webView = null;
        }
        super.onDestroy();
    }
}
