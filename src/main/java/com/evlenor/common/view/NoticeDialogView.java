/*
 * A dialog whose notice layout is built in code rather than inflated from XML. The constructor
 * only creates the views and the background drawable. initView then gives them sizes, colours and
 * RelativeLayout rules, nests them, and returns the root; it must run after construction because
 * it uses those views. The body holds a scroll view with the title and content, a divider, and an
 * action text at the bottom. show refuses to open when the owning Activity is finishing or
 * destroyed, and both show and dismiss log exceptions instead of throwing them.
 */
package com.evlenor.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlenor.utils.ui.DimensionUtil;

public class NoticeDialogView extends Dialog {

    /**
     * These views are public so code outside can change their text, styling or listeners once
     * initView has built the layout.
     */
    public TextView tv_title, tv_content, tv_cancel, tv_confirm, tv_action;//标题、内容、取消、确定、事件、
    public ImageView closeView;//关闭
    private LinearLayout rootView, actionView;//根、事件布局
    private RelativeLayout topView, bodyView, innerView;//标题、内容、事件布局
    private ScrollView rollView;//滚动
    private View  line;//分割线
    private Context mContext;
    /**
     * Shared background for the body: viewHolder allocates it and initView makes it white with
     * rounded corners.
     */
    GradientDrawable  bg;


    public NoticeDialogView(Context context) {
        super(context);
        this.mContext = context;
        // This only allocates the views; none has layout params or parents until initView is
        // called.
        viewHolder(context);
    }

    private void viewHolder(Context context) {
        rootView = new LinearLayout(context);//root

        //标题
        topView = new RelativeLayout(context);
        closeView = new ImageView(context);//关闭按钮
        //内容
        bodyView = new RelativeLayout(context);
        innerView = new RelativeLayout(context);
        rollView = new ScrollView(context);
        tv_title = new TextView(context);
        tv_content = new TextView(context);
        //功能区域
        tv_cancel = new TextView(context);
        tv_confirm = new TextView(context);
        tv_action = new TextView(context);
        actionView = new LinearLayout(context);
        //分割线
        line = new View(context);

        bg = new GradientDrawable();
    }


    /**
     * Looks a resource up by name in the app's own package; getIdentifier returns 0 when nothing
     * matches.
     */
    private int getRes(Context context, String resName, String resType) {
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public View initView() {
        // Both dimensions are MATCH_PARENT, despite the variable's name.
        LinearLayout.LayoutParams layoutParams_wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //初始化一级跟布局
        rootView.setLayoutParams(layoutParams_wrap);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // The root is fully transparent, so only the rounded white body is visible.
        rootView.setBackgroundColor(Color.parseColor("#00000000"));

        //初始化标题
        RelativeLayout.LayoutParams layoutParams_topView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(layoutParams_topView);
        topView.setGravity(Gravity.RIGHT);
        ViewGroup.LayoutParams layoutParams_closeView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams layoutParams_match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //初始化内容
        RelativeLayout.LayoutParams layoutParams_bodyView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimensionUtil.dip2px(mContext, 300));
        layoutParams_bodyView.setMargins(0, DimensionUtil.dip2px(mContext, 10), 0, 0);
        bodyView.setLayoutParams(layoutParams_bodyView);

        bg.setColor(Color.parseColor("#FFFFFF"));
        bg.setCornerRadius(DimensionUtil.dip2px(mContext, 10));
        bodyView.setBackground(bg);

        //事件区域
        RelativeLayout.LayoutParams layoutParams_actionview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The action text is pinned to the bottom of the body and centred horizontally.
        layoutParams_actionview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams_actionview.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_actionview.setMargins(0, 0, 0, 0);
        tv_action.setLayoutParams(layoutParams_actionview);
        tv_action.setGravity(Gravity.CENTER);
        tv_action.setPadding(DimensionUtil.dip2px(mContext, 14), DimensionUtil.dip2px(mContext, 14), DimensionUtil.dip2px(mContext, 14), DimensionUtil.dip2px(mContext, 14));
        tv_action.setText("事件");
        tv_action.setTextColor(Color.parseColor("#FD9027"));
        tv_action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // The generated id is what lets the divider's ABOVE rule refer to the action text, so it
        // has to be set before the divider's params are built.
        tv_action.setId(View.generateViewId());

        // The divider sits above the action text with a 10 dp top margin.
        RelativeLayout.LayoutParams layoutParams_line = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(mContext, 0));
        layoutParams_line.addRule(RelativeLayout.ABOVE, tv_action.getId());
        layoutParams_line.setMargins(0, DimensionUtil.dip2px(mContext, 10), 0, 0);
        line.setLayoutParams(layoutParams_line);
        line.setBackgroundColor(Color.parseColor("#CCCCCC"));

        // The scroll view fills the whole body; the divider and action text are added after it, so
        // they are drawn over its lower part.
        rollView.setLayoutParams(layoutParams_match);
        RelativeLayout.LayoutParams layoutParams_innerView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams_innerView.addRule(RelativeLayout.ABOVE, line.getId());

        innerView.setLayoutParams(layoutParams_match);
        //标题
        RelativeLayout.LayoutParams layoutParams_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_title.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams_title.setMargins(0, DimensionUtil.dip2px(mContext, 20), 0, 0);
        tv_title.setGravity(Gravity.CENTER);
        // The content's BELOW rule needs this id, so it is assigned before the content's params
        // are built.
        tv_title.setId(View.generateViewId());

        tv_title.setLayoutParams(layoutParams_title);
        tv_title.setText("标题");
        tv_title.setTextColor(Color.BLACK);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        RelativeLayout.LayoutParams layoutParams_content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_content.addRule(RelativeLayout.BELOW, tv_title.getId());
        // The content has 16 dp margins on the sides and 10 dp of space under the title.
        layoutParams_content.setMargins(DimensionUtil.dip2px(mContext, 16), DimensionUtil.dip2px(mContext, 10), DimensionUtil.dip2px(mContext, 16), 0);
        layoutParams_content.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_content.setLayoutParams(layoutParams_content);
        tv_content.setText("内容");
        tv_content.setTextColor(Color.parseColor("#696969"));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        RelativeLayout.LayoutParams layoutParams_actionView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_actionView.addRule(RelativeLayout.BELOW, line.getId());
        layoutParams_actionView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams_actionView.setMargins(0, 0, 0, 0);
        actionView.setOrientation(LinearLayout.HORIZONTAL);
        actionView.setLayoutParams(layoutParams_actionView);
        // The action row starts out GONE.
        actionView.setVisibility(View.GONE);

        //将创建的View添加到布局中
        bodyView.addView(rollView);
        rollView.addView(innerView);
        innerView.addView(tv_title);
        innerView.addView(tv_content);

        bodyView.addView(line);
        bodyView.addView(tv_action);

        rootView.addView(bodyView);
        return rootView;
    }

    //判断Activity是否Destroy
    private boolean isActivityValidForDialog() {
        // A Dialog's context is often a ContextThemeWrapper around the Activity, so the loop
        // unwraps base contexts until it reaches an Activity or a non-wrapper.
        Context context = getContext();
        // 遍历查找Activity（处理ContextThemeWrapper）
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                break;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }

        // Activity有效性检查
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 检查Activity状态
            boolean isDestroyed = activity.isDestroyed();
            // Adding a window for a finishing or destroyed Activity can throw
            // WindowManager.BadTokenException, so either state blocks the show.
            return !activity.isFinishing() && !isDestroyed;
        }
        // 非Activity上下文直接放行
        return true;
    }

    @Override
    public void show() {
        // Failures are only logged; callers get no return value, so isShowing() is the way to
        // learn whether the dialog opened.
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
            // Not checked against the Activity: a finishing one must still remove its window.
            super.dismiss();
        } catch (Exception e) {
            // Dismissing a window that is already detached can throw; the exception is logged and
            // swallowed.
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }
}
