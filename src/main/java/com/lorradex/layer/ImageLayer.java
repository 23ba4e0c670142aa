/*
 * Draws one bitmap for a layer after the base layer's own draw. The bitmap comes from the keyframe
 * source first, then from drawable by image id, then from the asset resolved in the constructor,
 * and it is scaled by the global scale factor inside the parent matrix. getBounds reports that
 * asset's scaled size, mapped through boundsMatrix.
 */
package com.lorradex.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageLayer extends BaseLayer {
  public final Paint paint = new com.lorradex.graphics.LayerPaint(3);
  public final Rect srcRect = new Rect();
  public final Rect dstRect = new Rect();
  /**
   * Resolved once by image id; while it is null, draw and getBounds do only the base class's work.
   */
  public final com.lorradex.hl.h layerModel;
  public com.lorradex.animation.KeyframeAnimation<Bitmap, Bitmap> bitmapSource;
  public com.lorradex.animation.KeyframeAnimation<ColorFilter, ColorFilter> colorFilterSource;

  public ImageLayer(com.lorradex.hl.f composition, LayerModel layerModel) {
    super(composition, layerModel);
    this.layerModel = composition.i(layerModel.getImageId());
  }

  /**
   * Returns null only when all three sources come up empty.
   */
  private Bitmap loadBitmap() {
    if (this.bitmapSource != null) {
      Bitmap bitmap = this.bitmapSource.getValue();
      if (bitmap != null) {
        return bitmap;
      }
    }

    String fileName = this.layer.getImageId();
    Bitmap bitmap = drawable.jq(fileName);
    if (bitmap != null) {
      return bitmap;
    } else {
      com.lorradex.hl.h imageAsset = this.layerModel;
      return imageAsset != null ? imageAsset.es() : null;
    }
  }

  @Override
  public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    super.draw(canvas, parentMatrix, parentAlpha);
    Bitmap bitmap = this.loadBitmap();
    if (bitmap != null && !bitmap.isRecycled() && this.layerModel != null) {
      float scale = com.lorradex.util.ScaleUtils.getScale();
      this.paint.setAlpha(parentAlpha);
      // Without a source the paint keeps whatever filter it already had.
      if (this.colorFilterSource != null) {
        this.paint.setColorFilter(this.colorFilterSource.getValue());
      }

      canvas.save();
      canvas.concat(parentMatrix);
      this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
      // With scale 2, a 100x50 bitmap in the else branch gets a 200x100 dstRect; the int casts
      // truncate any fraction.
      if (drawable.i()) {
        this.dstRect.set(0, 0, (int)(this.layerModel.v() * scale), (int)(this.layerModel.m() * scale));
      } else {
        this.dstRect.set(0, 0, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
      }

      canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
      canvas.restore();
    }
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    super.getBounds(outBounds, parentMatrix, applyParents);
    if (this.layerModel != null) {
      float scale = com.lorradex.util.ScaleUtils.getScale();
      // Overwrites whatever super.getBounds wrote into outBounds.
      outBounds.set(0.0F, 0.0F, this.layerModel.v() * scale, this.layerModel.m() * scale);
      this.boundsMatrix.mapRect(outBounds);
    }
  }
}
