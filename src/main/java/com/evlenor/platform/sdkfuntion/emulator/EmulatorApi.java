/*
 * Blocks login on emulators when the cached config enables the ban. The check runs isEmulator by
 * reflection, so the detection class is looked up by name at run time. On an emulator it shows a
 * dialog that cannot be cancelled, whose only button finishes the activity.
 */
package com.evlenor.platform.sdkfuntion.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.RefInvoke;

public class EmulatorApi {

    public static boolean banLogin(final Activity mActivity){
        // When the ban is off, returns false at once without running detection.
        if (!ConfigJsonCatchUtil.getBanEmulator(mActivity)){
            return false;
        }
        Object returnObj = RefInvoke.invokeStaticMethod("com.snail.antifake.jni.EmulatorDetectUtil", "isEmulator");
        // A null result counts as not an emulator, so login is allowed.
        if (returnObj != null){
            boolean isEmulator = (Boolean) returnObj;
            if (isEmulator){
                new AlertDialog.Builder(mActivity).setTitle("登录设备为模拟器")
                        .setMessage("使用模拟器设备暂不允许登录游戏").setCancelable(false)
                        .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                            }
                        }).show();
                // True is returned as soon as the dialog is shown; the activity finishes only when
                // the user presses the button.
                return true;
            }
        }
        return false;
    }
}
