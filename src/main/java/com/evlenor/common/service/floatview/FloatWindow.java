/*
 * A draggable floating button hosted directly in the window manager. A touch-down records where
 * the finger sits inside the view and on screen, and each move re-positions the window from those
 * values. On release, a horizontal drag snaps the window to the left or right screen edge, and a
 * release close to the down point counts as a tap that calls FloatWindowManager.switchPopupWindow.
 * setParams must be called before any drag or updateInitWindow, because every position change
 * writes into those params. The static size fields are set in the constructor and later read by
 * the manager when it builds the window params.
 */
package com.evlenor.common.service.floatview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlenor.utils.ui.DimensionUtil;

public class FloatWindow extends LinearLayout {

    private static final String TAG = "FloatWindow";

    /**
     * Static and shared by all instances; each construction overwrites it, and FloatWindowManager
     * reads it after constructing the view.
     */
    public static int viewWidth  = 0;

    public static int viewHeight = 0;

    private static int statusBarHeight;

    private WindowManager windowManager;

    ImageView imageView;

    private WindowManager.LayoutParams mParams;

    private View.OnClickListener mListern;

    private Activity mContext;

    /**
     * Finger offset inside the view at touch-down, subtracted later so the view's corner does not
     * jump under the finger.
     */
    private float xInView;

    private float yInView;

    /**
     * Raw screen position at touch-down, compared against the current position to find drag
     * direction and to detect taps.
     */
    private float xDownInScreen;

    private float yDownInScreen;

    private float xInScreen;

    private float yInScreen;

    private int screenWidth;

    private String fromId;

    private String gameId;

    private long lastMillis;

    public FloatWindow(final Activity context) {
        super(context);
        try {
            mContext = context;
            windowManager = FloatWindowManager.getWindowManager(context);
            viewWidth = DimensionUtil.dip2px(context, 40);
            viewHeight = viewWidth;
            imageView = new ImageView(context);
            LayoutParams imgParams = new LayoutParams(viewWidth, viewHeight);
            imageView.setLayoutParams(imgParams);
            imageView.setBackgroundResource(context.getResources().getIdentifier("gowan_suspend_n", "drawable", context.getPackageName()));
            addView(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                imageView.setBackgroundResource(mContext.getResources().getIdentifier("gowan_suspend_n", "drawable", mContext.getPackageName()));
                // Skips the layout update when the pointer has not left its touch-down point.
                if (xInScreen != xDownInScreen || yInScreen != yDownInScreen) {
                    updateViewPosition();
                }

                break;
            case MotionEvent.ACTION_UP:
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                // Measured before the edge snap moves xInScreen to 0 or the screen width.
                // A tap counts only if both offsets stay under 35 px.
                float xOffset = Math.abs(xDownInScreen - xInScreen);
                float yOffset = Math.abs(yDownInScreen - yInScreen);
                updateLogoWindow(screenWidth);
                if (xOffset < 35 && yOffset < 35) createPopupWindow();
                break;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }
    /**
     * Called from the manager's delayed runnable with the stored coordinates; if setParams was
     * never called, the resulting exception is caught and only printed.
     */
    public void updateInitWindow(int x,int y){
        try {
            mParams.x = x;
            mParams.y = y - 1;
            windowManager.updateViewLayout(this, mParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateLogoWindow(int screenWidth) {
        try {
            // Both branches snap the same way, so only the direction test matters: with no
            // horizontal movement (a tap or a purely vertical drag) no snap happens. For example,
            // with screenWidth 1080 and a release at x 700 (above 540), xInScreen becomes 1080 and
            // mParams.x is set to 1080 - xInView.
            if (xDownInScreen > xInScreen) {
                if (xInScreen <= screenWidth / 2) {
                    xInScreen = 0;
                } else {
                    xInScreen = screenWidth;
                }
                updateViewPosition();
            } else if (xDownInScreen < xInScreen) {
                if (xInScreen <= screenWidth / 2) {
                    xInScreen = 0;
                } else {
                    xInScreen = screenWidth;
                }
                updateViewPosition();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void createPopupWindow() {
        try {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Per-view 500 ms throttle, applied on top of the manager's own throttle in
            // switchPopupWindow.
            if (System.currentTimeMillis() - lastMillis > 500) {
                FloatWindowManager.switchPopupWindow(mContext);
                lastMillis = System.currentTimeMillis();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setParams(WindowManager.LayoutParams params) {
        try {
            mParams = params;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViewPosition() {
        try {
            // Window origin equals raw finger position minus the in-view offset: a finger at raw x
            // 300 that touched 20 px into the view gives x 280.
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView);

            windowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
