/*
 * Turns the saved user file's JSON into a UserInfoList and merges it with the account kept in
 * SharedPreferences. Both methods signal "nothing usable" with null rather than an empty list, so
 * callers need only one check.
 */
package com.evlenor.platform.util;

import android.text.TextUtils;

import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.entry.UserInfoList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析用户文件 JHUSER.DAT（格式见 UserInfoList.toJson）。
 */
class UserJsonParserUtil {

    /**
     * 内容为空或损坏时返回 null。
     */
    static UserInfoList parserJsonForUserInfoList(String fileJson) {
        if (TextUtils.isEmpty(fileJson)) {
            return null;
        }
        try {
            // The expected shape is an object holding a "users" array. A missing "users" key or
            // malformed JSON throws here, and the catch below returns null for the whole file
            // rather than a partial list.
            JSONArray array = new JSONObject(fileJson).getJSONArray("users");
            ArrayList<UserInfoInCache> users = new ArrayList<UserInfoInCache>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The opt getters give "" or 0 when a key is missing, so an entry without, for
                // example, login_times still loads with 0.
                UserInfoInCache info = new UserInfoInCache(item.optString("user_name"), item.optString("password"));
                info.setPhone(item.optString("phone"));
                info.setStoken(item.optString("stoken"));
                info.setUserId(item.optString("user_id"));
                info.setLoginTimeStr(item.optString("login_time"));
                info.setLoginType(item.optInt("login_type"));
                info.setLoginTimes(item.optLong("login_times"));
                users.add(info);
            }
            UserInfoList list = new UserInfoList();
            list.setUserInfos(users);
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取用户文件的列表；SharedPreferences 中的用户（pre）不在列表里时放到第一位（它是最近保存的）。
     * 两边都没有用户时返回 null。
     */
    static UserInfoList readJsonForUserInfoListAndPre(UserInfoInCache pre, String fileJson) {
        UserInfoList list = parserJsonForUserInfoList(fileJson);
        // pre counts only when it has a non-empty name. UserSharedPreUtil.getUserInfo returns an
        // object with "" as the name when nothing is saved, and this test treats that as no user.
        boolean hasPre = pre != null && !TextUtils.isEmpty(pre.getUserName());
        if (list == null) {
            if (!hasPre) {
                return null;
            }
            // When the file gives nothing but pre exists, the method starts from a new list, so
            // pre becomes the only entry.
            list = new UserInfoList();
        }
        if (hasPre) {
            boolean found = false;
            for (UserInfoInCache info : list.getUserInfos()) {
                // Matches on the name alone, case-sensitively. For example, with the file holding
                // [a, b], a pre of a leaves the list unchanged, while a pre of c gives [c, a, b].
                if (pre.getUserName().equals(info.getUserName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.getUserInfos().add(0, pre);
            }
        }
        // A file with an empty users array and no pre reaches this point and returns null instead
        // of an empty list.
        if (list.getUserInfos().size() == 0) {
            return null;
        }
        return list;
    }
}
