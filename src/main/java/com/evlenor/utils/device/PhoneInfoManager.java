/*
 * Collects device and app information behind static methods, most of which hand the call straight
 * to DeviceUtils, along with a notice flag kept in SharedPreferences. A lazily created singleton
 * keeps the application context in a static field and carries public fields that begin with
 * default values, such as the build version level and a zero-filled IMEI string.
 */
package com.evlenor.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class PhoneInfoManager{

    /**
     * Static fields are read from Build once, when the class is initialised.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;

    public static String androidVersion = Build.VERSION.RELEASE;

    public int androidLevel = Build.VERSION.SDK_INT;
    public String IMEI = "000000000000000";
    public String mac = "";
    public String deviceInfo = "";
    public String utma= "";
    public String resolution = "";

    public String android_Id = "";

    private static Context mContext;

    //双重校验锁式（Double CheckLock）
    private static volatile PhoneInfoManager instance;

    /**
     * Keeps the application context rather than the one passed in, so no Activity is held; only
     * the first context is stored and later ones are ignored, and the instance is built with
     * double-checked locking.
     */
    public static PhoneInfoManager getInstance(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (instance == null) {
            synchronized (PhoneInfoManager.class) {
                if (instance == null) {
                    instance = new PhoneInfoManager(context);
                }
            }
        }
        return instance;
    }

    private PhoneInfoManager(Context context){
        mContext = context.getApplicationContext();
    }



    /**
     * Holds the class lock while resolving the label; returns null if the package lookup or label
     * load throws.
     */
    public static String getAppName(Context context) {
        synchronized (PhoneInfoManager.class) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
                return info.loadLabel(packageManager).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static boolean getNoticeState(Context context)
    {
        // It reads the same file and key that setNoticeState writes, and defaults to true if the
        // flag was never set.
        return context.getSharedPreferences("qxyx_notice_state", Context.MODE_PRIVATE).getBoolean("notice_state", true);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * discarded.
     */
    public static void setNoticeState(Context context, boolean noticeState)
  {
    SharedPreferences sp =  context.getSharedPreferences(  "qxyx_notice_state" , Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("notice_state", noticeState);
    editor.commit();
  }

  public static String getImeiFirstCode(Context context)
  {
        return DeviceUtils.getImeiFirstCode(context);
  }

  public static String getOaidCode(Context context)
  {
        return DeviceUtils.getOaidCode(context);
  }

  public static String getMacAddress(Context context)
  {
        return DeviceUtils.getMacAddress(context);
  }

  public static String getDeviceInfo()
  {
      return DeviceUtils.getDeviceInfo();
  }

  public static String getGenerateUtma()
  {
      return DeviceUtils.generateUtma();
  }

  public static String getResolution(Context context)
  {
      return DeviceUtils.getResolution(context);
  }

  public static String getAndroidId(Context context)
  {
      return DeviceUtils.getAndroidId(context);
  }

  public static String getDisplay(Context context)
  {
      return DeviceUtils.getDisplay(context);
  }

  public static String getPhoneType()
  {
      return DeviceUtils.getPhoneType();
  }

  public static String getOper(Context context)
  {
      return DeviceUtils.getOper(context);
  }

  /**
   * Always returns the fixed string "0,0" without reading the context or any location source.
   */
  public static String getLocation(Context context)
  {
      return "0,0";
  }

  public static String getNet(Context context)
  {
      return DeviceUtils.getNet(context);
  }

  public static int[] getHeightAndWidth(Context context)
  {
      return DeviceUtils.getHeightAndWidth(context);
  }

}
