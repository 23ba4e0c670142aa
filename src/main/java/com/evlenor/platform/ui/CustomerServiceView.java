/*
 * Builds a customer-service WebView page. getProgressWebView creates and configures a
 * ProgressWebView, registers the KKKSDK JavaScript bridge, and loads a path under the API base
 * URL, or an inline error text when offline. The WebViewClient records each page URL as it starts.
 * The bridge's getUserInfo checks that URL against apiUrl, so only pages on the API's site receive
 * role and session data. Links are filtered: http and https load in the view, tel opens an
 * external activity, and every other scheme is blocked.
 */
package com.evlenor.platform.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.futils.LoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceView extends BaseAccountView {

    public ImageView backImgView;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout.LayoutParams lp;
    public ProgressWebView progressWebView;

    private String url ;
    private boolean isLandscape;//是否横屏
    private String apiUrl;
    private volatile String pageUrl;

    public CustomerServiceView(Context context) {
        super(context);
        // Reads the session at construction, so getSession() must not be null when this view is
        // created.
        url = SessionManager.getInstance().getSession().gmUrl;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public void setWidth(int widthPixels) {
        this.screenWidth = widthPixels;
    }


    public void setHeight(int heightPixels) {
        this.screenHeight = heightPixels;
    }

    /**
     * Each call builds a fresh web view and replaces both progressWebView and apiUrl.
     */
    public View getProgressWebView(){
        return initProgressWebView(getContext());
    }

    private View initProgressWebView(Context context) {
        ProgressWebView webView = new ProgressWebView(context,null);
        progressWebView = webView;
        // The background drawable is looked up by resource name rather than through R.
        webView.setBackground(getResources().getDrawable(getResources().getIdentifier("gowan_account_border", "drawable", context.getPackageName())));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setAlpha(0.95f);

        webView.setProgressBarVisible(false);

        //去掉右边滚动条
        webView.setVerticalScrollBarEnabled(false);
        //只有这个标志后，其他h5页面才能调用此接口，进行交互
        webView.addJavascriptInterface(new JavaScriptImp(), "KKKSDK");
        webView.requestFocus();
        WebSettings webSetting = webView.getSettings();

        // File and content URLs cannot be read by pages in this view.
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowContentAccess(false);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true); // 支持缩放
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);

        webSetting.setBuiltInZoomControls(false); // 不显示缩放工具

        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        //js
        webSetting.setJavaScriptEnabled(true);

        webSetting.setGeolocationEnabled(true);
        // WebView databases and geolocation data go into app-private directories.
        webSetting.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//https

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(true);
        }

        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();

        // apiUrl is set here, and isApiPage compares each page URL against it.
        apiUrl = ApiClient.getInstance(accountActivity).getApiUrl();
        // When offline, a plain text message is shown in place of the page, with no retry.
        if (ApiClient.isNetworkConnected(getContext())){
        webView.loadUrl(apiUrl + "/extra/kf_qq");
        }else {
            webView.loadData("网络异常,请检查重试","text/html; charset=UTF-8", null);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // pageUrl is volatile because JavascriptInterface methods are called on a
                // different thread than WebViewClient callbacks.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
                LoggerUtil.d("onPageStarted");
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading script, file, content and data
                // URLs.
                if (url != null && (url.startsWith("javascript:") || url.startsWith("file:") ||
                        url.startsWith("content:") || url.startsWith("data:"))) {
                    return true;
                }

                // The hit test result is only logged.
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                LoggerUtil.d("hitTestResult = " + hitTestResult);
                // 使用指定的浏览器打开拨打电话这个intent
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // http and https links fall through to the default handling, so they load
                    // inside this view.
                    return super.shouldOverrideUrlLoading(view, url);
                }
               // Every other scheme is dropped.
               return true;
            }

        });
        return webView;
    }

    private boolean isApiPage(String current) {
        return Utils.isSameSite(current, apiUrl);
    }

    public class JavaScriptImp {
        /**
         * Lacks the JavascriptInterface annotation, so pages cannot call it on API 17 and later.
         */
        public void copy(){

        }

        /**
         * Returns "" when the current page is not on the API's site or no role data exists.
         * Otherwise it returns the role data JSON with userId (the session id) and userName added.
         * A JSON parse failure is printed and also yields "".
         */
        @JavascriptInterface
        public String getUserInfo() {
            // 用户信息，用来与h5交互
            String value = "";
            if (!isApiPage(pageUrl)) {
                return value;
            }
            if (SessionManager.getInstance().getRoleData() != null) {
                try {
                    JSONObject userInfo = new JSONObject(SessionManager.getInstance().getRoleData().toString());
                    if (SessionManager.getInstance().getSession() != null){
                        userInfo.put("userId", SessionManager.getInstance().getSession().sessionId);
                        userInfo.put("userName", SessionManager.getInstance().getSession().userName);
                    }
                    value = userInfo.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only the length is logged, not the user data itself.
            LoggerUtil.d("android to js value length :" + value.length());
            return value;
        }
    }



}
