/*
 * Shows a draggable floating ball in the host activity's window and, on tap, a popup menu of
 * account actions. The ball has two states: a full ball, and a small half-ball pinned to the left
 * or right edge. A Timer counts down while the full ball is idle and posts messages to a
 * main-thread Handler. The Handler first fades the ball and then shrinks it to the small state.
 * onTouch pauses that countdown while the ball is touched, drags the window, snaps it to the
 * nearer edge on release and restarts the countdown. Public calls show, shrink, hide or tear down
 * the ball, and the popup's items open account pages or broadcast a switch-user request.
 */
package com.evlenor.platform.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.Constants;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.ui.dialog.BaseHintDialog;
import com.evlenor.utils.ui.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FlyingBallView extends FrameLayout implements View.OnTouchListener {
    /**
     * Window alpha values: 1.0 for the small edge ball, and 0.7 for the idle, faded or touched
     * full ball.
     */
    private static final float FULL_ALPHA = 1.0f;
    private static final float HALF_ALPHA = 0.7f;

    //悬浮球宽高
    private static int BALL_FULL_WIDTH;
    /**
     * These sizes are static but are recomputed from the density of each new instance's context in
     * the constructor.
     */
    private static int BALL_FULL_HEIGHT;

    //贴边小悬浮球宽高
    private static int BALL_HIDE_WIDTH;
    private static int BALL_HIDE_HEIGHT;

    /**
     * Message codes sent through mTimerHandler, by the timer tasks and by displaySmall.
     */
    private static final int TO_HALF_FLYING_BALL = 1;//无操作后变半透明
    private static final int TO_SMALL_FLYING_BALL = 2;//无操作后缩为小球

    /**
     * Tasks of the current idle countdown; each is replaced or cancelled and nulled by
     * startTimerTask and stopTimerTask.
     */
    private TimerTask halfTimerTask;
    private TimerTask hideTimerTask;
    private FrameLayout frame;
    private FloatView floatView;
    LinearLayout float_account;
    LinearLayout float_switch;
    LinearLayout float_service;
    LinearLayout float_content;
    TextView float_username;//平台账号
    TextView float_userid;//UID
    public static boolean isserviced = false;
    int heightPixel ;//屏幕真实高度，包括状态栏和虚拟导航栏

    private PopupWindow popupWindow;//悬浮球内容
    private ImageView ballIv;//图标

    private RootLinearLayout rootView;//主页面
    private RootLinearLayout rootContainView;//包含主页面，用于popwindow偏移

    private WindowManager wm;
    private WindowManager.LayoutParams wlp;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap fullBitmap;
    private Bitmap halfBitmap;
    private Bitmap touchBitmap;

    /**
     * Down point in the ball view's own coordinates, so a drag keeps the finger at the same spot
     * on the ball.
     */
    private float touchStartX;
    private float touchStartY;

    /**
     * While true, startTimerTask returns early, so the ball does not fade or shrink under an open
     * menu.
     */
    private boolean isPopupWindowShowed;

    private boolean isRightSide = false;
    private boolean isLastSideRight = false;

    /**
     * State flags set together by resetRootViewStatus; both are false until the first displayFull
     * or displaySmall, and refreshBall changes nothing in that state.
     */
    private boolean isOnlyFullBall = false;
    private boolean isOnlySmall = false;
    private boolean isMoved = false;
    private int screenWidth;
    private int screenHeight;
    private Activity mContext;
    private BaseHintDialog baseHintDialog;
   private Boolean isLandscape;//界面横竖向
    private boolean hasStatusBar = true;//是否显示状态栏的标识

    /**
     * TimerTask.run executes on the Timer's own thread, so view and window updates are posted to
     * the main looper here instead.
     */
    private Handler mTimerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Shrinks only from the full state; later repeats of the periodic task find
            // isOnlyFullBall false and do nothing.
            if (msg.what == TO_SMALL_FLYING_BALL) {
                if (isOnlyFullBall) {
                    resetRootViewStatus(true, false);
                    try {
                        refreshBall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msg.what == TO_HALF_FLYING_BALL) {
                // Fades the full ball by swapping in the half image and lowering window alpha;
                // updateViewLayout errors, such as when the view is no longer attached, are
                // ignored.
                if (isOnlyFullBall) {
                    ballIv.setImageBitmap(halfBitmap);
                    wlp.alpha = HALF_ALPHA;
                    try {
                        wm.updateViewLayout(FlyingBallView.this, wlp);
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    };


    private Timer timer;

    /**
     * Builds the views and attaches the ball window at once, but the ball stays GONE until
     * displayFull is called.
     */
    public FlyingBallView(Activity context, Boolean isLandscape) {
        super(context);
        mContext = context;
        this.isLandscape = isLandscape;

        // For example, at density 2.75, 42dp gives (int)(115.5 + 0.5) = 116 px, and the 25x50dp
        // edge ball becomes 69x138 px.
        BALL_FULL_WIDTH = dip2Px(context, 42f);
        BALL_FULL_HEIGHT = dip2Px(context, 42f);

        BALL_HIDE_WIDTH = dip2Px(context, 25f);
        BALL_HIDE_HEIGHT = dip2Px(context, 50f);

        // The bitmaps and wlp must exist before createViews and wm.addView use them.
        resToBitmap(mContext);
        createWM();
        createViews();
        addView(rootContainView);

        wm = mContext.getWindowManager();
        wm.addView(FlyingBallView.this, wlp);

        // One Timer serves every countdown; only the tasks are replaced.
        timer = new Timer();

    }


    /**
     * Reads whether the activity is fullscreen, which decides later whether popup y is shifted by
     * the status bar height. Also fills the screen size and builds wlp with the start position.
     */
    private void createWM() {
        WindowManager.LayoutParams attrs = mContext.getWindow().getAttributes();
        // 判断当前窗口对象是否包含全屏Flag
        if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            hasStatusBar = false;
        } else {
            hasStatusBar = true;
        }

        wm = mContext.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //这个方法获取的结果就会包括状态栏和全面屏底部的虚拟导航栏大小。
        mContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        heightPixel = dm.heightPixels;


        wlp = new WindowManager.LayoutParams();
        // The window is not focusable, so key input stays with the activity; the gravity is
        // top-left, so wlp.x and wlp.y are offsets from that corner.
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = 0;
        // The ball starts on the left edge, a third of the way down; a 1920 px screen height gives
        // y = 640.
        wlp.y = screenHeight / 3;
        isRightSide = false;
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Nesting is rootContainView > rootView > frame > ballIv, and this view holds rootContainView.
     * Each view is created only if it is still null.
     */
    private void createViews() {
        if (rootContainView == null) {
            rootContainView = new RootLinearLayout(mContext);
            rootContainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (rootView == null) {
            rootView = new RootLinearLayout(mContext);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(BALL_FULL_WIDTH, BALL_FULL_HEIGHT));
        }
        if (frame == null) {
            frame = new FrameLayout(mContext);
            frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (ballIv == null) {
            ballIv = new ImageView(mContext);
            ballIv.setLayoutParams(new FrameLayout.LayoutParams(BALL_FULL_WIDTH, BALL_FULL_HEIGHT));
            ballIv.setScaleType(ImageView.ScaleType.FIT_XY);
            ballIv.setClickable(true);
            // onTouch always returns false, so the ImageView's own click handling still runs, into
            // the empty listener.
            ballIv.setOnTouchListener(this);
            ballIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        frame.addView(ballIv);

        initFloatView();
        refreshRootViewGravity();
        rootView.addView(frame);
        rootContainView.addView(rootView);
        // Hidden at creation; displayFull makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Menu views are found by resource name at runtime with getIdentifier, so the layout ids must
     * exist under these names in the app package.
     */
    private void initFloatView() {
        floatView = new FloatView(mContext);
        float_username = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_usernametv", "id", mContext.getPackageName()));
        float_content = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_account_connentlayout", "id", mContext.getPackageName()));
        float_userid = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_userid", "id", mContext.getPackageName()));
        float_account = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_account_parent", "id", mContext.getPackageName()));
        float_switch = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_switch_parent", "id", mContext.getPackageName()));
        float_service = floatView.contentView.
                findViewById(getResources().getIdentifier("gowan_float_service_parent", "id", mContext.getPackageName()));
        // The positions 1, 2 and 3 select the branch in ItemClick.onClick.
        float_account.setOnClickListener(new ItemClick(1));
        float_switch.setOnClickListener(new ItemClick(2));
        float_service.setOnClickListener(new ItemClick(3));
        popupWindow = new PopupWindow(floatView.contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Any dismissal, including an outside touch, clears the flag and restarts the idle
        // countdown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isPopupWindowShowed = false;
                startTimerTask();
            }
        });
    }

    /**
     * Does not restart the countdown itself; the dismiss listener does that.
     */
    private void closePopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        }
    }

    /**
     * Null-checked because destroy sets popupWindow to null and this method is public.
     */
    public void hidePopupWindow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        }
    }

    /**
     * 展开状态
     */
    public void displayFull(Activity context) {
        // If the given activity has a different WindowManager, the ball window is moved from the
        // old manager to the new one and later calls go to the new activity; removal and add
        // errors are ignored.
        if (null != context) {
            WindowManager ctxWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null != ctxWm && ctxWm != wm) {
                try {
                    wm.removeView(this);
                } catch (Exception e) {
                }

                this.wm = ctxWm;
                this.mContext = context;

                try {
                    ctxWm.addView(this, wlp);
                } catch (Exception e) {
                }
            }
        }

        // Forces the full state and starts a fresh fade/shrink countdown.
        setVisibility(View.VISIBLE);
        resetRootViewStatus(false, true);
        refreshBall();
        startTimerTask();
    }

    /**
     * 展示小悬浮球
     */
    public void displaySmall() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        }
        // The countdown is stopped first: stopTimerTask also drops queued shrink messages.
        stopTimerTask();
        // The shrink message is handled right away rather than after the timer delay, and only has
        // effect if the ball is currently full.
        Message message = mTimerHandler.obtainMessage();
        message.what = TO_SMALL_FLYING_BALL;
        mTimerHandler.sendMessage(message);
    }

    /**
     * 隐藏悬浮球
     */
    public void disappear() {
        // Only hides the ball and stops the countdown; the full/small flags and the position are
        // kept for the next display call.
        setVisibility(View.GONE);
        stopTimerTask();
    }

    public boolean isDisappear() {
        return (getVisibility() == View.GONE);
    }

    /**
     * Order matters: the popup and window go first, then the timers and queued messages, so
     * nothing touches the views or the recycled bitmaps afterwards.
     */
    public void destroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        popupWindow = null;
        // removeViewImmediate detaches the window synchronously; failures are only logged.
        removeRootView();
        stopTimerTask();

        if (mTimerHandler != null) {
            mTimerHandler.removeCallbacksAndMessages(null);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Each bitmap is recycled only once, guarded by isRecycled, and then its field is nulled.
        if (fullBitmap != null && !fullBitmap.isRecycled()) {
            fullBitmap.recycle();
        }

        if (halfBitmap != null && !halfBitmap.isRecycled()) {
            halfBitmap.recycle();
        }

        if (touchBitmap != null && !touchBitmap.isRecycled()) {
            touchBitmap.recycle();
        }

        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }

        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
        }

        fullBitmap = null;
        halfBitmap = null;
        touchBitmap = null;
        rightBitmap = null;
        leftBitmap = null;

        mContext = null;
    }

    /**
     * 开始倒计时：
     * TO_HALF_FLYING_BALL 和 TO_SMALL_FLYING_BALL
     */
    private void startTimerTask() {
        // Old tasks are cancelled before new ones are made, so at most one fade task and one
        // shrink task are scheduled at a time.
        if (isPopupWindowShowed) {
            return;
        }
        //开始倒计时之前要停掉之前的任务
        if (halfTimerTask != null) {
            try {
                halfTimerTask.cancel();
                halfTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (hideTimerTask != null) {
            try {
                hideTimerTask.cancel();
                hideTimerTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        halfTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = TO_HALF_FLYING_BALL;
                mTimerHandler.sendMessage(message);
            }
        };

        hideTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = TO_SMALL_FLYING_BALL;
                mTimerHandler.sendMessage(message);
            }
        };

        // Fade after 5 s and shrink after 10 s, each repeating every 3 s until cancelled; the
        // small state has no countdown.
        if (isOnlyFullBall) {
            //这里是倒计时动作
            timer.schedule(halfTimerTask, 5 * 1000, 3 * 1000);
            timer.schedule(hideTimerTask, 10 * 1000, 3 * 1000);
        }
    }

    /**
     * Also removes already-queued messages, because a task may have posted just before it was
     * cancelled.
     */
    private void stopTimerTask() {
        if (halfTimerTask != null) {
            halfTimerTask.cancel();
            halfTimerTask = null;
        }
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(TO_HALF_FLYING_BALL);
            mTimerHandler.removeMessages(TO_SMALL_FLYING_BALL);
        }
    }

    /**
     * Detaches this view from whichever WindowManager it was last added to.
     */
    private void removeRootView() {
        try {
            wm.removeViewImmediate(FlyingBallView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every touch event pauses the countdown; only ACTION_UP on a full ball restarts it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        stopTimerTask();

        int xNow = (int) event.getRawX();
        int yNow = (int) event.getRawY();
        switch (event.getAction()) {
            // Pressing shows the touch image at full size and half alpha, whatever the current
            // state.
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                isMoved = false;

                ViewGroup.LayoutParams ballIvLayoutParams = ballIv.getLayoutParams();
                ballIvLayoutParams.width = BALL_FULL_WIDTH;
                ballIvLayoutParams.height = BALL_FULL_HEIGHT;
                ballIv.setImageBitmap(touchBitmap);
                wlp.alpha = HALF_ALPHA;
                wm.updateViewLayout(FlyingBallView.this, wlp);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the full ball can be dragged; a drag starts once the finger is more than 10
                // px from the down point on both axes.
                if (isOnlyFullBall) {
                    //ACTION_MOVE是从ACTION_DOWN开始一直存在的，需要比较
                    float mMoveStartX = event.getX();
                    float mMoveStartY = event.getY();
                    if (Math.abs(touchStartX - mMoveStartX) > 10 && Math.abs(touchStartY -
                            mMoveStartY) > 10) {
                        isMoved = true;
                        //ImageView图像位置变化
                        wlp.x = (int) (xNow - touchStartX);
                        wlp.y = (int) (yNow - touchStartY);
                        wm.updateViewLayout(FlyingBallView.this, wlp);

                        // A drag closes the menu, because the menu would no longer sit next to the
                        // ball.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearer edge; on a 1080 px wide screen, x = 540 goes right (x =
                // 1080) and x = 539 goes left (x = 0).
                if (wlp.x >= screenWidth / 2) {
                    wlp.x = screenWidth;
                    isRightSide = true;
                } else if (wlp.x < screenWidth / 2) {
                    wlp.x = 0;
                    isRightSide = false;
                }
                wm.updateViewLayout(FlyingBallView.this, wlp);

                // A tap, meaning no drag, on the full ball toggles the menu.
                if (isOnlyFullBall && !isMoved) {
                    if (isOnlyFullBall) {
                        popupShowOrDismiss();
                    }
                }

                // A tap on the small ball expands it to full; the menu check above has already run
                // with the old state, so this tap opens no menu.
                if (!isMoved) {
                    if (isOnlySmall) {
                        resetRootViewStatus(false, true);
                    }
                }

                refreshRootViewGravity();
                refreshBall();

                // A tap on the small ball has just made it full, so this restarts the countdown
                // too.
                if (isOnlyFullBall) {
                    startTimerTask();
                }

                // Cleared so the next gesture starts fresh from its own ACTION_DOWN.
                touchStartY = 0;
                touchStartX = 0;
                break;
        }
        return false;
    }

    /**
     * Toggles the menu and places it beside the ball, on the screen side the ball is snapped to.
     */
    private void popupShowOrDismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            isPopupWindowShowed = false;
        } else {
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            // Unspecified specs measure the content at its natural size, giving the popup width
            // used for right-side placement.
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            floatView.contentView.measure(w, h);
            int height = floatView.contentView.getMeasuredHeight();
            int width = floatView.contentView.getMeasuredWidth();

            int ly = height - rootView.getHeight();

            int i = location[1] - ly / 2;
            // On the right, x = screenWidth - popup width - rootView's right; for example 1080 -
            // 300 - 42 = 738. The left side starts just past the ball's width.
            if (isRightSide) {
                if (!hasStatusBar) {
                    // Without a status bar the window y is used as is; otherwise the bar height is
                    // added, for example 640 + 72 = 712.
                    popupWindow.showAtLocation(floatView.contentView, Gravity.NO_GRAVITY,
                            screenWidth - width
                                    - rootView.getRight(), wlp.y);
                } else {
                    popupWindow.showAtLocation(floatView.contentView, Gravity.NO_GRAVITY,
                            screenWidth - width
                                    - rootView.getRight(), wlp.y + getBarHeight(mContext));
                }

            } else {
                if (!hasStatusBar) {
                    popupWindow.showAtLocation(floatView.contentView, Gravity.NO_GRAVITY,
                            rootView.getWidth(), wlp.y);
                } else {
                    popupWindow.showAtLocation(floatView.contentView, Gravity.NO_GRAVITY,
                            rootView.getWidth(), wlp.y + getBarHeight(mContext));
                }
            }
            // Set after showing so the dismiss listener and startTimerTask see the menu as open.
            isPopupWindowShowed = true;
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels and returns 0 if that resource is
     * not found.
     */
    public static int getBarHeight(Context context) {
        int height = 0;
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0)
            height = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        return height;
    }

    /**
     * Callers always pass opposite values, (true, false) for small and (false, true) for full.
     */
    private void resetRootViewStatus(boolean isOnlySmall, boolean isOnlyFullBall) {
        this.isOnlySmall = isOnlySmall;
        this.isOnlyFullBall = isOnlyFullBall;
    }

    /**
     * Applies the current state to the image, its size and the window alpha; it relies on
     * isRightSide for which edge image to show.
     */
    private void refreshBall() {
        ViewGroup.LayoutParams ballIvLayoutParams = ballIv.getLayoutParams();
        if (isOnlySmall) {
            //展示小悬浮球，靠两边
            if (isRightSide) {
                ballIv.setImageBitmap(rightBitmap);
            } else {
                ballIv.setImageBitmap(leftBitmap);
            }

            ballIvLayoutParams.height = BALL_HIDE_HEIGHT;
            ballIvLayoutParams.width = BALL_HIDE_WIDTH;
            ballIv.setLayoutParams(ballIvLayoutParams);

            // The small ball is fully opaque, while the full ball is shown at half alpha.
            wlp.alpha = FULL_ALPHA;
            wm.updateViewLayout(FlyingBallView.this, wlp);
        } else if (isOnlyFullBall) {
            //中间悬浮球
            ballIvLayoutParams.width = BALL_FULL_WIDTH;
            ballIvLayoutParams.height = BALL_FULL_HEIGHT;
            ballIv.setLayoutParams(ballIvLayoutParams);

            ballIv.setImageBitmap(fullBitmap);
            wlp.alpha = HALF_ALPHA;
            wm.updateViewLayout(FlyingBallView.this, wlp);
        }

    }

    /**
     * 根据悬浮球所在的边调整主页面的对齐方式
     */
    private void refreshRootViewGravity() {
        // Aligns the ball within rootView to the side it is snapped to.
        if (isRightSide) {
            rootView.setGravity(Gravity.RIGHT);
        } else {
            rootView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Re-reads the screen size after a rotation; a right-side ball is re-pinned to the new width,
     * and a left-side ball keeps its x. y is kept in both cases.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int oldX = wlp.x;
        int oldY = wlp.y;
        // Both orientations apply the same rule.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = oldY;
                } else {
                    wlp.x = oldX;
                    wlp.y = oldY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isRightSide) {
                    wlp.x = screenWidth;
                    wlp.y = oldY;
                } else {
                    wlp.x = oldX;
                    wlp.y = oldY;
                }
                break;
        }

        // Pushes the adjusted position to the window.
        wm.updateViewLayout(FlyingBallView.this, wlp);
    }

    /**
     * Decodes all five state images once; the drawable ids come from ResUtils.getResId by name.
     */
    private void resToBitmap(Context context) {
        fullBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtils.getResId(context, "drawable", "gowan_float_view_icon_default"));
        halfBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtils.getResId(context, "drawable", "gowan_float_view_icon_default_half"));
        touchBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtils.getResId(context, "drawable", "gowan_float_view_icon_touch"));
        leftBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtils.getResId(context, "drawable", "gowan_float_view_icon_hide_left"));
        rightBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                ResUtils.getResId(context, "drawable", "gowan_float_view_icon_hide_right"));
    }

    private int dip2Px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Used for both rootContainView and rootView; it adds nothing to LinearLayout.
     */
    class RootLinearLayout extends LinearLayout {

        public RootLinearLayout(Context context) {
            super(context);
        }
    }

    /**
     * Handles the three menu items; the position given at construction picks the action.
     */
    class ItemClick implements OnClickListener {
        int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (position) {
                // Opens the account page with the landscape flag, clears isserviced and closes the
                // menu.
                case 1:
                    AccountActivity.startAccountActivity(mContext, Constants.ACCOUNT_PAGE_INDEX,isLandscape);
                    isserviced = false;
                    closePopupWindow();
                    break;
                case 2:
                    // Asks for confirmation first; nothing changes unless the second button is
                    // pressed.
                    baseHintDialog = new BaseHintDialog(mContext);
                    baseHintDialog.setTitle("切换账号提示");
                    baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏。");
                    baseHintDialog.showBottomAction();
                    // The first listener only closes the dialog; the second performs the switch.
                    baseHintDialog.setBottomActionClick(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseHintDialog.dismiss();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Before broadcasting, it closes the dialog and menu and clears
                            // ApiClient.fromId.
                            baseHintDialog.dismiss();
                            closePopupWindow();
                            Intent intent = new Intent();
                            // The action name is this prefix joined with the host package name,
                            // and the package is also sent as an extra.
                            intent.setAction("com.evlenor.change.user" + mContext.getPackageName());
                            intent.putExtra("packageName", mContext.getPackageName());
                            ApiClient.fromId = null;
                            mContext.sendBroadcast(intent);
                        }
                    });
                    baseHintDialog.show();
                    break;
                // Opens the account view with the arguments shown, clears isserviced and closes
                // the menu.
                case 3:
                    AccountActivity.showAccountView(mContext,isLandscape,5, 0, null);
                    isserviced = false;
                    closePopupWindow();
                    break;
            }
        }
    }
}
