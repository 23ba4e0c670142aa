/*
 * Shows the SDK privacy page in a web view inside a dialog layout, either for the user to accept
 * or decline or only to read. When started with Constants.REQUEST_CODE_SECRET or from the
 * launcher, accepting stores consent and broadcasts it, and in launcher mode also initialises ads
 * and starts the configured game activity. Declining sets isCloseAPP, so onDestroy ends the
 * process on platform apps. The web view runs with restricted settings and refuses several local
 * URL schemes. On a load or HTTP error it schedules one reload 180 seconds later, and isReloadDone
 * stops a second reload from being queued meanwhile.
 */
package com.evlenor.common.service.secret;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlenor.common.api.config.Constants;
import com.evlenor.common.model.ConfigManager;
import com.evlenor.common.model.QxClientInfo;
import com.evlenor.common.service.SDKManager;
import com.evlenor.common.service.secret.view.ProgressWebView;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.device.NetWorkUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.ui.FindResHelper;
import com.evlenor.utils.ui.ResUtils;

/**
 * 隐私协议显示
 */
public class SecretActivity extends Activity {

    private ProgressWebView progressWebView;
    private String url;
    /**
     * Read from the launch intent with a default of 0; any value other than
     * Constants.REQUEST_CODE_SECRET selects read-only mode unless the activity was started from
     * the launcher.
     */
    int requestCode;

    TextView titleView;
    /**
     * Set only by the decline button; onDestroy checks it to decide whether to end the process.
     */
    boolean isCloseAPP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FindResHelper.RLayout("qxyx_dialog_secret"));

        url = Constants.getSdkPrivacyUrl();
        requestCode = getIntent().getIntExtra("requestCode", 0);
        LoggerUtil.d("requestCode" + requestCode);

        titleView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_title"));
        TextView actionTV = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_action"));
        TextView cancelTV = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_cancel"));
        TextView readTv = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_read"));

        // 检测是否是从桌面图标启动
        Intent intent = getIntent();
        // True only for a MAIN intent that carries the LAUNCHER category, meaning this activity is
        // the app's entry point.
        final boolean isLauncherMode = intent != null &&
                Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER);

        if (isLauncherMode) {
            LoggerUtil.d("SecretActivity 作为桌面入口启动");
        }

        if (requestCode == Constants.REQUEST_CODE_SECRET || isLauncherMode) {
            actionTV.setVisibility(View.VISIBLE);
            cancelTV.setVisibility(View.VISIBLE);
            readTv.setVisibility(View.GONE);
            actionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Consent is stored and broadcast in both modes; the action string is built
                    // from the package name, so a receiver must register that same per-package
                    // action.
                    QxClientInfo.setAgreeSecret(SecretActivity.this, true);
                    // 发送同意隐私协议广播
                    sendBroadcast(new Intent("secretAgreeCallBack" + getPackageName()));
                    // 从桌面启动时，初始化广告并进入游戏
                    if (isLauncherMode) {
                        SDKManager.getInstance().initAdAfterPrivacyAgreed();
                        // 启动游戏主界面
                        goGameMainActivity(SecretActivity.this);
                    }
                    // In launcher mode this runs after the game activity has been started, so the
                    // game comes up and this screen leaves the stack.
                    finish();
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining only sets the flag; the process is ended in onDestroy, and only
                    // when ConfigManager reports a platform app.
                    isCloseAPP = true;
                    finish();
                }
            });

        } else {

            // Read-only mode shows a single button that just closes the screen and records no
            // choice.
            actionTV.setVisibility(View.GONE);
            cancelTV.setVisibility(View.GONE);
            readTv.setVisibility(View.VISIBLE);

            readTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        //显示正文
        initProgressWebView(this);
    }

    private void initProgressWebView(Context context) {
        // The web view is created in code and added to the qxyx_dialog_content frame, so the
        // layout must contain that container.
        progressWebView = new ProgressWebView(this);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The same interface name is removed in onDestroy before the view is destroyed.
        progressWebView.addJavascriptInterface(new JavaScriptImp(), "QXYXSDK");

        FrameLayout contentLayout = findViewById(ResUtils.getResId(this, "id", "qxyx_dialog_content"));
        contentLayout.addView(progressWebView);

        final WebSettings webSetting = progressWebView.getSettings();
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);// 禁止 https 页面加载 http 内容
        webSetting.setAllowFileAccess(false); // 禁止访问文件数据
        webSetting.setAllowContentAccess(false); // 禁止访问 content 数据
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setSaveFormData(false); // 不保存表单数据
        webSetting.setSavePassword(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        //不支持多窗口
        webSetting.setSupportMultipleWindows(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);      /*设置支持 js 可执行*/
        webSetting.setGeolocationEnabled(true);     /*设置可以访问地理位置*/
        // Database and geolocation storage go into private app directories that getDir creates if
        // they are missing.
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        // Replaces the whole default user agent string with the single word Android.
        webSetting.setUserAgentString("Android");
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(true); // 是否开启安全浏览功能
        }
        // 同步 Cookie
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // Runs on the main thread when a delayed message arrives, whatever its what value. It
        // reloads the page and clears isReloadDone so a later error can schedule another retry.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressWebView != null) {
                    progressWebView.reload();
                }
                isReloadDone = false;
            }
        };
        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The first error sets the flag and queues message 1000 to arrive 180000 ms later;
                // further errors are ignored until that reload clears the flag, so many failed
                // resources still produce one reload.
                if (!isReloadDone) {
                    isReloadDone = true;
                    handler.sendEmptyMessageDelayed(1000, 1000 * 180);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!isReloadDone) {
                    isReloadDone = true;
                    handler.sendEmptyMessageDelayed(1000, 1000 * 180);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消这次请求
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoggerUtil.d("onPageStarted: " + url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoggerUtil.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true cancels the navigation, so javascript:, file:, content: and data:
                // URLs are not followed when the page navigates to them.
                if (url != null && (url.startsWith("javascript:") || url.startsWith("file:") || url.startsWith("content:") || url.startsWith("data:"))) {
                    return true;
                }

                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                LoggerUtil.d("hitTestResult = " + hitTestResult);
                LoggerUtil.d("url = " + url);

                // tel: links open through an external app; if none can handle them the exception
                // is logged, and the final return true still cancels the navigation.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {

                    // Returning false lets the web view load the URL itself; this happens when it
                    // has no back history or no hit-test result.
                    if (!view.canGoBack() || hitTestResult == null) {
                        LoggerUtil.d("!view.canGoBack()");
                        return false;
                    }

                    if (hitTestResult != null) {
                        // Navigations with an unknown hit type, and links whose hit extra contains
                        // the fixed host string below, are also left to the web view.
                        if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            return false;
                        }

                        if (hitTestResult.getExtra() != null) {
                            if (hitTestResult.getExtra().contains("gm.sampleco.example")) {
                                return false;
                            }
                        }
                    }
                    // Other http and https links are loaded explicitly and the default handling is
                    // cancelled; schemes not matched above, such as mailto:, reach the return true
                    // and are dropped.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        progressWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                LoggerUtil.d("webview onProgressChanged:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                LoggerUtil.d("webview title:" + view.getTitle());

                // With no network the title shows the network-error text, whatever title the page
                // reports.
                if (!NetWorkUtil.isNetworkConnected(view.getContext())) {
                    titleView.setText("网络异常");
                    return;
                }

                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    String viewtitle = view.getTitle();
                    // Titles longer than 10 characters are cut to 10 and followed by three dots; a
                    // 14-character title shows its first 10 characters and then "...", and shorter
                    // titles show unchanged.
                    if (viewtitle.length() > 10) {
                        viewtitle = viewtitle.substring(0, 10);
                        viewtitle = viewtitle + "...";
                    }
                    titleView.setText(viewtitle);
                }
            }
        });
        // Connectivity is checked once, here; when offline, an inline HTML message is shown in
        // place of the privacy URL.
        if (NetWorkUtil.isNetworkConnected(this)) {
            Log.d("sampleco", "134:   " + url);
            progressWebView.loadUrl(url);
        } else {
            progressWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null);//没有网络
        }
    }


    /**
     * Back does nothing, so the screen can be left only through its own buttons, and in accept
     * mode the user must choose.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private void doFinish() {

        // Steps back through the web history while it can, and finishes only when there is no
        // earlier page.
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            finish();
        }
    }

    /**
     * Package-private accessor used by DelayedReloader; returns null after onDestroy.
     */
    ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    /**
     * 注入页面的 JS 接口对象，不提供可调用方法
     */
    public class JavaScriptImp {
    }

    /**
     * True while a delayed reload is waiting. The error callbacks and the Delayed runnables set
     * it, and it is cleared once the reload is issued.
     */
    boolean isReloadDone;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressWebView != null) {
            progressWebView.removeJavascriptInterface("QXYXSDK");
            progressWebView.destroy();
            progressWebView = null;
        }

        // 用户拒绝隐私协议且为平台应用时，直接退出APP
        if (isCloseAPP && ConfigManager.getInstance().isPlatformApp()) {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    @Override
    protected void onResume() {

        // These lifecycle calls forward the activity's resume and pause to the web view created in
        // onCreate.
        progressWebView.onResume();

        super.onResume();
    }

    @Override
    protected void onPause() {

        progressWebView.onPause();

        super.onPause();
    }

    /**
     * 启动游戏主界面
     */
    private void goGameMainActivity(Context context) {
        try {
            // The game's main class name comes from configuration; if the name is missing or the
            // class is not found, the problem is logged and nothing starts, but the caller still
            // finishes this screen.
            String mainClass = ConfigJsonCatchUtil.getGameMainClass(context);
            if (mainClass == null || mainClass.isEmpty()) {
                Log.e("SecretActivity", "未配置游戏主界面");
                return;
            }

            Class<?> clazz = Class.forName(mainClass);
            Intent intent = new Intent(this, clazz);
            // NEW_TASK with CLEAR_TOP starts the game activity, clearing any activities above an
            // existing instance of it in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e("SecretActivity", "找不到游戏主界面类: " + e.getMessage());
        }
    }
}
