package com.evlenor.common.service.secret.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 顶部带细进度条的 WebView。进度和标题来自它自己的 WebChromeClient；
 * 调用方换成自己的 WebChromeClient 后不再有进度，进度条随即隐藏。
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private boolean progressBarVisible = true;
    private TextView titleView;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        super.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * 是否显示进度条
     */
    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        if (!visible) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 页面标题显示到 titleView
     */
    public void setTitle(TextView titleView) {
        this.titleView = titleView;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条固定在可见区域顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBarVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleView != null && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            super.onReceivedTitle(view, title);
        }
    }
}
