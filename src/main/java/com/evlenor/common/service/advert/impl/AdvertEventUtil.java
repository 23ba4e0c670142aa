/*
 * Stores small advert event records in one private SharedPreferences file and runs background work
 * on a shared thread pool. Plain strings are stored as they are, while a Map<String,String> is
 * stored as the text of a JSONObject under one key and rebuilt by loadMap and toMap. Every
 * preference access holds the same static lock, and every write uses apply, so the in-memory value
 * changes at once and the disk write is left to the platform. initThreadPool has to run before
 * submitTask, or tasks are dropped.
 */
package com.evlenor.common.service.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertEventUtil {
    /**
     * Every method opens this same file, so all pools and plain keys share one key space.
     */
    private static final String PREF_NAME = "qx_advert_event_shared_preferences";
    private static final String KEY_NAME = "name";
    /**
     * Static, so one lock covers each single preference read or write from any caller.
     */
    private static final Object mLock = new Object();
    /**
     * Stays null until initThreadPool runs.
     */
    private static ExecutorService mExecutorService;

    public static void putStringValue(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            return prefs.getString(key, defaultValue);
        }
    }

    public static void saveMap(Context context, String key, Map<String, String> map) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // For example, a map a→x is stored as the string {"a":"x"}; saving under an existing
            // key replaces the whole earlier map.
            JSONObject jsonObject = new JSONObject(map);
            editor.putString(key, jsonObject.toString());
            editor.apply();
        }
    }

    public static Map<String, String> loadMap(Context context, String key) {
        Map<String, String> resultMap = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // A missing key reads as an empty string, which skips parsing and returns an empty
            // map.
            String jsonMap = sharedPreferences.getString(key, "");
            if (!jsonMap.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonMap);
                    resultMap = toMap(jsonObject);
                } catch (JSONException e) {
                    // Text that is not a JSON object is only printed, and the empty map made above
                    // is returned, so callers never get null.
                    e.printStackTrace();
                }
            }
            return resultMap;
        }
    }

    /**
     * Rebuilds the map name by name; an object with no names gives null from names(), which yields
     * an empty map.
     */
    private static Map<String, String> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> resultMap = new HashMap<>();
        JSONArray names = jsonObject.names();
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                String key = names.getString(i);
                // getString turns a non-string JSON value, such as a number, into its text, so
                // every value comes back as a String.
                String value = jsonObject.getString(key);
                resultMap.put(key, value);
            }
        }
        return resultMap;
    }

    public static void deleteKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void clearSharedPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }

    public static List<String> getAllKeys(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // Includes every key in the file, whatever type its value has.
            Map<String, ?> allEntries = prefs.getAll();
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                keys.add(entry.getKey());
            }
            return keys;
        }
    }

    /**
     * 初始化线程池
     */
    public static synchronized void initThreadPool(){
        // The pool is made only once and later calls keep it; with five threads, up to five
        // submitted tasks run at the same time.
        if(mExecutorService == null){
            // 固定大小的线程池
            mExecutorService = Executors.newFixedThreadPool(5);
        }
    }
    
    /**
     * 向线程池中添加任务
     */
    public static synchronized void submitTask(Runnable task){
        // Before initThreadPool has run, the task is dropped without error, so none of the
        // background work in BaseAdvert happens.
        if(mExecutorService != null){
            mExecutorService.submit(task);
        }
    }
}
