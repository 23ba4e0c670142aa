/*
 * Shows the web page named by the webview_url intent extra in a ProgressWebView, with a title bar,
 * a back button and a close icon. onCreate checks the address and builds the window, then
 * initProgressWebView sets up the WebView, its clients and the KKKSDK script bridge, and starts
 * the load. The two file chooser paths store their WebView callback in a field, and
 * onActivityResult answers it by request code. The bridge's getUserInfo compares pageUrl, which
 * onPageStarted keeps current, against the launch url before it returns session data. onDestroy
 * takes the WebView apart and clears the field that the other callbacks null-check.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.ProgressWebView;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.ui.FindResHelper;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewPageActivity extends Activity {
    /**
     * Launch address from the intent, fixed after onCreate; getUserInfo uses it as the reference
     * site, while pageUrl follows each navigation.
     */
    private String url;
    /** The page now shown; volatile as the script bridge reads it on a WebView background thread. */
    private volatile String pageUrl;
    private ProgressWebView progressWebView;

    /**
     * 标题栏
     */
    private TextView titleView;
    protected ValueCallback<Uri> uploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // With a missing or empty extra the activity toasts and finishes before any view exists,
        // so onDestroy runs with progressWebView still null, and its null check covers that.
        url = getIntent().getStringExtra("webview_url");
        if (TextUtils.isEmpty(url)) {
            ToastUtil.getToastUtil().showToast("url为空");
            finish();
            return;
        }

        try {
            // Sets the hardware acceleration flag before any content is attached; a failure is
            // only printed so the page still opens.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before setContentView, since the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "layout", "gowan_webview_page"));

        // Back walks the WebView history through doFinish, while the close icon below finishes the
        // activity at once whatever the history holds.
        Button back = findViewById(FindResHelper
                .RId("gowan_webview_back"));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        titleView = findViewById(ResUtils.getResId(this, "id", "gowan_webview_title"));

        ImageView ivclose = findViewById(ResUtils.getResId(this, "id", "gowan_close"));

        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initProgressWebView(this);
    }


    private void initProgressWebView(final Context context) {
        // Built in code and added to the layout's container rather than inflated, so every setting
        // below is applied here.
        progressWebView = new ProgressWebView(this);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Registered before the first load so the first page can already call the bridge under the
        // name KKKSDK.
        progressWebView.addJavascriptInterface(new JavaScriptImp(), "KKKSDK");
        FrameLayout container = findViewById(ResUtils.getResId(this,
                "id",
                "gowan_webview_container"));
        container.addView(progressWebView);

        WebSettings webSetting = progressWebView.getSettings();
        // Blocks file and content access, stored form data and passwords, and mixed content, but
        // keeps JavaScript and DOM storage on for the hosted page.
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowContentAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true); //设置HTML5的Geolocation Api是否启用定位功能
        // Database and geolocation stores go under app-private directories made by getDir.
        webSetting.setDatabasePath(WebviewPageActivity.this.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(WebviewPageActivity.this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(true);
        }

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // Seeds pageUrl with the launch address so a bridge call that comes before the first
        // onPageStarted still compares two known values.
        pageUrl = url;
        // When offline, inline text is shown instead of the address, and nothing retries the load
        // later.
        if (ApiClient.isNetworkConnected(this)) {
            progressWebView.loadUrl(url);
        } else {
            progressWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);
        }
        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page before its scripts run, so getUserInfo judges the page that is
                // actually loading.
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
                // Returning true cancels navigation, so links with these schemes are dropped
                // without a load.
                if (url != null && (url.startsWith("javascript:") || url.startsWith("file:") || url.startsWith("content:") || url.startsWith("data:"))) {
                    return true;
                }
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                LoggerUtil.d("hitTestResult = " + hitTestResult);
                LoggerUtil.d("url = " + url);
                // tel links go to the system dialer; with no handler installed the error is only
                // printed, and the navigation is still cancelled.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // With no back history or no hit test result, the WebView loads the link
                        // itself (false); the first link after launch takes this path.
                        if (!view.canGoBack() || hitTestResult == null) {
                            LoggerUtil.d("!view.canGoBack()");
                            return false;
                        } else {
                            if (hitTestResult != null) {
                                //type==0表示未知，当原地址获取失败时是未知情况，资料不完整，建议用户自己做处理。
                                if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                                    return false;
                                }

                            }
                            // A link whose hit target contains the fixed host marker is left to
                            // the WebView; any other http(s) link is loaded again through loadUrl
                            // and the original request is cancelled.
                            if (hitTestResult != null && hitTestResult.getExtra() != null && hitTestResult.getExtra().contains("gm.vendor.example")) {
                                return false;
                            } else {
                                view.loadUrl(url);
                                return true;

                            }

                        }

                    }
                }

                // Every scheme other than http, https and tel ends here and is swallowed.
                return true;
            }
        });

        progressWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

            }

            // Called by older WebViews only; it overrides no public method of WebChromeClient.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
                openFileChooserImpl(uploadFile);

            }

            // Returning true commits to answering uploadMsg later, which onActivityResult does
            // under request code 2.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams params) {
                openFileChooserImplForAndroid5(uploadMsg);

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LoggerUtil.d("webview title:" + view.getTitle());

                // When offline the title shows the network error text; otherwise titles longer
                // than 10 characters are cut, e.g. a 14-character title becomes its first 10
                // characters plus "...", 13 in all.
                if (!ApiClient.isNetworkConnected(view.getContext())) {
                    titleView.setText("网络异常");
                } else {
                    if (null != titleView && !TextUtils.isEmpty(view.getTitle())) {
                        String viewtitle = view.getTitle();
                        if (viewtitle.length() > 10) {
                            viewtitle = viewtitle.substring(0, 10);
                            viewtitle = viewtitle + "...";
                        }
                        titleView.setText(viewtitle);
                    }

                }

            }
        });
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        LoggerUtil.d("open FileChooser");
        // Keeps the callback until onActivityResult answers it under FILECHOOSER_RESULTCODE.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        LoggerUtil.d("open FileChooser For Android5");
        // The array form used by onShowFileChooser, answered under
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    public ValueCallback<Uri> mUploadMessage;
    public final static int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LoggerUtil.d("webview onActivityResult");
        // After onDestroy has cleared the WebView, late chooser results are ignored.
        if (progressWebView == null) {
            return;
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            LoggerUtil.d("onActivityResult FILECHOOSER_RESULTCODE");
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent gives null, which is passed on as is to the
            // single-Uri callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            LoggerUtil.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");
            if (null == mUploadMessageForAndroid5) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // The array callback always gets an array, empty when nothing was picked; clearing the
            // field afterwards lets a new chooser request be stored.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    /**
     * Back steps through page history first and closes only when no earlier page is left.
     */
    private void doFinish() {
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops loading and detaches the client and bridge before destroy, so no page callback or
        // script call reaches the closing activity.
        if (progressWebView != null) {
            progressWebView.stopLoading();
            progressWebView.setWebViewClient(null);
            progressWebView.removeJavascriptInterface("KKKSDK");
            progressWebView.removeAllViews();
            progressWebView.clearHistory();
            progressWebView.destroy();
            progressWebView = null;
        }

    }

    @Override
    protected void onResume() {
        // Pauses and resumes the WebView together with the activity.
        progressWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        progressWebView.onPause();
        super.onPause();
    }

    public class JavaScriptImp {
        @JavascriptInterface
        public void jsCallback(String json) {

        }

        public void copy() {

        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string unless Utils.isSameSite accepts the shown page against the
            // launch address, or when there is no role data; otherwise it returns the role data as
            // JSON, plus userId from the session's sessionId and userName when a session exists.
            String value = "";
            if (!Utils.isSameSite(pageUrl, url)) {
                return value;
            }
            try {
                if (SessionManager.getInstance().getRoleData() != null) {
                    JSONObject userInfo = new JSONObject(SessionManager.getInstance().getRoleData().toString());
                    if (SessionManager.getInstance().getSession() != null) {
                        userInfo.put("userId", SessionManager.getInstance().getSession().sessionId);
                        userInfo.put("userName", SessionManager.getInstance().getSession().userName);
                    }
                    value = userInfo.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Logs only the length so session values stay out of the log.
            LoggerUtil.d("android to js value length :" + value.length());
            return value;
        }
    }
}
