/*
 * Applies a staged SDK upgrade by swapping directories. A new copy is unpacked under
 * filesDir/ucpaysdk/temp/UCPaySDK, and the live copy sits under codeCacheDir/UCPaySDK. Each has a
 * jars/entry.xml whose version readVersionFromXml extracts. checkUpgrade compares the two versions
 * and, if the staged one is newer, renames the live copy aside and the staged copy into place. It
 * then marks plugin files read-only, clears SDK state, updates CommonVars.SDK_VERSION, and finally
 * deletes the whole temp directory. A static flag makes this check effectively run once per
 * process across all instances.
 */
package cn.uc.paysdk.upgrade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.xml.XmlVersionReader;
import cn.uc.paysdk.state.SdkStateCleaner;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.log.SdkLogger;

import java.io.File;

public class SdkUpgradeController {

    public static final String JARS_DIR_NAME = "jars";

    public static final String ENTRY_FILE_NAME = "entry.xml";
    /**
     * SDK根目录
     */
    public static final String SDK_DIR_NAME = "UCPaySDK";
    private static final String TAG = "SDKUpgradeCtrl";

    private static final String ROOT_DIR_NAME = "ucpaysdk";
    private static final String TEMP_DIR_NAME = "temp";

    private final String tempDir;
    private final String sdkDir;
    private final String tempSdkDir;
    private final String entryXmlPath;
    private final String tempEntryXmlPath;

    /**
     * Shared by all instances. It becomes true only after a staged temp directory was examined
     * without an exception, and is reset to false on any exception so a later call retries.
     */
    private static boolean upgradeChecked = false;

    /**
     * 构造方法
     *
     * @param activity 上下文
     */
    public SdkUpgradeController(Activity activity) {
        Context appContext = activity.getApplicationContext(); // SDK 的临时目录使用 filesdir
        String filesBaseDir = appContext.getFilesDir().getAbsolutePath(); // 临时路径
        // Example: a filesDir of F gives tempDir F/ucpaysdk/temp and tempEntryXmlPath
        // F/ucpaysdk/temp/UCPaySDK/jars/entry.xml.
        this.tempDir = filesBaseDir + File.separator + ROOT_DIR_NAME + File.separator + TEMP_DIR_NAME;
        this.tempSdkDir = this.tempDir + File.separator + SDK_DIR_NAME;
        this.tempEntryXmlPath = this.tempSdkDir + File.separator + JARS_DIR_NAME
                + File.separator + ENTRY_FILE_NAME;
        // 总是使用 codeCacheDir 作为最终应用路径
        String finalBaseDir = appContext.getCodeCacheDir().getAbsolutePath();
        SdkLogger.debug(TAG, "Constructor: Using finalBaseDir (codeCacheDir): " + finalBaseDir);

        // this.sdkDir 是 SDK 的最终路径
        this.sdkDir = finalBaseDir + File.separator + SDK_DIR_NAME;
        // Example: a codeCacheDir of C gives sdkDir C/UCPaySDK and entryXmlPath
        // C/UCPaySDK/jars/entry.xml.
        this.entryXmlPath = this.sdkDir + File.separator + JARS_DIR_NAME + File.separator + ENTRY_FILE_NAME;
    }

    public void checkUpgrade() {
        try {
            if (upgradeChecked) {
                SdkLogger.debug(TAG, "已经检查升级信息!不需要再检查!");
                return;
            }
            // Gives "" when no live entry.xml exists or it fails to parse.
            String curVersion = readVersionFromXml(this.entryXmlPath);

            // Only raises SDK_VERSION, when versionCompare reports a positive result; a lower
            // installed version leaves it unchanged.
            if (!TextUtils.isEmpty(curVersion) && VersionUtil.versionCompare(curVersion, CommonVars.SDK_VERSION) > 0) {
                CommonVars.SDK_VERSION = curVersion;
            }

            // Without a temp directory nothing was staged, and upgradeChecked stays false, so a
            // later call checks again.
            boolean existTempFolder = new File(this.tempDir).exists();
            if (existTempFolder) {
                String newVersion = readVersionFromXml(this.tempEntryXmlPath);
                SdkLogger.debug(TAG, "检查版本, 当前版本号:" + curVersion + ",新版本号:" + newVersion);
                if (!TextUtils.isEmpty(newVersion) && VersionUtil.versionCompare(newVersion, curVersion) > 0) {
                    SdkLogger.debug(TAG, "新版本号，大于当前版本号，执行文件夹重命名操作");
                    // 旧版本先移入临时路径（随 finally 删除），重命名失败时移回原处
                    File oldSDKFolder = new File(this.tempDir + File.separator + "old" + SDK_DIR_NAME);
                    // Moving the live copy out first frees the sdkDir name for the rename below;
                    // the result is ignored, and with no live copy the old folder simply never
                    // exists.
                    new File(this.sdkDir).renameTo(oldSDKFolder);
                    File tempSDKFolder = new File(this.tempSdkDir);
                    boolean success = tempSDKFolder.renameTo(new File(this.sdkDir));
                    SdkLogger.debug(TAG, "重命名文件夹" + (success ? "成功" : "失败") + " src:" + this.tempSdkDir + "  dest" + this.sdkDir);
                    if (success) {
                        // SDK更新后，设置插件为只读
                        try {
                            File jarsDir = new File(this.sdkDir + File.separator + JARS_DIR_NAME);
                            if (jarsDir.exists() && jarsDir.isDirectory()) {
                                File[] plugins = jarsDir.listFiles();
                                if (plugins != null) {
                                    for (File plugin : plugins) {
                                        String pluginName = plugin.getName();
                                        // Only regular files ending in .apk or .jar are changed;
                                        // passing false twice clears write permission for
                                        // everyone, not just the owner.
                                        if (plugin.isFile() && (pluginName.endsWith(".apk") || pluginName.endsWith(".jar"))) {
                                            if (plugin.setWritable(false, false)) {
                                                SdkLogger.debug(TAG, "Set plugin to read-only: " + pluginName);
                                            } else {
                                                SdkLogger.error(TAG, "FAILED to set plugin to read-only: " + pluginName);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // State clearing and the version bump run only after a successful swap; a
                        // failure while setting permissions is caught above and does not block
                        // them.
                        SdkStateCleaner.clear(); //在升级完成后，应该要清空一下
                        CommonVars.SDK_VERSION = newVersion;
                    } else {
                        // Puts the previous live copy back under sdkDir so a failed swap leaves
                        // the old version usable; this rename's result is not checked either.
                        oldSDKFolder.renameTo(new File(this.sdkDir));
                    }
                }
                // Set even when the staged version is not newer, so an older staged copy is
                // discarded by the finally block and not examined again.
                upgradeChecked = true;
            } else {
                SdkLogger.debug(TAG, "jar文件夹不存在, 不需要做文件夹替换操作");
            }
        } catch (Exception e) {

            SdkLogger.error(TAG, 5026, "检查升级失败!" + e.getMessage());
            upgradeChecked = false;
        } finally {
            // Runs on every path, including the early return when upgradeChecked is already true,
            // so a staged directory never outlives a call; this also removes the old copy moved
            // aside during a swap.
            deleteRecursively(this.tempDir); //递归删除临时路径
        }
    }

    /**
     * The version on disk takes precedence; the in-memory SDK_VERSION is used only when entry.xml
     * is missing or yields an empty version.
     */
    public String getCurrentVersion() {
        String xmlVersion = readVersionFromXml(this.entryXmlPath);
        if (TextUtils.isEmpty(xmlVersion)) {
            xmlVersion = CommonVars.SDK_VERSION;
        }
        return xmlVersion;
    }

    public static String readVersionFromXml(String xmlPath) {
        // Returns "" for a missing file or any Throwable from parsing, which is logged with code
        // 5027; callers test the result with TextUtils.isEmpty.
        if (!new File(xmlPath).exists()) {
            return "";
        }
        XmlVersionReader accessor = new XmlVersionReader();
        try {
            accessor.parse(xmlPath);
            return accessor.getVersion();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SdkLogger.error(TAG, 5027, "xml parse失败：" + xmlPath + " error:" + throwable.getMessage());
        }
        return "";
    }

    /**
     * Removes children depth-first, then the path itself. Delete results are ignored, so one
     * undeletable child leaves its parent in place without any error.
     */
    public static void deleteRecursively(String deleteFile) {
        try {
            if (TextUtils.isEmpty(deleteFile)) {
                return;
            }

            File file = new File(deleteFile);
            if (!file.exists()) {
                return;
            }

            if (file.isDirectory()) {
                // 如果是目录，递归删除目录中的所有文件
                File[] arrayOfFile = file.listFiles();
                if (arrayOfFile != null && arrayOfFile.length > 0) {
                    for (int i = 0; i < arrayOfFile.length; i++) {
                        deleteRecursively(arrayOfFile[i].toString());
                    }
                }
            }
            // 如果是文件或空目录，直接删除
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
