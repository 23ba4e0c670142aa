/*
 * Shows a web page from the intent's "url" extra in an activity, which closes when the user taps
 * the close image or when the page's script calls PayConfirm. onCreate looks up the layout and
 * view ids by name at runtime, configures the WebView, attaches a script bridge named "webView"
 * and loads the page with a custom User-Agent header. onDestroy tears the WebView down.
 */
package com.evlenor.common.service.pay.cutpay.impl;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evlenor.utils.futils.FLoggerUtil;

import java.util.HashMap;
import java.util.Map;

public class GowanActivity extends Activity {

    private String TAG = "gowan_common";

    WebView webview;
    String url;
    ImageView button_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are found by name in the host package; getIdentifier returns 0 when a name is
        // missing, so the layout and ids must exist there.
        setContentView(getResources().getIdentifier("gowan_commonsdk_cut", "layout", getPackageName()));
        url = getIntent().getStringExtra("url");
        activity = this;

        webview = (WebView) findViewById(getResources().getIdentifier("gowan_webview", "id", getPackageName()));
        button_close = (ImageView) findViewById(getResources().getIdentifier("gowan_img_btn_close", "id", getPackageName()));

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Result code 1 marks a close by the button; PayConfirm finishes without setting a
                // result.
                setResult(1);
                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书错误时一律中止加载
                sslErrorHandler.cancel();
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }

        });

        WebSettings webSettings = webview.getSettings();

        // In compatibility mode the platform decides which insecure subresources an HTTPS page may
        // still load.
        webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);

        // File and content URI access are turned off, while JavaScript and DOM storage stay on for
        // the page.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultTextEncodingName("utf-8");
        // setSafeBrowsingEnabled exists only from API 26, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }

        GowanJS h5PayJS = new GowanJS(this);

        // Page scripts reach PayConfirm as window.webView.PayConfirm(); only @JavascriptInterface
        // methods are exposed.
        webview.addJavascriptInterface(h5PayJS, "webView");

        // wxExtraHeaders is filled at field init, before onCreate runs, and these headers go with
        // this load request.
        wxExtraHeaders.put("User-Agent", "Android");
        webview.loadUrl(url, wxExtraHeaders);
    }

    public class GowanJS {
        private Activity mContext;

        public GowanJS(Activity cxt) {
            mContext = cxt;
        }

        @JavascriptInterface
        public void PayConfirm() {
            FLoggerUtil.d("PayConfirm");

            // Bridge methods run on a WebView background thread; finish() closes the activity
            // without a result code.
            mContext.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and detaches the client and the bridge before destroy(); clearing the
        // field makes any later pass skip this block.
        if (webview != null) {
            webview.stopLoading();
            webview.setWebViewClient(null);
            webview.removeJavascriptInterface("webView");
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    private Activity activity;
    Map<String, String> wxExtraHeaders = new HashMap<String, String>();
}
