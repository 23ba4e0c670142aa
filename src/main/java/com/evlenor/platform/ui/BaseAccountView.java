/*
 * Base class for account-center screens. It provides a WebView builder, a list of refresh
 * listeners kept on AccountActivity, and one- or two-button hint dialogs. Only one ProgressWebView
 * exists at a time, held in the static progressWebView: initWebView tears down the previous one
 * before creating another, and destroyProgressWebView releases it. All show* helpers go through
 * the two showDialog overloads with fixed Chinese titles, messages and button labels. Each helper
 * builds a new BaseHintDialog and replaces the baseHintDialog field.
 */
package com.evlenor.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.ui.dialog.BaseHintDialog;
import com.evlenor.utils.futils.LoggerUtil;

import java.util.ArrayList;

public abstract class BaseAccountView extends RelativeLayout {

    Dialog loadDialog;
    BaseHintDialog baseHintDialog;
    AccountActivity accountActivity;
    public static ProgressWebView progressWebView;

    public BaseAccountView(Context context) {
        super(context);
        // Only this constructor calls init(), so views created through the AttributeSet
        // constructors keep accountActivity null until setActivity is called.
        init();
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        accountActivity = AccountActivity.getInstance();
    }

    public View initWebView(String url, Activity activity) {
        return initWebView(url, activity, null);
    }

    public View initWebView(String url, Activity activity, TextView title) {
        // Destroying the previous WebView first keeps the static field pointing at exactly one
        // live instance.
        destroyProgressWebView();
        progressWebView = new ProgressWebView(activity);
        progressWebView.requestFocus(View.FOCUS_DOWN);
        progressWebView.setVerticalScrollBarEnabled(true);
        progressWebView.getSettings().setSupportZoom(false);
        progressWebView.getSettings().setAllowFileAccess(false);
        progressWebView.getSettings().setAllowContentAccess(false);
        progressWebView.getSettings().setSaveFormData(false);
        progressWebView.getSettings().setSavePassword(false);
        progressWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        progressWebView.getSettings().setJavaScriptEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26, so the version check keeps older devices
        // from calling a missing method.
        if (Build.VERSION.SDK_INT >= 26) {
            progressWebView.getSettings().setSafeBrowsingEnabled(true);
        }
        if (title!=null) progressWebView.setTitle(title);
        progressWebView.loadUrl(url);
        return progressWebView;
    }

    /**
     * Each teardown step has its own try block, so a Throwable from one step does not skip the
     * rest. The view is detached from its parent before destroy(). The field is nulled last, so
     * the next initWebView starts fresh.
     */
    public static void destroyProgressWebView() {
        if (progressWebView == null) return;
        try {
            progressWebView.stopLoading();
        } catch (Throwable ignored) {

        }
        try {
            progressWebView.setWebViewClient(null);
        } catch (Throwable ignored) {

        }
        try {
            progressWebView.setWebChromeClient(null);
        } catch (Throwable ignored) {

        }
        try {
            progressWebView.removeAllViews();
        } catch (Throwable ignored) {

        }
        try {
            if (progressWebView.getParent() instanceof ViewGroup)
                ((ViewGroup) progressWebView.getParent()).removeView(progressWebView);
        } catch (Throwable ignored) {

        }
        try {
            progressWebView.destroy();
        } catch (Throwable ignored) {

        }
        progressWebView = null;
    }

    public void setActivity(AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    /**
     * Notifies every listener registered through setOnRefreshView in insertion order. The list
     * lives on AccountActivity, so listeners from all views are called.
     */
    public void refreshView() {
        if (AccountActivity.onRefreshViews != null && AccountActivity.onRefreshViews.size() > 0) {
            for (OnRefreshView onRefreshView : AccountActivity.onRefreshViews) {
                onRefreshView.onRefreshView();
            }
        }
    }

    public interface OnRefreshView {
        void onRefreshView();
    }

    public interface HintDialogCallback{
        void dismiss();
    }

    /**
     * Creates the shared list on first use. Entries are never removed here and duplicates are
     * kept, so a listener registered twice is called twice.
     */
    protected void setOnRefreshView(OnRefreshView onRefreshView) {
        if (AccountActivity.onRefreshViews == null) {
            AccountActivity.onRefreshViews = new ArrayList<>();
        }

        AccountActivity.onRefreshViews.add(onRefreshView);
        LoggerUtil.d("onRefreshView.tostring  " + onRefreshView.toString());
    }


    /**
     * Returns the two-button dialog so the caller can dismiss it from its own click handlers.
     */
    public BaseHintDialog showUnBindPhoneHint(String username, View.OnClickListener leftClick, View.OnClickListener rightClick) {
        return showDialog("账号安全提示", "请谨记账号\"" + username + "\"的登录密码\n解绑手机后若密码丢失,无法找回",
                "继续解绑", "重置密码", leftClick, rightClick);
    }

    /**
     * The password is shown in plain text in the message.
     */
    public void showUnBindPhoneOk(String username, String password, HintDialogCallback call) {
        showDialog("解绑成功", "解绑手机成功，当前账号\"" + username + "\"，密码\"" + password + "\",以防丢失请截图储存",
                "回到个人中心", call);
    }

    public void showBindPhoneOk(HintDialogCallback call) {
        showDialog("绑定成功", "绑定手机成功", "回到个人中心", call);
    }

    public void showUnBindPhoneErr() {
        showDialog("解绑失败", "解绑手机失败，请再试一试", "再试一次", null);
    }

    public void showBindPhoneErr() {
        showDialog("绑定失败", "绑定手机失败，请再试一试", "再试一次", null);
    }

    public void showUpdatePwdOk(HintDialogCallback call) {
        showDialog("修改密码成功", "修改密码成功", "回到个人中心", call);
    }

    public void showUpdatePwdErr(String msg) {
        showDialog("修改密码失败", msg, "再试一次", null);
    }
    public void showUpdatePwdErr() {
        showDialog("修改密码失败", "修改密码失败，请再试一试", "再试一次", null);
    }

    public void showRechargeLimitOk(HintDialogCallback call) {
        showDialog("设置成功", "设置充值限额成功", "回到个人中心", call);
    }

    public void showRechargeLimitErr() {
        showDialog("设置失败", "设置充值限额失败，请再试一试", "再试一次", null);
    }

    public void showRealNameErr() {
        showDialog("认证失败", "实名认证信息失败，请再试一试", "再试一次", null);
    }

    public void showSaveUserinfoOk(HintDialogCallback call) {
        showDialog("保存成功", "保存信息成功", "回到个人中心", call);
    }

    public void showSaveUserinfoErr() {
        showDialog("保存失败", "保存信息失败，请再试一试", "再试一次", null);
    }

    public void showEmailDialogOk() {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", null);
    }

    public void showBindEmailDialogOk(HintDialogCallback call) {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", call);
    }

    public void showUnbindEmailDialogOk(HintDialogCallback call) {
        showDialog("邮件已发送", "请进入邮箱查收并点击链接\n（邮件有效期为1小时）", "我知道了", call);
    }

    public void showPasswordLengthShort() {
        showDialog("密码长度不符合要求", "您设置的新密码长度不符合要求\n请重新填写", "再试一次", null);
    }


    public void showPasswordErr() {
        showDialog("当前密码填写错误", "您当前填写的密码有误，请确认后重新填写", "再试一次", null);
    }

    /**
     * The action button dismisses the dialog first and then calls the callback; a null callback
     * means the click only closes the dialog.
     */
    public void showDialog(String title, String content, String action, HintDialogCallback call) {
        baseHintDialog = new BaseHintDialog(getContext());
        baseHintDialog.setTitle(title);
        baseHintDialog.setContent(content);
        baseHintDialog.setAction(action);
        baseHintDialog.setActionClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseHintDialog.dismiss();
                if (call!=null) call.dismiss();
            }
        });
        baseHintDialog.show();
    }

    /**
     * The click listeners are passed straight to BaseHintDialog; this method adds no dismissal of
     * its own, unlike the one-button overload.
     */
    public BaseHintDialog showDialog(String title, String content, String action1, String action2,
                                     OnClickListener leftClick, OnClickListener rightClick) {
        baseHintDialog = new BaseHintDialog(getContext());
        baseHintDialog.setTitle(title);
        baseHintDialog.setContent(content);
        baseHintDialog.setAction(action1, action2);
        baseHintDialog.showBottomAction();
        baseHintDialog.setBottomActionClick(leftClick, rightClick);
        baseHintDialog.show();
        return baseHintDialog;
    }


}
