/*
 * Shows a modal registration prompt prefilled with an account name and password. Each value comes
 * from the caller, or from Utils.getRandomUserNameOrPassword when the caller passes null or an
 * empty string. The constructor inflates the layout, fills both fields, hides the cancel button on
 * request and wires the two buttons. Each button first closes the dialog and then calls the
 * listener registered through the setters. Back presses and outside taps do not close it. show and
 * dismiss log failures, including a finishing or destroyed host Activity on show, instead of
 * throwing them.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.util.Utils;
import com.evlenor.utils.expand.AllCapTransformationMethod;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.ui.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 注册弹框
 */
public class RegisterDialog extends Dialog {

    private static final String CUSTOM_DIALOG_STYLE = "gowanDialog"; // 定义dialog的自定义style

    private TextView action, registerAccountUsername, registerAccountPassword, title, content;


    private ImageView close, cancel;

    /**
     * These are the credentials passed to onConfirm. They are set once in the constructor and
     * never read back from the text views.
     */
    String autoUserName, autoPassword;
    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    private TextView accountSecret;// 隐私协议
    private TextView accountAgreement;// 用户协议

    /**
     * showCancel is unboxed, so it must not be null. A null or empty autoAccount or autoPassword
     * makes the constructor generate that value instead.
     */
    public RegisterDialog(final Activity context, Boolean showClose, Boolean showCancel, String autoAccount, String autoPassword) {
        super(context, ResUtils.getResId(context, "style", CUSTOM_DIALOG_STYLE));
        setCanceledOnTouchOutside(false);

        // The window accepts feature requests only before content is added, so this call has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = LayoutInflater.from(context).inflate(ResUtils.getResId(context,"layout","gowan_dialog_register"), null);
        setContentView(view);

        action = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_action"));
        cancel = findViewById(ResUtils.getResId(context, "id", "gowan_dialog_cancel"));
        registerAccountUsername = findViewById(ResUtils.getResId(context, "id", "gowan_login_account_username"));
        registerAccountPassword = findViewById(ResUtils.getResId(context, "id", "gowan_login_account_password"));
        if (!TextUtils.isEmpty(autoAccount)) {
            autoUserName = autoAccount;
            registerAccountUsername.setText(autoAccount);
        } else {
            // A transformation method changes only how the text is displayed. autoUserName keeps
            // the untransformed generated string, and that is what onConfirm receives.
            registerAccountUsername.setTransformationMethod(new AllCapTransformationMethod());
            autoUserName = Utils.getRandomUserNameOrPassword();
            registerAccountUsername.setText(autoUserName);
        }
        if (!TextUtils.isEmpty(autoPassword)) {
            // The parameter shadows the field, so the field has to be named through this.
            this.autoPassword = autoPassword;
            registerAccountPassword.setText(autoPassword);
        } else {
            this.autoPassword = Utils.getRandomUserNameOrPassword();
            registerAccountPassword.setText(this.autoPassword);
        }


        if (!showCancel) {
            cancel.setVisibility(View.GONE);
        }
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the listener starts with it
                // already gone. The isShowing check skips cancel() when the dialog is already
                // closed.
                if(isShowing())
                    cancel();
                if (actionListener != null) {
                    // This is qualified with RegisterDialog.this because a bare autoPassword here
                    // would capture the constructor parameter, which is empty when the password
                    // was generated.
                    actionListener.onConfirm(autoUserName,RegisterDialog.this.autoPassword);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel does not reach cancelListener. setOnCancelListener below takes a
                // TipsCancelListener and only overloads Dialog's own setter, so the listener is
                // called explicitly.
                if(isShowing())
                    cancel();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });

    }

    public void setCancelText(String cancelText) {
        if(!TextUtils.isEmpty(cancelText)) {
        }
    }

    /**
     * A null or empty label leaves the button's current text in place.
     */
    public void setActionText(String actionText) {
        if(!TextUtils.isEmpty(actionText)) {
            action.setText(actionText);
        }
    }

    /**
     * Each click reads the listener field when it happens, so a listener set after show still
     * works, and a null one is skipped.
     */
    public void setOnConfirmListener(TipsActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnCancelListener(TipsCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnCloseListener(TipsCloseListener listener) {
        this.closeListener = listener;
    }

    public interface TipsActionListener {
        void onConfirm(String username,String password);
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    public interface TipsCloseListener {
        void onClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true without calling super skips event tracking for the back key. The key-up
        // is then not tracked, so Dialog never calls onBackPressed and the dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //保存屏幕截图的方法
    private void saveScreenshot(Activity context) {
        View decorView = context.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache()); // 创建一个DrawingCache的拷贝，因为DrawingCache得到的位图在禁用后会被回收

        if (bitmap != null) {
            try {
                String sdCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getPath();
                String path = sdCardPath + "/" + UUID.randomUUID().toString().trim() + ".png";
                File filePic = new File(path);
                FLoggerUtil.d("保存路径为" + path);
                if (filePic.exists()) {
                    filePic.delete();
                }
                FLoggerUtil.d("开始截屏！");
                FileOutputStream os = new FileOutputStream(filePic);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                FLoggerUtil.d("截图已保存！");
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            } catch (Exception e) {
                FLoggerUtil.d(e);
            }

        }
    }

    /**
     * Walks the ContextWrapper chain from the dialog's context to the first Activity and requires
     * it to be neither finishing nor destroyed. For example, a ContextThemeWrapper around an
     * Activity is unwrapped once, and the Activity's state decides. A chain with no Activity
     * returns true.
     */
    private boolean isActivityValidForDialog() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                // Activity.isDestroyed requires API level 17 or later.
                boolean destroyed = act.isDestroyed();
                return !act.isFinishing() && !destroyed;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true; // 非 Activity 场景不拦截
    }

    @Override
    public void show() {
        try {
            // A finishing or destroyed Activity cannot host a new window, so show returns early
            // with a log line instead of attempting it.
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            // Failures from the window manager are caught below, including a token that becomes
            // invalid between the check and this call, so callers of show never see an exception.
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

    /**
     * Exceptions, such as the view no longer being attached to the window manager, are logged and
     * not propagated.
     */
    @Override
    public void dismiss() {
        try {
            // Not checked against the Activity: a finishing one must still remove its window.
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }
}
