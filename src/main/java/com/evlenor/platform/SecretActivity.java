/*
 * Shows a privacy-policy page in a WebView with agree and cancel buttons, and jumps straight to
 * the game's main activity when agreement is already stored. onCreate builds the views, then
 * initProgressWebView configures the WebView and its clients before the policy URL loads. Agreeing
 * persists the flag, starts ad setup and launches the configured main class; cancelling sets
 * isCloseAPP so onDestroy can end the process. Link clicks toggle imgBack, whose BackClickListener
 * walks WebView history, and load failures schedule one delayed reload guarded by isReloadDone.
 * Page script reaches JavaScriptImp as QXYXSDK to open pages in WebviewPageActivity.
 */
package com.evlenor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.common.model.ConfigManager;
import com.evlenor.common.service.SDKManager;
import com.evlenor.platform.entry.ClientInfo;
import com.evlenor.platform.entry.PlatformSDKInitInfo;
import com.evlenor.platform.ui.ProgressWebView;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.ui.FindResHelper;
import com.evlenor.utils.ui.ResUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SecretActivity
 * @Description: 隐私协议界面
 */
public class SecretActivity extends Activity {

    ProgressWebView progressWebView;
    TextView titleView;
    private String url;
    /**
     * Read from the launching Intent's requestCode extra, 0 when absent; the shown code only logs
     * it.
     */
    int requestCode;
    /**
     * Set only by the cancel button; onDestroy reads it to decide whether to end the process.
     */
    boolean isCloseAPP;
    /**
     * SpUtils key read in onCreate and written by the agree button; once true, later launches skip
     * this page.
     */
    private String SPKEY_AGREE_PRIVACY = "agree_privacy";
    /**
     * Hidden at start and whenever navigation targets a URL containing getYinsiUrl(); shown for
     * any other link so the user can step back.
     */
    ImageView imgBack;
    /**
     * True while a delayed reload is pending; errors during that window schedule nothing more, and
     * the Handler clears it after reloading.
     */
    boolean isReloadDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WebView", "开启闪屏");

        // Stored flag from an earlier agreement; when true the policy page is bypassed.
        boolean isAgreed = SpUtils.getBooleanValue(this,SPKEY_AGREE_PRIVACY);
        if(isAgreed){
            Log.e("WebView", "同意隐私条款");
            //同意隐私政策后初始化广告
            SDKManager.getInstance().initAdAfterPrivacyAgreed();
            goGameMainActivity(this);
            finish();
        }
        // A zero id means FindResHelper cannot resolve names yet, so it is initialised with the
        // Application before the layout and id lookups below.
        if (FindResHelper.RId("img_back") == 0){
            FindResHelper.init(this.getApplication());
        }
        setContentView(FindResHelper.RLayout("qxg_dialog_secret"));
        Log.e("WebView", "加载视图");
        /** 隐私协议链接 */
        url = "https://www.example-games.example/privacy/wxxz.html";
        
        Log.e("WebView", "加入url");
        
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode",0);

        LoggerUtil.d("requestCode" + requestCode);

        titleView=findViewById(FindResHelper.RId("gowan_dialog_title"));
        TextView actionTv = findViewById(FindResHelper.RId("gowan_dialog_action"));
        TextView cancelTv = findViewById(FindResHelper.RId("gowan_dialog_cancel"));
        TextView readTv = findViewById(FindResHelper.RId("gowan_dialog_read"));
        imgBack = findViewById(FindResHelper.RId("img_back"));
        // Shows the agree and cancel buttons and hides the read link and back image, each guarded
        // in case the layout lacks that view.
        if (actionTv!=null)
            actionTv.setVisibility(View.VISIBLE);
        if (cancelTv!=null)
            cancelTv.setVisibility(View.VISIBLE);

        if (readTv!=null)
            readTv.setVisibility(View.GONE);

        if (imgBack!=null)
            imgBack.setVisibility(View.GONE);
        Log.e("WebView", "初始化控件完成");

        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records agreement through ClientInfo and in SpUtils under SPKEY_AGREE_PRIVACY,
                // so the next onCreate takes the early path.
                ClientInfo.setAgreeSecret(SecretActivity.this,true);
                //同意隐私政策后初始化广告
                SDKManager.getInstance().initAdAfterPrivacyAgreed();
                SpUtils.setBooleanValue(SecretActivity.this, SPKEY_AGREE_PRIVACY, true);
                goGameMainActivity(SecretActivity.this);
                finish();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before finish(), because onDestroy runs after finishing and checks
                // it to exit the app.
                isCloseAPP = true;
                finish();
            }
        });
        Log.e("WebView", "控件事件完成");
        // Creates and attaches the WebView, so the loadUrl below depends on this call having run.
        initProgressWebView(this);
        Log.e("WebView", "初始化webview完成");
        progressWebView.loadUrl(url);
        Log.e("WebView", "加载url");
    }

    /**
     * Creates the ProgressWebView, attaches it to the gowan_dialog_content container, then applies
     * settings, the reload Handler, the WebViewClient and the WebChromeClient. If the container is
     * missing it returns right after creation, leaving the view unattached with default settings
     * and clients.
     */
    private void initProgressWebView(Context context) {
        Log.e("WebView", "开始初始化webview" );
        progressWebView = new ProgressWebView(this);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Registered before any page loads, so script on the first page can already call
        // QXYXSDK.jsCallback.
        progressWebView.addJavascriptInterface(new JavaScriptImp(), "QXYXSDK");
        Log.e("WebView", "设置完成");
        // Resolved by name through ResUtils, unlike the FindResHelper lookups in onCreate.
        FrameLayout container = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_content"));
        if (container == null) {
            Log.e("WebView", "错误：找不到容器 gowan_dialog_content");
            return;
        }
        container.addView(progressWebView);
        WebSettings webSetting = progressWebView.getSettings();
        // 禁止混合内容，阻止 HTTPS 页面加载 HTTP 资源
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 安全设置：禁止 file:// 和 content:// 协议访问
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
        webSetting.setGeolocationEnabled(true);
        // getDir creates the private app_databases directory when absent and returns it, so the
        // path handed to setDatabasePath exists.
        String dir = this.getDir("databases", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dir);
        // Replaces the whole default user-agent string rather than appending to it.
        webSetting.setUserAgentString("Android");
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 启用安全浏览（Android 8.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(true);
        }
        // createInstance must come first; CookieSyncManager.getInstance throws
        // IllegalStateException until it has been called.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        // Bound to the main looper, so the reload runs on the UI thread like the WebView callbacks
        // that schedule it. handleMessage ignores msg.what: any message reloads, or only resets
        // the flag once onDestroy has nulled progressWebView.
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(progressWebView!=null){
                    progressWebView.reload();
                }
                isReloadDone = false;
            }
        };
        progressWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 记录错误信息用于调试
                Log.e("WebView", "加载错误: " + error.getDescription());
                Log.e("WebView", "URL: " + view.getUrl());
                // Only the first error while no reload is pending schedules one; for example,
                // three failing sub-resources within the delay still produce a single reload.
                if(!isReloadDone){
                    isReloadDone = true;
                    handler.sendEmptyMessageDelayed(1000,180000);//3分钟
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Uses the same isReloadDone guard, so HTTP errors and network errors together
                // leave at most one reload pending.
                if(!isReloadDone){
                    isReloadDone = true;
                    handler.sendEmptyMessageDelayed(1000,180000);//3分钟
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL 错误时取消加载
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
                Log.d("WebView", "页面加载完成: " + url);
                LoggerUtil.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 阻止加载 javascript:、file:、content: 和 data: 协议的 URL
                if (url != null && (url.startsWith("javascript:") 
                        || url.startsWith("file:")
                        || url.startsWith("content:")
                        || url.startsWith("data:"))) {
                    return true;
                }
                LoggerUtil.d("url = " + url);
                // URLs containing getYinsiUrl() hide imgBack; any other URL shows it and attaches
                // a fresh BackClickListener bound to this WebView.
                if (url.contains(PlatformSDKInitInfo.getInstance().getYinsiUrl())) {
                    if (imgBack!=null)
                        imgBack.setVisibility(View.GONE);
                } else {
                    if (imgBack!=null) {
                        imgBack.setVisibility(View.VISIBLE);
                    }
                    if(imgBack!=null){
                        imgBack.setOnClickListener(new BackClickListener(SecretActivity.this, view));
                    }

                }
                // Loads the URL in this same WebView; returning true tells WebView not to handle
                // the navigation a second time.
                view.loadUrl(url);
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
                // A title longer than 10 characters keeps its first 10 plus "..." (a 15-character
                // title becomes 13 characters) before the 隐私 check, so that word must fall within
                // the first 10 characters or the title is cleared.
                if (titleView!=null && !TextUtils.isEmpty(view.getTitle())){
                    String viewtitle = view.getTitle();
                    if(viewtitle.length()>10){
                        viewtitle = viewtitle.substring(0,10);
                        viewtitle = viewtitle +"...";
                    }
                    if(viewtitle.contains("隐私")){
                        titleView.setText(viewtitle);
                    }else{
                        titleView.setText("");
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // 隐私政策界面不允许返回，确保用户必须做出选择
    }

    /**
     * Steps the WebView back one page when it has history, otherwise closes the activity.
     */
    private void doFinish(){
        if (progressWebView!=null && progressWebView.canGoBack()){
            progressWebView.goBack();
        }else {
            finish();
        }
    }

    /**
     * Exposed to page script as QXYXSDK; WebView calls jsCallback on its JavaScript bridge thread,
     * not the UI thread.
     */
    public class JavaScriptImp {

        @JavascriptInterface
        public void jsCallback(String json) {
            Log.d("gowan", json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                Intent intent = new Intent(SecretActivity.this, WebviewPageActivity.class);
                if (jsonObject.has("method")) {
                    if (jsonObject.optString("method").equals("agreementUrl")) {
                        intent.putExtra("webview_url", jsonObject.optString("url"));
                    } else if (jsonObject.optString("method").equals("privacyUrl")) {
                        intent.putExtra("webview_url", jsonObject.optString("url"));
                    }
                }
                intent.putExtra("flag", 1);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void copy() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressWebView != null){
            progressWebView.removeJavascriptInterface("QXYXSDK");
            progressWebView.destroy();
            progressWebView = null;
        }

        // Ends the process only after a cancel, and only when ConfigManager reports a platform
        // app; otherwise the activity simply closes.
        if(isCloseAPP && ConfigManager.getInstance().isPlatformApp()){
            System.exit(0);//正常退出App
            android.os.Process.killProcess(android.os.Process.myPid()); //结束当前进程
        }
    }

    public void goGameMainActivity(Context mContext){
        // Resolves the main activity class by name from ConfigJsonCatchUtil through reflection. If
        // the class is missing, the error is printed and nothing is started, while callers still
        // finish() this activity.
        try {
            Class<?> mainClass = Class.forName(ConfigJsonCatchUtil.getGameMainClass(mContext));
            Intent intent = new Intent(this, mainClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle so the WebView resumes and pauses with the activity;
        // progressWebView is set from onCreate until onDestroy.
        progressWebView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        progressWebView.onPause();
        super.onPause();
    }

}
