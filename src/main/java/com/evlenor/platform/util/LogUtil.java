/*
 * Turns usage counters kept in SpUtils preferences into compact pipe-separated report strings, and
 * zeroes them again. Each generate or get method reads a fixed set of integer keys, skips zero
 * counts and joins the rest as label:count. Its reset partner writes 0 to the same keys, so a
 * report taken right after a reset is empty. setMenulog is the writer for the four menu counters
 * that getMenuLog reads.
 */
package com.evlenor.platform.util;

import android.content.Context;
import android.text.TextUtils;

import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.storage.SpUtils;

public class LogUtil {

    /**
     * Scans keys log_i_j for i from 0 to 9 and j from 0 to 1. Index 0 is labelled "浮标". Index 9 is
     * labelled "广告" and stops after its first non-zero j. Indexes 1 to 8 appear only when
     * isFirstSend is true and a name is stored under menu_i. Example: log_0_1=3 and log_9_0=2 give
     * "浮标-0-1:3|广告-9-0:2".
     */
    public static String generateFloatViewLog(Boolean isFirstSend,Context mContext){
        StringBuilder logMsg = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 2; j++) {
                int times = SpUtils.getIntValue(mContext, "log_" + i + "_" + j);
                if (times != 0) {
                    if(i == 0) {
                        logMsg.append("浮标-"+i + "-" + j + ":" + times + "|");
                    }else if(i == 9){
                        logMsg.append("广告-"+i + "-" + j + ":" + times + "|");
                        break;
                    }else{
                        if(isFirstSend){
                            String floatMenuName = SpUtils.getStringValue(mContext,"menu_"+i);
                            if(!TextUtils.isEmpty(floatMenuName)){
                                logMsg.append(floatMenuName+"-"+i + "-" + j + ":" + times + "|");
                            }
                        }
                    }
                }
            }
        }
        // Drops the trailing separator left by the last entry; this is skipped when nothing was
        // appended.
        if (logMsg.length() > 0) {
            logMsg.deleteCharAt(logMsg.length() - 1);
        }



        return logMsg.toString();

    }

    public static void resetFloatViewLog(Context mContext){
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 2; j++) {
                SpUtils.setIntValue(mContext, "log_" + i + "_" + j, 0);
            }
        }
    }

    /**
     * Reads log2_1 to log2_8, so log2_3=5 and log2_7=1 give "3:5|7:1".
     */
    public static String generateLoginRegisterLog(Context mContext){
        StringBuilder logMsg = new StringBuilder();
        for (int i = 1; i < 9; i++) {
            int times = SpUtils.getIntValue(mContext, "log2_" + i);
            if (times != 0) {
                logMsg.append(i+ ":" + times + "|");
            }
        }
        if (logMsg.length() > 0) {
            logMsg.deleteCharAt(logMsg.length() - 1);
        }

        return logMsg.toString();
    }

    public static void resetLoginRegisterLog(Context mContext){
        for (int i = 1; i < 9; i++) {
            SpUtils.setIntValue(mContext, "log2_" + i,0);
        }
    }

    /**
     * Only counters above zero are listed, in the fixed order hot, gift, gonglue, my.
     */
    public static String getMenuLog(Context mContext){
        StringBuilder menulog = new StringBuilder();
        int hotcount = SpUtils.getIntValue(mContext,"log_account_hot");
        if(hotcount > 0){
            menulog.append("热点:"+hotcount+"|");
        }
        int gift = SpUtils.getIntValue(mContext,"log_account_gift");
        if(gift > 0){
            menulog.append("礼包:"+gift+"|");
        }
        int gonglue = SpUtils.getIntValue(mContext,"log_account_gonglue");
        if(gonglue > 0){
            menulog.append("攻略:"+gonglue+"|");
        }
        int my = SpUtils.getIntValue(mContext,"log_account_my");
        if(my > 0){
            menulog.append("账号:"+my);
        }

        LoggerUtil.d("getMenuLog:"+menulog.toString(),"sendLog");
        return menulog.toString();
    }

    public static void resetMenulog(Context mContext){
        SpUtils.setIntValue(mContext,"log_account_hot",0);
        SpUtils.setIntValue(mContext,"log_account_gift",0);
        SpUtils.setIntValue(mContext,"log_account_gonglue",0);
        SpUtils.setIntValue(mContext,"log_account_my",0);
    }

    /**
     * Positions 0 to 3 pick the counter key. The stored count is read, raised by one and written
     * back, so position 1 with a stored 4 leaves log_account_gift at 5.
     */
    public static void setMenulog(Context mContext,int position){
        String key = null;
        switch (position){
            case 0:
                key = "log_account_hot";
                break;
            case 1:
                key = "log_account_gift";
                break;
            case 2:
                key = "log_account_gonglue";
                break;
            case 3:
                key = "log_account_my";
                break;
        }
        int current = SpUtils.getIntValue(mContext,key);
        current ++;
        SpUtils.setIntValue(mContext,key,current);
        LoggerUtil.d(key+":"+current,"sendLog");
    }
}
