/*
 * Wraps the saved-account list and serializes it to one JSON text. The getter hands out the live
 * list, so callers edit it in place, and toJson keeps the stored order.
 */
package com.evlenor.platform.entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户文件 JHUSER.DAT 中保存的账号列表，第一项为最近登录的账号。
 */
public class UserInfoList {

    private ArrayList<UserInfoInCache> userInfos = new ArrayList<UserInfoInCache>();

    public UserInfoList() {
    }

    public ArrayList<UserInfoInCache> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(ArrayList<UserInfoInCache> userInfos) {
        // A null argument is replaced by an empty list, so toJson can always iterate.
        this.userInfos = userInfos != null ? userInfos : new ArrayList<UserInfoInCache>();
    }

    /**
     * 写入文件的格式：{"users":[{"user_name":..,"password":..,"phone":..,"stoken":..,"user_id":..,
     * "login_time":..,"login_type":..,"login_times":..}, ...]}，由 UserJsonParserUtil 读回。
     */
    public String toJson() {
        JSONObject ob = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (UserInfoInCache info : userInfos) {
                JSONObject item = new JSONObject();
                // put drops a key whose value is null, so a null name, password or phone
                // disappears from that user's entry instead of being written as null.
                item.put("user_name", info.getUserName());
                item.put("password", info.getUserPassword());
                item.put("phone", info.getPhone());
                item.put("stoken", info.getStoken());
                item.put("user_id", info.getUserId());
                item.put("login_time", info.getLoginTimeStr());
                item.put("login_type", info.getLoginType());
                item.put("login_times", info.getLoginTimes());
                array.put(item);
            }
            // An empty list still produces {"users":[]}.
            ob.put("users", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob.toString();
    }
}
