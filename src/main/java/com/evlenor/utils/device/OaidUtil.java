/*
 * Obtains the device OAID through the identifier SDK and a helper backed by a native library,
 * keeps it in a process-wide singleton and passes it to a caller's callback.
 * MdidSdkApplicationInit must run first, because it probes the app's assets and native library
 * directories, loads the library and only then creates the OaidTempHelper whose listener records
 * the ID. oaidSdkInit then sets up the certificate once, reports an empty result at once if no
 * helper exists, and otherwise starts the SDK with this object as its listener. Results arrive
 * through onSupport or through the helper's listener, and both store the value with setOaid before
 * forwarding it, so getOaid returns the latest ID, or an empty string before any result.
 */
package com.evlenor.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.evlenor.utils.callback.onOaidCallBack;
import com.evlenor.utils.futils.LoggerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class OaidUtil implements IIdentifierListener {


    /**
     * 对应申请的移动安全联盟证书com.ar60k7cw.tnnm1.cert.pem
     */
    public static final String ASSET_FILE_NAME_CERT = "com.ar60k7cw.tnnm1.cert.pem";
    public static final String TAG = "OaidUtil";
    /**
     * Stored as the OAID when InitSdk throws an Error; it is a mutable static, so other code can
     * replace it.
     */
    public static String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";
    public OaidTempHelper oaidTempHelper;
    /**
     * Caller callback saved by oaidSdkInit and read by both result paths; the helper listener
     * skips delivery while it is still null.
     */
    onOaidCallBack mOaidCallBack;

    //双重校验锁式（Double CheckLock）
    private static volatile OaidUtil instance;

    /**
     * volatile so a value written through setOaid on one thread is visible to threads calling
     * getOaid; it stays empty until a result arrives.
     */
    private volatile String mOaid = "";

    /**
     * Each probe in MdidSdkApplicationInit assigns this, and the native library load step sets it
     * in every branch, so that step decides its final value.
     */
    private boolean oaidInit;

    /**
     * Double-checked creation: the outer test avoids locking once the instance exists, the inner
     * test stops two threads that both saw null from building two instances, and volatile on
     * instance makes the finished object visible.
     */
    public static OaidUtil getInstance() {
        if (instance == null) {
            synchronized (OaidUtil.class) {
                if (instance == null) {
                    instance = new OaidUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before oaidSdkInit, since it is the only place oaidTempHelper is created; the
     * helper exists only if System.loadLibrary succeeds and the helper's constructor does not
     * throw.
     */
    public void MdidSdkApplicationInit(Context context) throws Exception{
        int value;
        oaidInit = true;
        try {
            InputStream temp;
            // Opening and closing the asset serves only as an existence test; an IOException
            // counts as missing.
            temp = context.getAssets().open("39285EFA.dex");
            temp.close();
            value = 1;
        } catch (IOException e) {
            value = 0;
        }
        if (value == 0) {
            oaidInit = false;
        }
        /**
         * 检查A3AEECD8.dex
         */
        try {
            InputStream temp;
            temp = context.getAssets().open("A3AEECD8.dex");
            temp.close();
            value = 1;
        } catch (IOException e) {
            value = 0;
        }
        if (value == 0) {
            oaidInit = false;

        }
        // libSuffix is added to every library name, so the file checks and loadLibrary all use the
        // same suffix.
        String libSuffix = "";
        // 检查libsecsdk.so
        ApplicationInfo ai = context.getApplicationInfo();
        String nativeLibraryDir = ai.nativeLibraryDir;
        File file = new File(nativeLibraryDir, "libsecsdk" + libSuffix + ".so");
        // When the file is absent from the app's native library directory, checkSoByDynamic
        // searches the class loader's native directories instead.
        if (file.exists()) {
            oaidInit = true;
        } else {
            // 查询是否有为动态加载的情况
            oaidInit = checkSoByDynamic("libsecsdk" + libSuffix + ".so");
        }
        /**
         * 检测SO文件是否存在
         */

        File msaoaidsecFile = new File(nativeLibraryDir, "libmsaoaidsec" + libSuffix + ".so");
        LoggerUtil.d("msaoaidsecFile = " + msaoaidsecFile.toString());
        LoggerUtil.d("绝对路径 = " + msaoaidsecFile.getAbsolutePath());
        LoggerUtil.d("是否可读 = " + msaoaidsecFile.canRead());
        LoggerUtil.d("父目录存在 = " + msaoaidsecFile.getParentFile().exists());

        try {
            // loadLibrary takes the bare name, which maps to the lib...so file probed above; on
            // either failure oaidTempHelper stays null and a later oaidSdkInit reports an empty
            // result.
            System.loadLibrary("msaoaidsec" + libSuffix);
            LoggerUtil.d("SO文件加载成功");
            // 成功初始化OaidTempHelper
            oaidTempHelper = new OaidTempHelper(
                    oaidListener,
                    "msaoaidsec" + libSuffix);
            oaidInit = true;
        } catch (UnsatisfiedLinkError e) {
            LoggerUtil.d("SO文件加载失败: " + e.getMessage());
            oaidInit = false;
        } catch (Exception e) {
            LoggerUtil.d("OaidTempHelper初始化失败: " + e.getMessage());
            oaidInit = false;
        }


        if (!oaidInit) {
            /**
             * 缺少SO文件
             */
            LoggerUtil.d("缺少so文件,获取oaid失败");
            return;
        }


    }

    /**
     * Stores the callback first, so any result path can reach it; when no helper exists the
     * callback receives an empty string and the SDK is never started.
     */
    public void oaidSdkInit(Context context, String cem, onOaidCallBack oaidCallBack) {
        LoggerUtil.d("开始获取oaid");
        mOaidCallBack = oaidCallBack;

        // isCertInit survives across calls, so after a successful InitCert later requests skip it,
        // while a failed or throwing attempt leaves it false and is retried next time.
        if (!isCertInit) {
            try {
                // The PEM text is an empty string if the asset cannot be read.
                isCertInit = MdidSdkHelper.InitCert(context,
                        loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT));
            } catch (Error error) {
                LoggerUtil.d(error, "oaidSdkInit");
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }

        /**
         * 检查oaid接口初始化
         */
        if(oaidTempHelper==null){
            LoggerUtil.d("oaidTempHelper为空！");
            oaidCallBack.OnResult("");
            return;
        }
        try {
            /**
             * 设置oaid获取超时时间
             */
            MdidSdkHelper.setGlobalTimeout(5 * 1000L);
        }catch (Error error){
            LoggerUtil.d(error, "oaidSdkInit");
        }

        // code stays 0 when InitSdk throws; 0 matches none of the listed codes, so the final else
        // branch calls onSupport with the placeholder supplier right after DEFAULT_ID is stored.
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context, false, true, false, false, this);
        } catch (Error error) {
            getInstance().setOaid(DEFAULT_ID);
            LoggerUtil.d(error, "oaidSdkInit");
        }

        // The error and unknown-code branches hand this empty supplier to onSupport, so the
        // callback fires synchronously. For the sync and async result codes the SDK itself calls
        // onSupport on this listener with the real supplier.
        IdSupplier supplier = new IdSupplierImpl();


        // The return code chooses the log message and level, and whether the empty supplier is
        // reported.
        if (code == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(supplier);
        } else if (code == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(supplier);
        } else if (code == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(supplier);
        } else if (code == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(supplier);
        } else if (code == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(supplier);
        } else if (code == 1008614) {
            Log.i(TAG, "result delay (async)");
        } else if (code == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            onSupport(supplier);
            Log.w(TAG, "getDeviceIds: unknown code: " + code);
        }

    }

    /**
     * Kept on the singleton, so in practice it records certificate setup once per process.
     */
    private boolean isCertInit = false;
    /**
     * 设置oaid
     */
    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    /**
     * 获取oaid
     */
    public String getOaid(){return mOaid;}

    /**
     * 通过反射读取类加载器的原生库目录，检查其中是否存在指定的so文件
     */
    private boolean checkSoByDynamic(String soName) {
        try {
            ClassLoader classLoader = this.getClass().getClassLoader();
            // Relies on the loader's direct superclass declaring a pathList field and on
            // DexPathList holding nativeLibraryDirectories; any reflection failure is caught as
            // Throwable and yields false.
            Field field = classLoader.getClass().getSuperclass().getDeclaredField("pathList");
            field.setAccessible(true);
            Object pathListObj = field.get(classLoader);
            field = Class.forName("dalvik.system.DexPathList").getDeclaredField("nativeLibraryDirectories");
            field.setAccessible(true);
            Object nativeLibraryObj = field.get(pathListObj);
            List dirList = (List)nativeLibraryObj;
            Iterator iterator = dirList.iterator();

            while(iterator.hasNext()) {
                File dir = (File)iterator.next();
                // Returns on the first directory that holds the file; an empty list ends the loop
                // and falls through to false.
                if ((new File(dir.getAbsolutePath() + "/" + soName)).exists()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * readLine strips line endings, so each line, the last included, is re-appended with '\n'; on
     * IOException it logs and returns an empty string.
     */
    public static String loadPemFromAssetFile(Context context, String assetFileName) {
        try {
            InputStream is = context.getAssets().open(assetFileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }

            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }
    /**
     * Called both by the SDK and by oaidSdkInit's own fallback branches; a null supplier is logged
     * and ignored, otherwise the OAID is cached on the singleton and passed to the stored
     * callback.
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        getInstance().setOaid( idSupplier.getOAID());
        mOaidCallBack.OnResult(idSupplier.getOAID());
    }


    /**
     * 获取oaid,使用OaidTempHelper.AppIdsUpdater 回调方式
     */
    OaidTempHelper.AppIdsUpdater oaidListener = new OaidTempHelper.AppIdsUpdater() {
        // Caches the ID even when no callback is stored yet, so getOaid still sees results that
        // arrive before oaidSdkInit.
        @Override
        public void onIdsValid(String oaid) {
            LoggerUtil.d("sdk获取的oaid："+oaid);
            getInstance().setOaid(oaid);
            if(mOaidCallBack != null) mOaidCallBack.OnResult(oaid);
        }
    };

}
