/*
 * Loads images into ImageViews through a process-wide cache keyed by URL. getNetImage tags the
 * view with the URL and shows a cached bitmap directly. Otherwise it stores a null placeholder and
 * hands off to downImage, which runs on a NetWorkThreadManager worker. A later request for a URL
 * whose entry is still null polls the cache once a second, up to 30 times, on the main-thread
 * handler. Results reach the view through bitHandler messages, which are dropped when the view's
 * tag no longer equals the URL, so a reused view does not show an older image.
 */
package com.evlenor.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.threadpool.NetWorkThreadManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	/**
	 * A key with a null value means a load is in progress, which getNetImage checks so it does not
	 * start a second download. The only removal is a null entry that times out, so loaded bitmaps
	 * stay in the cache.
	 */
	private static Map<String, Bitmap> cacheMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static Drawable defaultDraw = null;
	/**
	 * Bound to the main looper, so view updates run on the UI thread. A what=1 message carries the
	 * downloaded bitmap in its bundle, while a what=2 message carries only the URL and re-reads
	 * the bitmap from cacheMap. Both first check that the view's tag still equals the URL.
	 */
	private static Handler bitHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String url = msg.getData().getString("url");
				Bitmap bitmap = msg.getData().getParcelable("bitmap");
				ImageView imageView = (ImageView) msg.obj;
				if (imageView == null || url == null || !url.equals(imageView.getTag())) {
					return;
				}
				imageView.setImageBitmap(bitmap);
			} else if (msg.what == 2) {
				String url = msg.getData().getString("url");
				ImageView imageView = (ImageView) msg.obj;
				if (imageView == null || url == null || !url.equals(imageView.getTag())) {
					return;
				}
				if (cacheMap.containsKey(url)) {
					imageView.setImageBitmap(cacheMap.get(url));
				}
			}
		}
	};

	private synchronized static void putCache(String url, Bitmap bitmap) {
		cacheMap.put(url, bitmap);
	}

	public static void getNetImage(final Context context, final String url, final ImageView imageView) {
		getNetImage(context, url, imageView, 0);
	}

	/**
	 * 带圆角
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public static void getNetImageRect(final Context context, final String url, final ImageView imageView) {
		// Passes a corner radius of 360 pixels, which toRoundCornerImage uses for both axes of
		// every corner.
		getNetImage(context, url, imageView, 360);
	}

	public static void getNetImage(final Context context, final String url, final ImageView imageView, int pixels) {
		// An empty URL returns before the view is touched. The tag is set before the scheme check,
		// so even a rejected URL replaces the view's previous tag and blocks late results for the
		// older URL.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (imageView != null) {
			imageView.setTag(url);
		}
		if (defaultDraw == null) {
			defaultDraw = new BitmapDrawable();
		}
		// A URL passes if it contains "http" anywhere, which covers https as well.
		if (!url.contains("http") && !url.contains("https")) {
			Log.e("gowan_sdk", "image url is err " + url);
			return;
		}
		if (cacheMap != null && cacheMap.containsKey(url)) {
			Bitmap bitmap = cacheMap.get(url);
			// A null entry means another call's download is still running. Instead of downloading
			// again, this polls every 1000 ms, and after 30 misses (about 30 seconds) it removes
			// the entry so that the next call downloads afresh. The view is held through a
			// WeakReference so a pending poll does not keep it alive, and the one-element array
			// lets the anonymous Runnable count its tries.
			if (bitmap == null) {
				final int[] tryCount = { 0 };
				final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
				Runnable waitRunnable = new Runnable() {
					@Override
					public void run() {
						tryCount[0] += 1;
						Bitmap cachedBitmap = cacheMap.get(url);
						if (cachedBitmap == null) {
							if (tryCount[0] < 30) {
								// 1秒后继续尝试
								bitHandler.postDelayed(this, 1000);
							} else {
								// 超时清除缓存，
								cacheMap.remove(url);
							}
						} else {
							final ImageView iv = imageViewRef.get();
							if (iv == null) {
								return;
							}
							Object tag = iv.getTag();
							if (tag == null || !url.equals(tag.toString())) {
								return;
							}
							Message message = new Message();
							Bundle data = new Bundle();
							data.putString("url", url);
							message.what = 2;
							message.setData(data);
							message.obj = iv;
							// Sends what=2 rather than setting the bitmap here, so the handler
							// re-reads the cache and checks the tag once more.
							bitHandler.sendMessage(message);
						}
					}
				};
				// 1秒钟尝试读取
				bitHandler.postDelayed(waitRunnable, 1000);
			} else if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// Marks the URL as loading before the download starts, and shows the empty default
			// drawable meanwhile.
			putCache(url, null);
			if (imageView != null) {
				imageView.setImageDrawable(defaultDraw);
			}
			downImage(context, url, imageView, pixels);
		}
	}

	private static void downImage(final Context context, final String url, final ImageView imageView, final int pixels) {
		// The rounded result is cached under the plain URL. Later calls for that URL therefore get
		// whichever shape was loaded first, whatever pixels they pass. A null result is still
		// stored as null and no message is sent, so any waiting pollers keep polling until they
		// time out.
		NetWorkThreadManager.getInstance().execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("url", url);
				if (bitmap == null) {
					LoggerUtil.d("下载开始：" + url);
					cacheMap.put(url, null);
					bitmap = getNetBitmap(context, url);
					if (pixels != 0 && bitmap != null) {
						bitmap = toRoundCornerImage(bitmap, pixels);
					}
					LoggerUtil.d("下载完成：" + url);
					message.what = 1;
					data.putParcelable("bitmap", bitmap);
					cacheMap.put(url, bitmap);
				}
				if (bitmap != null) {
					message.setData(data);
					// The message holds the view strongly, and the handler's tag check decides
					// whether the view is updated.
					message.obj = imageView;
					bitHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 获取Bitmap, 当前只返回默认图片
	 * 
	 * @param path
	 * @return
	 */
	private static Bitmap getNetBitmap(Context mContext, String path) {
		// The path is not read. The method looks up a drawable by name in the app's own package
		// and returns its bitmap, so every URL yields the same image.
		Bitmap mBitmap = null;
		// 给默认图片
		if (mBitmap == null) {
			mBitmap = drawableToBitmap(mContext.getResources().getDrawable(mContext.getResources().getIdentifier("gowan_nodata_cat", "drawable", mContext.getPackageName())));
		}
		return mBitmap;
	}

	private static boolean isCmwapType(Context ctx) {
		ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		String extraInfo = info.getExtraInfo();
		if (extraInfo == null) {
			return false;
		}
		if ("cmwap".equalsIgnoreCase(extraInfo)//
				|| "3gwap".equalsIgnoreCase(extraInfo)//
				|| "uniwap".equalsIgnoreCase(extraInfo)//
		) {
			return true;
		}
		return false;
	}

	/**
	 * drawable转换成bitmap
	 * 
	 * @param drawable
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		// Works only when the drawable is a BitmapDrawable; any other type fails the cast with a
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	/**
	 * 将图片调整为圆角
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	private static Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
		// 需要将bitmap转化为可以操作的bitmap
		Bitmap convertBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws a filled rounded rectangle the size of the source into a new transparent ARGB_8888
		// bitmap, then draws the source over it.
		Canvas canvas = new Canvas(convertBmp);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);// 设置画笔无锯齿
		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so the corners
		// stay transparent. The paint colour matters only in that it is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return convertBmp;
	}

}
