/*
 * Decodes bitmaps from drawable resources or from file paths, keeps them in one process-wide
 * LruCache bounded by total byte size, and wraps them in BitmapDrawable or NinePatchDrawable for
 * views. Resource lookups go through getBitmapForRes, which resolves the name to an id, decodes
 * once and caches under a "res:" key. File lookups use a "file:" key, so a resource and a path
 * with the same text never share an entry. Every caller of the same key gets the same Bitmap
 * instance, so a change to it shows in every drawable built from it. The nested SampleViewUtil
 * builds rounded-rectangle GradientDrawables in code and never touches the cache.
 */
package com.evlenor.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;

/**
 * 图片缓存：按资源名或文件路径解码的 Bitmap 保存在内存中，重复使用
 */
public class BitmapCache {

    /**
     * The budget is an eighth of the VM's maximum heap, counted in bytes; for a 256 MB heap that
     * is 32 MB. Math.min keeps the cast within int range.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measuring entries in bytes makes the cache evict the least recently used bitmaps
            // once their summed byte counts pass the budget, rather than counting entries.
            return value.getByteCount();
        }
    };

    /**
     * 按 drawable 资源名取图片，找不到时返回 null
     */
    public static Drawable getDrawable(Context context, String name) {
        // An unknown name or a failed decode gives null here instead of an empty drawable.
        Bitmap bitmap = getBitmapForRes(context, name);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 按 drawable 资源名取 .9 图片；图片不带 .9 信息时按普通图片返回，找不到时返回 null
     */
    public static Drawable getNinePatchDrawable(Context context, String name) {
        Bitmap bitmap = getBitmapForRes(context, name);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // Only a bitmap decoded from a compiled nine-patch resource carries a chunk; a plain image
        // falls through to the BitmapDrawable below. The empty Rect means no padding.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 解码存储卡上的图片文件，解码失败时返回 null
     */
    public static Bitmap getBitmapForSDCard(Context context, String absolutePath) {
        String key = "file:" + absolutePath;
        Bitmap bitmap = CACHE.get(key);
        // Failed decodes are not cached, so a file that appears later is decoded on the next call.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(absolutePath);
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private static Bitmap getBitmapForRes(Context context, String name) {
        String key = "res:" + name;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // getIdentifier returns 0 for an unknown name; nothing is cached then, so the lookup
            // repeats on every call.
            if (id == 0) {
                return null;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 代码生成的圆角背景
     */
    public static class SampleViewUtil {

        /**
         * 圆角色块：radius 为圆角半径（px）；strokeWidth 大于0时只画该宽度的描边，否则填充颜色
         */
        public static Drawable getCorner(int color, int radius, int strokeWidth) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(radius);
            // With a stroke the fill is transparent, giving an outline only; for example,
            // strokeWidth 2 draws a 2 px border in color around an empty inside.
            if (strokeWidth > 0) {
                drawable.setColor(Color.TRANSPARENT);
                drawable.setStroke(strokeWidth, color);
            } else {
                drawable.setColor(color);
            }
            return drawable;
        }

        /**
         * 从上到下渐变的圆角色块：radius 为圆角半径（px）；strokeWidth 大于0时加一圈 endColor 的描边
         */
        public static Drawable getGradientCorner(int startColor, int endColor, int radius, int strokeWidth) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{startColor, endColor});
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(radius);
            if (strokeWidth > 0) {
                // The border reuses the bottom colour of the gradient, so it blends into the lower
                // edge.
                drawable.setStroke(strokeWidth, endColor);
            }
            return drawable;
        }
    }
}
