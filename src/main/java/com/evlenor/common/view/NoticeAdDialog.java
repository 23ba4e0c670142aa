/*
 * Shows a notice image ad loaded from a URL, with a close button, and follows the ad's link when
 * the image is tapped. The layout is chosen by screen orientation, and its resources are resolved
 * by name at runtime. A tap either opens the link with a system view intent or, for other link
 * types, opens GmPageActivity with the URL as an extra. show and dismiss are guarded so that a
 * finished Activity or a window error is logged instead of thrown.
 */
package com.evlenor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evlenor.common.api.ImageCache;
import com.evlenor.common.service.gm.impl.GmPageActivity;
import com.evlenor.utils.ui.ToastUtil;

import java.util.List;

public class NoticeAdDialog extends Dialog {

    public NoticeAdDialog(final Context context, String noticeImageUrl, final String noticeJumpUrl, String adTitle, final String url_type) {
        super(context);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView;
        // Portrait and landscape use separate layouts, picked once at construction; a later
        // rotation keeps the layout chosen here.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView = LayoutInflater.from(context).inflate(findViewID(context, "layout", "gowan_commonsdk_notice_ad"), null);
        } else {
            contentView = LayoutInflater.from(context).inflate(findViewID(context, "layout", "gowan_commonsdk_notice_ad_land"), null);
        }

        // The anonymous listeners need the dialog itself, so this local captures it.
        final Dialog dialog = this;
        ImageView close = contentView.findViewById(findViewID(context, "id", "gowan_commonsdk_notice_ad_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });


        ImageView ivView = contentView.findViewById(findViewID(context, "id", "gowan_commonsdk_notice_ad_img"));
        ivView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Every tap closes the dialog; navigation follows only when a jump URL is present.
                if (TextUtils.isEmpty(noticeJumpUrl))
                    return;
                // url_type "1" means an external link opened through ACTION_VIEW; any other value
                // routes the URL into GmPageActivity. url_type must not be null here.
                if (url_type.equals("1")) {
                    Uri uri = Uri.parse(noticeJumpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // If no app can handle the link, the exception is printed and the tap just
                        // closes the ad.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, GmPageActivity.class);

                    PackageManager pm = context.getPackageManager();
                    //查询GmPageActivity是否已在清单中注册
                    List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                    if (apps.size() == 0) {
                        ToastUtil.getToastUtil().showToast("GmPageActivity未配置");
                        return;
                    }

                    // GmPageActivity receives the target address in the gm_url extra.
                    intent.putExtra("gm_url", noticeJumpUrl);
                    context.startActivity(intent);
                }
            }
        });
        // Image loading errors are caught so the dialog is still built, only without its picture.
        try {
            ImageCache.getNetImage(context, noticeImageUrl, ivView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(contentView);
    }

    /**
     * Factory that sets the ad dialog's default behaviour: the back key closes it, outside taps do
     * not.
     */
    public static Dialog newNoticeAdDialog(Context context, String noticeImageUrl, String noticeJumpUrl, String adTitle, String url_type) {
        Dialog dialog = new NoticeAdDialog(context, noticeImageUrl, noticeJumpUrl, adTitle, url_type);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Looks up a resource by type and name in the app's own package; the result is 0 when no such
     * resource exists.
     */
    private int findViewID(Context context, String typeName, String idName) {
        return context.getResources().getIdentifier(idName, typeName, context.getPackageName());
    }

    /**
     * The first Activity in the context chain must be neither finishing nor destroyed; a context
     * with no Activity counts as valid.
     */
    private boolean isActivityValidForDialog() {
        // 所属 Activity 已结束或已销毁时视为无效
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                boolean destroyed = activity.isDestroyed();
                return !activity.isFinishing() && !destroyed;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true;
    }
    @Override
    public void show() {
        try {
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }

    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }
}
