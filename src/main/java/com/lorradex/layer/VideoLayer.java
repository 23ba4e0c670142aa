/*
 * Shows a video instead of a bitmap. The constructor sizes the layer from its asset, wraps a
 * TextureView obtained from the composition's asset manager in a VideoFrame, and adds that frame
 * to the animation view's parent, off-screen. Each draw lays the frame out at the stored size and
 * draws it straight into the layer's canvas under the parent matrix, without calling the image
 * draw. An attach listener re-parents the frame whenever the animation view is attached to a
 * window again.
 */
package com.lorradex.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorradex.hl.LottieAnimationView;
import com.lorradex.hl.ma;

public class VideoLayer extends ImageLayer {

    /**
     * Stays -1 when the constructor returns early, which makes draw a no-op.
     */
    public float videoWidth = -1;
    public float videoHeight = -1;
    public LottieAnimationView animationView;
    public com.lorradex.hl.h.v_2.v_3 frameCallback;
    public VideoFrame videoFrame;

    public VideoLayer(com.lorradex.hl.f composition, LayerModel layerModel,
                      Context context, com.lorradex.hl.h.v_2.v_3 frameCallback) {
        super(composition, layerModel);
        this.frameCallback = frameCallback;
        if (this.layerModel == null || composition == null) {
            return;
        }

        animationView = composition.m();
        if (animationView == null) {
            return;
        }

        float scale = com.lorradex.util.ScaleUtils.getScale();
        // Truncated to whole pixels before being stored as floats.
        videoWidth = (int) (this.layerModel.v() * scale);
        videoHeight = (int) (this.layerModel.m() * scale);

        ma imageAssetsManager = composition.v();
        View videoView = null;
        if (imageAssetsManager != null) {
            videoView = imageAssetsManager.v("videoview:", null);
        }
        // Any other view type leaves videoFrame null, so draw and attachVideoFrame do nothing.
        if (videoView instanceof TextureView) {
            videoFrame = new VideoFrame(context, (TextureView) videoView, frameCallback);
        }
        animationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if ((animationView == v)) {
                    reattach(VideoLayer.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        attachVideoFrame();
    }

    private static void reattach(VideoLayer videoLayer) {
        videoLayer.attachVideoFrame();
    }

    private void attachVideoFrame() {
        if (videoFrame != null) {
            // A view can have only one parent, so the frame is detached first; addView would
            // otherwise throw.
            ViewParent oldParent = videoFrame.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(videoFrame);
            }
            ViewParent newParent = animationView.getParent();
            if (newParent instanceof ViewGroup) {
                // Moved off-screen; the frame is drawn into the layer's canvas instead.
                videoFrame.setTranslationX(Integer.MAX_VALUE);
                ((ViewGroup) newParent).addView(videoFrame);
            }
        }
    }

    /**
     * Forces width and height as EXACTLY specs, then lays the view out at the measured size it
     * settled on.
     */
    private static void measureView(View view, int width, int height) {
        view.layout(0, 0, width, height);
        int measuredWidth =
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight =
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (videoWidth > 0 && videoFrame != null) {
            canvas.save();
            canvas.concat(parentMatrix);
            applyAlpha(parentAlpha);
            float alpha = getCurrentAlpha();

            // Re-measured on every draw with the sizes computed in the constructor.
            measureView(videoFrame, (int) videoWidth, (int) videoHeight);
            videoFrame.setAlpha(alpha);
            videoFrame.draw(canvas);
            canvas.restore();
        }
    }
}
