/*
 * Static helpers for an Android SDK. They read manifest meta-data and asset properties, keep an
 * encoded phone/password pair in app-private storage, and check form input with regular
 * expressions. They also build StateListDrawable backgrounds for the pressed, selected and enabled
 * states, and query and launch installed packages. Install flows copy an APK out of assets on a
 * ThreadManager worker and then post to a Handler on the main looper, so FileUtil.installPackage
 * runs on the main thread after the copy step. No instance state exists; the only shared effects
 * are the files and folders these methods and the static initializer create.
 */
package com.evlenor.platform.util;

import android.R;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.evlenor.platform.Constants;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.image.BitmapCache;
import com.evlenor.utils.storage.FileUtil;
import com.evlenor.utils.threadpool.ThreadManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Relative to the external storage root; the static initializer below creates it.
	 */
	private static final String DATA_DIR = "/Android/data/GOwan/cache";
	private static final String IMSI_FILE = "/Android/data/GOwan/code/DQ.DAT";
	private static final String KEY_DOU_ID = "di";
	private static final String XML_Gowan_CQ = "cq";
	/**
	 * Name of the private preferences file that writeIMSI2XML writes to.
	 */
	private static final String XML_IMSI = "dq";
	/**
	 * getRandomUserNameOrPassword picks the leading letter from this alphabet, and its length of
	 * 26 matches the index range 0..25 that Math.random()*26 produces.
	 */
	public static final String chars = "abcdefghijklmnopqrstuvwxyz";

	static {
		// Runs once at class load. The cache folder is created only when external storage is
		// mounted, and a failed mkdirs is ignored.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File cache = new File(Environment.getExternalStorageDirectory(),
					DATA_DIR);
			if (!cache.exists()) {
				cache.mkdirs();
			}
		}
	}

	// 脱敏手机号
	public static String getMaskedPhone(String mPhoneNumber) {
		// Only an 11-character string is masked. Characters 0-2 are kept, 3-6 become four
		// asterisks and 7-10 are kept, so "13812345678" becomes "138****5678". Null or any other
		// length is returned unchanged.
		if (null != mPhoneNumber && 11 == mPhoneNumber.length()) {
			StringBuilder sb = new StringBuilder();
			sb.append(mPhoneNumber.substring(0, 3));
			sb.append("****");
			sb.append(mPhoneNumber.substring(7));
			return sb.toString();
		}
		return mPhoneNumber;
	}

	public static String getGameName(Context mContext) {

		// Returns whatever getString yields for the key, which is null when the key is absent. The
		// empty string is returned only when the app's own package cannot be found.
		PackageManager mPackageManager = mContext.getPackageManager();
		try {
			ApplicationInfo appinfo = mPackageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = appinfo.metaData;
			return metadata.getString("GOWAN_GAMENAME");

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isAdvertPackage(Context mContext) {
		// True when a properties file at that path is reachable through the class loader of the
		// context's runtime class, so it must be packaged as a Java resource rather than as an
		// Android asset. The file is never opened.
		return mContext.getClass().getResource("/META-INF/gowanConfig.properties") != null;

	}

	public static String strs2str(String[] strings){
		// Appends a single space after every element, including the last. So {"a","b"} gives "a b
		// ", an empty array gives "" and null gives null.
		if(strings==null)
			return null;
		StringBuffer result=new StringBuffer();
		for (String str : strings) {
			result.append(str+" ");
		}
		return result.toString();
	}

	public static String[] getStrings(String str){
		// String.split drops trailing empty pieces, so "a b " from strs2str splits back into
		// {"a","b"}. A null string throws.
		return str.split(" ");
	}

	public static String getGameVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		if (manager == null) {
			return "";
		}
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			// Concatenating with "" turns a null versionName into the text "null". A missing
			// PackageManager gives "" while a missing package gives null, so callers must handle
			// both.
			String version = info.versionName + "";
			LoggerUtil.d(version,"game version");
			return version;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取Assets下指定Properties文件中的数据信息
	 * @param context
	 * @param propertiesName 获取指定Properties文件名称
	 * @param propertyName 通过文件获取其文件存储key值
	 * @return
	 */
	public static String getAssetsPropertiesData(Context context,String propertiesName, String propertyName) {
		// A null or empty file name returns null before the asset is opened. A missing asset or a
		// missing key also yields null.
		if (TextUtils.isEmpty(propertiesName)) {
			return null;
		}
		Properties mProperties = new Properties();
		InputStream mInputStream = null;
		AssetManager mAssetManager = context.getAssets();
		try {
			mInputStream = mAssetManager.open(propertiesName);
			mProperties.load(mInputStream);
			return mProperties.getProperty(propertyName);
		} catch (IOException er) {
			er.printStackTrace();
		}
		return null;
	}

	public static String getMetaData(Context mContext, String meta) {

		PackageManager mPackageManager = mContext.getPackageManager();
		try {
			ApplicationInfo appinfo = mPackageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = appinfo.metaData;

			// Concatenating with "" turns any meta-data value into text, so an integer 100 becomes
			// "100" and a missing key becomes the text "null" rather than null. getMeta below
			// returns "" for a missing key instead.
			return metadata.get(meta) + "";

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean getIsChangeChanleId(Context mContext) {

		PackageManager mPackageManager = mContext.getPackageManager();
		try {
			ApplicationInfo appinfo = mPackageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = appinfo.metaData;
			// getBoolean returns false when the key is missing or does not hold a boolean, so the
			// result is false unless the manifest sets it to true.
			return metadata.getBoolean("GOWAN_IsChange_ChanleId");

		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
		return false;

	}

	public static String getOldId(Context mContext) {
		PackageManager mPackageManager = mContext.getPackageManager();
		try {
			ApplicationInfo appinfo = mPackageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = appinfo.metaData;
			// Uses the same string conversion as getMetaData with a fixed key: a missing key gives
			// "null" and a missing package gives "".
			return metadata.get("GOWAN_OLDID") + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * sd卡上面存储手机的imsi是否编码可能是一个问题呀，考虑一下，
	 * 
	 * @param ctx
	 * @param file
	 * @param imsi
	 */
	private static void writeIMSI2File(Context ctx, File file, String imsi) {
		// Creates the parent folders if needed, then writes the EncoderUtil-encoded value;
		// FileOutputStream truncates, so any earlier content is replaced. In the finally block
		// each of the three stacked streams is closed in its own try, so one failing close does
		// not skip the others.
		if (file == null || imsi == null)
			return;
		OutputStream out = null;
		OutputStreamWriter writer = null;
		BufferedWriter bw = null;
		try {

			File folder = file.getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file.createNewFile();
			out = new FileOutputStream(file);
			writer = new OutputStreamWriter(out);
			bw = new BufferedWriter(writer);
			bw.write(EncoderUtil.encode(imsi));
			bw.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void writeIMSI2XML(Context ctx, String imsi) {
		if (imsi == null)
			return;
		SharedPreferences spfc = ctx
				.getSharedPreferences(XML_IMSI, Context.MODE_PRIVATE);
		// commit writes synchronously, so the caller blocks until the encoded value under key "i"
		// is on disk.
		spfc.edit().putString("i", EncoderUtil.encode(imsi)).commit();

	}

	public static void writeAccount2SDcard(Context context, String phone, String pwd) {
		LoggerUtil.d("writeAccount2SDcard");
		if (phone == null || pwd == null)
			return;
		// The "||" separator is what getAccountFromSDcard splits on. A phone or password that
		// itself contains "||" will not read back as two parts.
		String sdCardData = phone + "||" + pwd;
		String info = EncoderUtil.encode(sdCardData);
		// App-private storage: no other app may read the account and password.
		File file = new File(
				context.getFilesDir(),
				Constants.ACCOUNT_PASSWORD_FILE.substring(0,
						Constants.ACCOUNT_PASSWORD_FILE.lastIndexOf("/")));
		// Calls mkdirs unless the folder already exists as a directory. If mkdirs fails, for
		// example because a plain file sits at that path, the method returns without writing.
		if (!(file.exists() && !file.isFile())) {
			if (!file.mkdirs()) {
				return;
			}
		}
		// The text after the last slash of Constants.ACCOUNT_PASSWORD_FILE is the file name inside
		// the folder built above. getAccountFromSDcard rebuilds exactly the same path.
		file = new File(
				file,
				Constants.ACCOUNT_PASSWORD_FILE.substring(
						Constants.ACCOUNT_PASSWORD_FILE.lastIndexOf("/") + 1,
						Constants.ACCOUNT_PASSWORD_FILE.length()));
		// Removes the earlier file so the new encoded text fully replaces it.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
		try {
			// Any exception during the write is printed and swallowed, so callers get no signal
			// that saving failed.
			OutputStream outStream = new FileOutputStream(file);
			outStream.write(info.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the (phone, password) pair stored by writeAccount2SDcard. It returns null when the
	 * file is missing or empty, when reading or decoding throws, or when the decoded text does not
	 * split into exactly two parts.
	 */
	public static Pair<String, String> getAccountFromSDcard(Context context) {
		LoggerUtil.d("getAccountFromSDcard");
		File file = new File(
				context.getFilesDir(),
				Constants.ACCOUNT_PASSWORD_FILE.substring(0,
						Constants.ACCOUNT_PASSWORD_FILE.lastIndexOf("/")));
		file = new File(
				file,
				Constants.ACCOUNT_PASSWORD_FILE.substring(
						Constants.ACCOUNT_PASSWORD_FILE.lastIndexOf("/") + 1,
						Constants.ACCOUNT_PASSWORD_FILE.length()));
		InputStream input = null;
		String plainText = null;
		String encryptText = null;
		try {
			input = new FileInputStream(file);
			int len = (int) file.length();
			// A zero-length file returns null before a buffer is made; otherwise the buffer is
			// sized to the whole file length.
			if (len == 0)
				return null;
			byte[] buffer = new byte[len];
			input.read(buffer);
			encryptText = new String(buffer);
			plainText = EncoderUtil.decode(encryptText);
			// The pipes are escaped because | means alternation in a regex. "a||b" gives {"a","b"}
			// and is returned, while "a||b||c" gives three parts and falls through to null.
			String[] accounts = plainText.split("\\|\\|");
			if (accounts != null && accounts.length == 2) {
				return new Pair<String, String>(accounts[0], accounts[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// 用于检测组件的注册情况
	public static void checkManifest(Context ctx, int type, String clz) {
		// Looks the named class up in this app's manifest. An undeclared component makes the
		// lookup throw, and that exception is rethrown unchecked so the caller fails at once. A
		// type other than 0, 1 or 2 performs no check.
		PackageManager pm = ctx.getPackageManager();
		ComponentName cn = new ComponentName(ctx, clz);
		try {
			switch (type) {
			case 0:// activity
				pm.getActivityInfo(cn, 0);
				break;
			case 1:// service
				pm.getServiceInfo(cn, 0);
				break;
			case 2:// receiver
				pm.getReceiverInfo(cn, 0);
				break;
			}
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
	}

	// 用于检测金额输入
	public static boolean formatMoney(String money) {
		if (money == null || "".equals(money)) {
			return false;
		}
		// The negative lookahead rejects a leading 0 followed by a digit, as well as "0" or "0.0…"
		// on their own; the rest allows digits with at most two decimals. So "12", "12.5" and
		// "0.05" pass, while "012", "0", "0.00" and "1.234" fail.
		String regex = "^(?!0(\\d|\\.0+$|$))\\d+(\\.\\d{1,2})?$";
		if (money.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示信息
	 * 
	 * @param context
	 * @param s
	 */
	public static void toastInfo(Context context, String s) {
		// Toast.makeText needs a thread with a Looper, so callers on worker threads need one.
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	public static StateListDrawable getStateListDrawable(Context context,
			String index, String value) {
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable picks the first entry that matches in insertion order. Pressed and
		// selected show the value image, and the enabled entry, added last, covers every other
		// enabled state with the index image. A disabled view matches no entry.
		bg.addState(new int[] { R.attr.state_pressed },
				BitmapCache.getDrawable(context, value));
		bg.addState(new int[] { R.attr.state_selected },
				BitmapCache.getDrawable(context, value));
		bg.addState(new int[] { R.attr.state_enabled },
				BitmapCache.getDrawable(context, index));
		return bg;
	}

	public static StateListDrawable getStateListDrawable(Context context,
			int checked, int unchecked) {
		StateListDrawable bg = new StateListDrawable();
		// Same state order as the String overload, but the images are resource ids, and
		// getDrawable is called separately for pressed and selected.
		bg.addState(new int[] { R.attr.state_pressed },
				context.getResources().getDrawable(checked));
		bg.addState(new int[] { R.attr.state_selected },
				context.getResources().getDrawable(checked));
		bg.addState(new int[] { R.attr.state_enabled },
				context.getResources().getDrawable(unchecked));
		return bg;
	}
	/**
	 * 获得圆角状态颜色描边
	 * */
	public static StateListDrawable getStateCornerListDrawable(Context context, int checked, int unchecked, int type) {
		// checked and unchecked are colors passed to BitmapCache.SampleViewUtil.getCorner along
		// with the caller's type and 0. Pressed and selected get the checked color; the enabled
		// entry, added last, gets the unchecked color.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { R.attr.state_pressed }, BitmapCache.SampleViewUtil.getCorner(checked, type, 0));
		bg.addState(new int[] { R.attr.state_selected }, BitmapCache.SampleViewUtil.getCorner(checked, type, 0));
		bg.addState(new int[] { R.attr.state_enabled }, BitmapCache.SampleViewUtil.getCorner(unchecked, type, 0));
		return bg;
	}

	public static StateListDrawable getStateListNinePatchDrawable(
			Context context, String checked, String unchecked) {
		// A view that is pressed, selected, focused or checked shows the checked nine-patch. The
		// enabled entry comes last, so it applies only when none of those states is set.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { R.attr.state_pressed },
				BitmapCache.getNinePatchDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_selected },
				BitmapCache.getNinePatchDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_focused },
				BitmapCache.getNinePatchDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_checked },
				BitmapCache.getNinePatchDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_enabled },
				BitmapCache.getNinePatchDrawable(context, (unchecked)));
		return bg;
	}

	public static StateListDrawable getColorListNinePatchDrawable(
			Context context, int checked, String unchecked) {
		StateListDrawable bg = new StateListDrawable();
		// One ColorDrawable instance is shared by the pressed and selected entries. The resting
		// enabled state uses the nine-patch named by unchecked.
		ColorDrawable color = new ColorDrawable(checked);
		bg.addState(new int[] { R.attr.state_pressed }, color);
		bg.addState(new int[] { R.attr.state_selected }, color);
		bg.addState(new int[] { R.attr.state_enabled },
				BitmapCache.getNinePatchDrawable(context, (unchecked)));
		return bg;
	}

	public static StateListDrawable getStateCheckBoxDrawable(Context context,
			String checked, String unchecked) {
		StateListDrawable bg = new StateListDrawable();
		// Entries are matched in insertion order: pressed first, then enabled. The checked and
		// window_focused entries can therefore match only a view that is not enabled.
		bg.addState(new int[] { R.attr.state_pressed },
				BitmapCache.getDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_enabled },
				BitmapCache.getDrawable(context, unchecked));
		bg.addState(new int[] { R.attr.state_checked },
				BitmapCache.getDrawable(context, checked));
		bg.addState(new int[] { R.attr.state_window_focused },
				BitmapCache.getDrawable(context, checked));
		return bg;
	}

	public static StateListDrawable getColorList(Context context, int color,
			int colorNormal) {
		StateListDrawable bg = new StateListDrawable();
		// Each drawable is built once and reused across states. The fixed 7 is the same type
		// argument that getStateCornerListDrawable takes from its caller.
		Drawable checkedDrawable = BitmapCache.SampleViewUtil.getCorner(color, 7, 0);
		Drawable uncheckedDrawable =  BitmapCache.SampleViewUtil.getCorner(colorNormal, 7, 0);
		bg.addState(new int[] { R.attr.state_pressed },
				checkedDrawable);
		bg.addState(new int[] { R.attr.state_selected },
				checkedDrawable);
		bg.addState(new int[] { R.attr.state_enabled },
				uncheckedDrawable);
		return bg;
	}

	public static StateListDrawable getNormalColorList(Context context, int color,
			int colorNormal) {
		StateListDrawable bg = new StateListDrawable();
		// Flat-colour form of getColorList: plain ColorDrawables shared between pressed and
		// selected, with no call into BitmapCache.
		Drawable checkedDrawable = new ColorDrawable(color);
		Drawable uncheckedDrawable = new ColorDrawable(colorNormal);
		bg.addState(new int[] { R.attr.state_pressed },
				checkedDrawable);
		bg.addState(new int[] { R.attr.state_selected },
				checkedDrawable);
		bg.addState(new int[] { R.attr.state_enabled },
				uncheckedDrawable);
		return bg;
	}

	/**
	 * 截取字符串
	 * 
	 * @param str
	 *            源字符串
	 * @param str_s
	 *            开始截取的字符
	 * @param str_t
	 *            结束截取的字符
	 * @return String(被截取后的字符串)
	 */
	public static String substringStatusStr(String str, String str_s,
			String str_t) {
		if (str != null) {
			try {
				// Takes the text after the first str_s, then cuts it at the first str_t from that
				// point. For "a[b]c" with "[" and "]" the result is "b". An empty str_s returns ""
				// at once. A missing str_t makes substring(0, -1) throw, and the catch returns "".
				// Null str gives "".
				if ("".equals(str_s)) {
					return "";
				}
				str = str.substring(str.indexOf(str_s) + str_s.length());
				str = str.substring(0, str.indexOf(str_t));
			} catch (Exception e) {
				str = "";
				e.printStackTrace();
			}
			return str;
		}
		return "";
	}

	/**
	 * 判断栈顶Activity
	 * 
	 * @param ctx
	 * @return 0:本应用在前台, 1:安装器在前台, 2:其他
	 */
	public static int isMyAppTopActivity(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Treats index 0 as the foreground task, since getRunningTasks returns the most recent
		// task first. An empty list returns 2.
		List<ActivityManager.RunningTaskInfo> tasks = am
				.getRunningTasks(Integer.MAX_VALUE);
		if (tasks.isEmpty()) {
			return 2;
		}
		ActivityManager.RunningTaskInfo task = tasks.get(0);
		ComponentName topActivity = task.topActivity;
		if (ctx.getPackageName().equals(topActivity.getPackageName())) {
			return 0;
		}
		if ("com.android.packageinstaller".equals(topActivity.getPackageName())) {
			return 1;
		}
		return 2;
	}

	public static boolean isPackageInstalled(Context ctx, String pkgName) {
		// The name is trimmed before lookup, so " com.x " matches "com.x". Any lookup failure, not
		// only an unknown name, counts as not installed.
		if (pkgName == null || "".equals(pkgName.trim())) {
			return false;
		}
		try {
			ctx.getPackageManager().getPackageInfo(pkgName.trim(),
					PackageManager.GET_GIDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false when the package is absent. Otherwise it returns true for a package with
	 * FLAG_SYSTEM, or else when hasRooted finds an su binary. The su check is reached only for an
	 * installed non-system package.
	 */
	public static boolean isRootOrSystem(Context ctx, String pkgName) {
		if (pkgName == null || "".equals(pkgName.trim())) {
			return false;
		}
		PackageInfo info;
		try {
			info = ctx.getPackageManager().getPackageInfo(pkgName.trim(),
					PackageManager.GET_GIDS);
		} catch (NameNotFoundException e) {
			return false;
		}
		LoggerUtil.d("安装了安全软件");
		if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			LoggerUtil.d("系统软件");
			return true;
		}
		if (hasRooted()) {
			return true;
		}
		return false;
	}

	public static boolean hasRooted() {
		// Checks only whether files exist at these two fixed paths; nothing is executed.
		File su = new File("/system/bin/su");
		File xsu = new File("/system/xbin/su");
		return su.exists() || xsu.exists();
	}

	// 按480宽度适配
	public static int compatibleToWidth(Context context, int width) {
		// Scales a size meant for a 480-pixel-wide layout by the shorter screen side, so the
		// result is the same in either orientation. On 1080x1920, 100 becomes 1080*100/480 = 225,
		// and integer division drops any fraction.
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		if (widthPixels > heightPixels) {
			return heightPixels * width / 480;
		}
		return widthPixels * width / 480;
	}

	// 按800高度适配
	public static int compatibleToHeight(Context context, int height) {
		// Scales by the longer side against an 800-pixel design height. On 1080x1920, 100 becomes
		// 1920*100/800 = 240.
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		if (widthPixels > heightPixels) {
			return widthPixels * height / 800;
		}
		return heightPixels * height / 800;
	}

	public static boolean openApplication(Context context, String packageName) {
		// Returns false without starting anything when no launcher activity is found for the
		// package.
		Intent intent = createIntentByPackageName(context, packageName);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	public static Intent createIntentByPackageName(Context context,
			String packageName) {
		// A blank name returns null. The comparison below uses packageName untrimmed, so
		// surrounding spaces cause no match.
		if (packageName == null || packageName.trim().equals("")) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every MAIN/LAUNCHER activity on the device and keeps the first whose package
		// equals packageName exactly.
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		ResolveInfo match = null;
		if (apps != null) {
			int count = apps.size();
			for (int i = 0; i < count; i++) {
				ResolveInfo info = apps.get(i);
				ActivityInfo activityInfo = info.activityInfo;
				if (packageName.equals(activityInfo.packageName)) {
					match = info;
					break;
				}
			}
		}
		if (match == null) {
			return null;
		}
		ComponentName component = new ComponentName(packageName,
				match.activityInfo.name);
		Intent intent = new Intent();
		intent.setComponent(component);
		// NEW_TASK lets the intent be started from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installPackage(Context ctx, File file) {
		LoggerUtil.d("安装包 ---> " + file);
		if (ctx == null || file == null)
			return;
		// Opens the installer through ACTION_VIEW with the APK MIME type and a file Uri. The file
		// is logged before the null check.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 校验用户名规则
	 * 
	 * @param userName
	 *            用户输入的用户名
	 * @return Pair<Boolean,String> 判断结果
	 */
	public static Pair<Boolean, String> validUserName(String userName) {
		String promptInfo = null;
		boolean isValid = false;
		// Checks run in order, and only the first failure is reported: length 6-20, then the first
		// character, then the whole string. A valid name returns (true, null).
		if (userName == null || (userName.length() < 6)
				|| (userName.length() > 20)) {
			promptInfo = "有效帐号为6-20位";
		} else {
			// The range 65-122 runs from 'A' to 'z', so it also admits [ \ ] ^ _ and `.
			// containOther rejects those, so "_abc123" fails with the letters-and-digits message
			// instead.
			if (userName.charAt(0) < 65 || userName.charAt(0) > 122) {
				promptInfo = "帐号必须以字母开头";
			} else {
				if (containOther(userName)) {
					promptInfo = "账号只能包含数字和字母";
				} else {
					isValid = true;
				}
			}
		}
		return new Pair<Boolean, String>(isValid, promptInfo);
	}

	private static boolean containOther(String name) {
		// matches needs the whole string to fit, so one stray character makes this true. An empty
		// string fits the * and gives false.
		String str = "^[" + "\\da-zA-Z" + "]*$";
		return !name.matches(str);
	}

	/**
	 * 校验密码规则
	 * 
	 * @param pwd
	 *            用户输入的密码
	 * @return Pair<Boolean,String> 判断结果
	 */
	public static Pair<Boolean, String> validPassWord(String pwd) {
		String promptInfo = null;
		boolean isValid = false;
		// Length is tested before content, and a valid password returns (true, null).
		if (pwd == null || (pwd.length() < 6) || (pwd.length() > 32)) {
			promptInfo = "密码不能少于6位且不能大于32位";
		} else {
			if (getChinese(pwd)) {
				promptInfo = "密码不能包含中文";
			} else {
				isValid = true;
			}
		}
		return new Pair<Boolean, String>(isValid, promptInfo);
	}

	/**
	 * 判断字符串中是否包含中文
	 * 
	 * @param str
	 *            待校验字符串
	 * @return 是否为中文
	 * 
	 */
	public static boolean getChinese(String str) {
		boolean hasChinese = false;
		if (str == null || "".equals(str.trim())) {
			return false;
		}
		char[] pwd = str.toCharArray();
		for (int i = 0; i < pwd.length; i++) {
			// Each char is tested on its own against U+4E00..U+9FA5, and the loop stops at the
			// first hit. Null, empty or all-blank input returns false.
			if (Pattern.matches("[一-龥]", String.valueOf(pwd[i]))) {
				hasChinese = true;
				break;
			}
		}
		return hasChinese;
	}

	public static String getMeta(Context ctx, String name) {
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = appinfo.metaData;
			// Unlike getMetaData, a missing Bundle or key gives "" rather than "null", and
			// toString keeps the value's own text.
			if (metadata != null && metadata.containsKey(name)) {
				return metadata.get(name).toString();
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String ToDBC(String input) { 
		   char[] c = input.toCharArray(); 
		   for (int i = 0; i< c.length; i++) { 
		       // Converts full-width to half-width. The ideographic space 12288 becomes an ASCII
		       // space, and chars 65281..65374 shift down by 65248 onto 33..126, so full-width 'Ａ'
		       // (65313) becomes 'A' (65). All other chars are copied unchanged. Null input
		       // throws.
		       if (c[i] == 12288) { 
		         c[i] = (char) 32; 
		         continue;
		       }
		       if (c[i]> 65280&& c[i]< 65375) 
		          c[i] = (char) (c[i] - 65248); 
		         } 
		   return new String(c); 
		 }
	/**
	 * 从字符串中只提取出数字
	 * @param string
	 * @return
	 */
	public static String getNumber(String string) {
		// Deletes every non-digit, so "a1b2 3" gives "123". A null string throws in matcher.
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string);
		return m.replaceAll("").trim();
	}
	
	public static StateListDrawable getGradientCornerListDrawable(Context context, int checked, int unchecked, int type) {
		StateListDrawable bg = new StateListDrawable();
		// The two colors reach getGradientCorner in swapped order: (unchecked, checked) for
		// pressed and selected, (checked, unchecked) for enabled.
		bg.addState(new int[] { R.attr.state_pressed }, BitmapCache.SampleViewUtil.getGradientCorner(unchecked, checked, type, 0));
		bg.addState(new int[] { R.attr.state_selected }, BitmapCache.SampleViewUtil.getGradientCorner(unchecked, checked, type, 0));
		bg.addState(new int[] { R.attr.state_enabled }, BitmapCache.SampleViewUtil.getGradientCorner(checked, unchecked, type, 0));
		return bg;
	}
	
	public static Drawable getStateListDrawable(Context context,
			Bitmap normalRes, Bitmap pressedRes) {
		StateListDrawable bg = new StateListDrawable();
		// Bitmap overload: pressedRes serves pressed and selected, and normalRes serves enabled,
		// each wrapped by BitmapCache.getDrawable.
		bg.addState(new int[] { R.attr.state_pressed },
				BitmapCache.getDrawable(context, pressedRes));
		bg.addState(new int[] { R.attr.state_selected },
				BitmapCache.getDrawable(context, pressedRes));
		bg.addState(new int[] { R.attr.state_enabled },
				BitmapCache.getDrawable(context, normalRes));
		return bg;

	}

	public static String[] getNameCode(Context context, String packageName) {
		String[] info = new String[2];
		try {
			// MATCH_UNINSTALLED_PACKAGES also finds packages removed with their data kept. The
			// result is {versionName, versionCode as text}, or null when the package is not found.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
			info[0] = packageInfo.versionName;
			info[1] = packageInfo.versionCode + "";
			return info;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	
	/**
	 * 判断邮箱是否合法
	 * 
	 * @param email
	 * @return
	 */
	public static boolean emailValidation(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return email.matches(regex);
	}

	/**
	 * 判断登录用户名是否合法
	 * 
	 * @param username
	 * @return
	 */
	public static boolean usernameValidationForLogin(String username) {
		// Allows 5-20 letters, digits, underscores or # signs. Unlike the register rule, it
		// accepts an all-digit name.
		String regex = "^[_0-9A-Za-z#]{5,20}$";
		return username.matches(regex);
	}

	/**
	 * 判断注册用户名是否合法
	 * 
	 * @param username
	 * @return
	 */
	public static boolean usernameValidationForRegister(String username) {
		// The lookahead rejects a name made only of digits, so "12345" fails but "1234a" passes. #
		// is not allowed here.
		String regex = "^(?![0-9]+$)[_0-9A-Za-z]{5,20}$";
		return username.matches(regex);
	}
	
	/**
	 * 密码正则
	 * @param password
	 * @return
	 */
	public static boolean passwordValidation(String password) {
		// Allows 6-20 ASCII letters or digits only. This is stricter than validPassWord, which
		// accepts up to 32 characters of any kind except Chinese.
		String regex = "^[a-zA-Z0-9]{6,20}$";
		return password.matches(regex);
	}
	
	/**
	 * 手机号码验证
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean phoneValidation(String phone) {
		if (phone == null)
			return false;
		// Requires 11 digits, starting with 1 and then 3-9. Spaces, dashes or a country-code
		// prefix fail.
		String regex = "^1[3-9]\\d{9}$";
		return phone.matches(regex);
	}

	/**
	 * 身份证ID验证
	 * 
	 * @param id
	 * @return
	 */
	public static boolean idNumberValidation(String id) {
		if (id == null)
			return false;
		// Checks only the shape: 17 digits, then a digit or X/x. No checksum or date is verified.
		String regex = "^\\d{17}[\\dXx]$";
		return id.matches(regex);
	}

	/**
	 * 以字母开头的前十位加上最后一位随机英文+数字
	 * 
	 * @return 随机账号
	 */
	public static String getRandomUserNameOrPassword() {
		try {
			String ret = "";
			// Builds 12 characters: one lowercase letter, ten digits from Math.random, then one
			// character from getCharAndNum, for example "k4820193756q". The result is written to
			// the log.
			ret = "" + chars.charAt((int)(Math.random()*26));
			for(int i=0;i<10;i++)
			{
				ret += (int)(Math.random()*10);
			}
			ret += getCharAndNum(1);
			LoggerUtil.d("account = "+ret);
			return ret;
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}

	private static String getCharAndNum(int length) {
		try {
			String val = "";
			Random random = new Random();
			for (int i = 0; i < length; i++) {
				// 输出字母还是数字
				String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
				// 字符串
				if ("char".equalsIgnoreCase(charOrNum)) {
					// 小写字母
					int choice = 'a';
					val += (char) (choice + random.nextInt(26));
				} else if ("num".equalsIgnoreCase(charOrNum)) {
					// 数字
					val += String.valueOf(random.nextInt(10));
				}
			}
			return val;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public static void installPackageByAssertFile(final Activity activity, final String newName) {
		// With external storage mounted, the work goes to installBySdCard. Otherwise the APK is
		// copied into the app cache directory on a worker, and this main-looper Handler starts the
		// installer once the worker sends its message.
		if (FileUtil.isMounted()) {
			installBySdCard(activity, newName);
		} else {
			final File father = activity.getCacheDir();
			final File file = new File(father, newName);
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					FileUtil.installPackage(activity, file);
					super.handleMessage(msg);
				}
			};
			ThreadManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// If the cache directory cannot be created, the worker returns early and no
					// install message is sent.
					if (father.exists() && !father.isFile()) { // 检查文件夹是否存在
						installBySelf(activity, file);
						
					} else {
						// 生成目录
						if (!father.mkdirs()) { // 不能生成文件夹
							toastInfo(activity, "请检测您的sd卡是否挂载！~");
							return;
						}else{
							installBySelf(activity, file);
						}
					}
					// The main-looper handler receives this message and calls
					// FileUtil.installPackage on the main thread.
					handler.sendEmptyMessage(0);
				}

			});
		}
	}
	
	private static void installBySelf(final Activity activity, final File file){
		try {
			 // Looks up the asset whose name matches file.getName() under a fixed asset folder.
			 // The asset is opened before the existence check, and every exception, including a
			 // missing asset, is only logged.
			 InputStream is =  activity.getAssets().open("gowan_res/"+file.getName());
			 // Copies in 1 KB chunks only when the file does not exist yet; an existing file is
			 // left as it is.
			 if(!file.exists()){
				 file.createNewFile();
				 FileOutputStream fos = new FileOutputStream(file);
				 byte[] buffer = new byte[1024];
				 int len = 0;
				 while ((len = is.read(buffer)) != -1) {
				 fos.write(buffer, 0, len);
				 }
				 fos.flush();
				 fos.close();
				 is.close();
				 LoggerUtil.d("----------- has been copy to ");
				 String command = "";
				 // Mode 644 makes the copied file readable by other processes, such as the
				 // installer, even though it lies inside this app's directory.
				 String permission = "644";
				 try {
							command = "chmod " + permission + " "
									+ file.getAbsolutePath();
							Runtime runtime = Runtime.getRuntime();
							runtime.exec(command);
						} catch (IOException e) {
							e.printStackTrace();
						}
			 }else{
				 LoggerUtil.d("-----------cunzai ");
			 }
		} catch (Exception e) {
			LoggerUtil.d(e.toString());
		}
	}

	private static void installBySdCard(final Activity activity, final String newName) {
		// Uses a fixed folder under the external storage root. If the folder cannot be created, a
		// toast is shown and nothing is installed.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GOwan/charge";
		File father = new File(path);
		if (father.exists() && !father.isFile()) { // 检查文件夹是否存在
			installSdFile(activity, father, newName);
		} else {
			// 生成目录
			if (!father.mkdirs()) { // 不能生成文件夹
				toastInfo(activity, "请确认您的sd卡是否挂载！~");
				return;
			}
			installSdFile(activity, father, newName);
		}
	}

	private static void installSdFile(final Activity activity, File father, String newName) {
		final File file = new File(father, newName);
		// Created on the calling thread and bound to the main looper, so the install runs there
		// after the worker finishes.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				FileUtil.installPackage(activity, file);
				super.handleMessage(msg);
			}
		};
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// 从assets复制到sd卡
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						InputStream is = activity.getAssets().open("gowan_res/" + file.getName());
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Sent after the copy step whatever its outcome. A file that already existed is
				// not copied again.
				handler.sendEmptyMessage(0);
			}
		});
	}


	/**
	 * 获取指定包的版本号
	 * 
	 * @param context
	 * @param packageName
	 * @return 版本号, 找不到时为-1
	 */
	public static int AppCode(Context context, String packageName) {
		// Uses the same MATCH_UNINSTALLED_PACKAGES lookup as getNameCode but returns the integer
		// versionCode directly.
		try {
			PackageInfo packageInfo = context
					.getPackageManager()
					.getPackageInfo(packageName,
							PackageManager.MATCH_UNINSTALLED_PACKAGES);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public static Bitmap decodeBitmapFromSDCard(Context context, File file) {
		// A null, missing or directory path returns null before BitmapCache decodes the absolute
		// path.
		if (file == null) {
			return null;
		}
		if (!file.exists() || file.isDirectory()) {
			return null;
		}
		return BitmapCache.getBitmapForSDCard(context, file.getAbsolutePath());
	}

	/** Whether page is on site's scheme, host and port; false when either is null. */
	public static boolean isSameSite(String page, String site) {
		if (page == null || site == null) {
			return false;
		}
		Uri p = Uri.parse(page);
		Uri s = Uri.parse(site);
		return p.getHost() != null && p.getHost().equalsIgnoreCase(s.getHost())
				&& p.getScheme() != null && p.getScheme().equalsIgnoreCase(s.getScheme())
				&& p.getPort() == s.getPort();
	}
}
