/*
 * Builds encrypted request URLs, sends them on background threads and returns the parsed results
 * through callbacks. The post methods turn a map or JSON into one JSON body and encrypt it with a
 * key derived from a timestamp-based value. They send the ciphertext as "p" and that value as
 * "ts". getUrl appends these params as a query, and runThread or runRequestThread posts them on
 * ThreadManager and delivers the response on the main looper. Each response is parsed into a
 * ResultInfo, whose encrypted data is unwrapped by decodeSDKResult or decodeCommonResult. Ad and
 * track logs go through a single-thread executor with exponential-backoff retries, and
 * getApiTxtData retries every five seconds until it gets a response.
 */
package com.evlenor.utils.httpdns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.device.NetWorkUtil;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.threadpool.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsRequest {

    /**
     * Read only by the connectivity checks at the start of each request runner.
     */
    private Context mContext;

    /**
     * Protected, so instances come from this package or from subclasses; the context is kept only
     * for the network checks.
     */
    protected HttpsRequest(Context context) {
        this.mContext = context;
    }

    /**
     * Sends dataMaps as an SDK-encrypted POST and reports a ResultInfo. The JSON body is encrypted
     * with encryptSDK under a key derived from the seconds timestamp, and that timestamp is sent
     * unchanged as "ts". Both params go onto the URL through getUrl and are also passed as the
     * post map to runThread. callBack may be null; when it is set, it is called on every path,
     * including the offline case, where it runs synchronously.
     */
    public void postSDKData(String url, HashMap<String , String> dataMaps,  ResultInfoCallBack callBack) {

        final ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject jsonData = new JSONObject();
            if(dataMaps != null){
                Set<Map.Entry<String, String>> bodySet = dataMaps.entrySet();
                Iterator<Map.Entry<String, String>> bodyIt = bodySet.iterator();
                while (bodyIt.hasNext()) {
                    Map.Entry<String, String> entry = bodyIt.next();
                    String k = entry.getKey();
                    String v = entry.getValue();

                    // A failing put skips only that entry; the remaining entries are still added.
                    try {
                        jsonData.put(k, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            FLoggerUtil.d("参数加密前 key数量:" + jsonData.length());
            // Whole seconds since the epoch (milliseconds divided by 1000, truncated), so the
            // receiver can rebuild the key from the "ts" it receives.
            String time = (System.currentTimeMillis() / 1000) + "";
            String md5Result = EncoderUtil.encodeByMD5(time);
            // The key is getSDKEvenStr applied to the MD5 string concatenated with itself, which
            // is the same derivation decodeSDKResult applies to a response's ts.
            String key = EncoderUtil.getSDKEvenStr(md5Result + md5Result);
            FLoggerUtil.d("url post =" + stripQuery(url));
            // 参数
            HashMap<String, String> map = new HashMap<String, String>();
            // The request carries only these two params; the body fields reach the server only
            // inside p.
            map.put("p", EncryptionUtil.encryptSDK(jsonData.toString(), key));
            map.put("ts", time);

            // finalUrl embeds the same params that runThread also posts as the map.
            final String finalUrl = getUrl(url, map);
            FLoggerUtil.d("完整访问url:" + stripQuery(finalUrl));
            runThread(finalUrl, map, new HttpCallBack() {
                @Override
                public void onFinish(String result) {
                    // Only the path and the response length are logged, which keeps the encrypted
                    // query and body out of the log.
                    FLoggerUtil.d(stripQuery(finalUrl) + " 返回长度:" + (result == null ? 0 : result.length()));
                    if (result != null) {
                        JSONObject jsonResult;
                        try {
                            // Any JSONException here ends in code -1 with the parse-error message.
                            // Causes include a missing msg or code, data that isn't an object, a
                            // missing data.ts, or decrypted text that isn't JSON. runThread
                            // delivers "" when offline, and new JSONObject("") throws, so the
                            // offline case also ends here.
                            jsonResult = new JSONObject(result);
                            // 获取响应 msg
                            resultInfo.msg = jsonResult.getString("msg");
                            // 获取响应 code
                            resultInfo.code = jsonResult.getInt("code");
                            JSONObject dataShowJson = new JSONObject();
                            dataShowJson.put("code", resultInfo.code);
                            dataShowJson.put("msg", resultInfo.msg);
                            // data is decoded only when it is present, not empty and not the
                            // literal "[]"; otherwise resultInfo.data and resultInfo.time are left
                            // untouched.
                            if(jsonResult.has("data") && !TextUtils.isEmpty(jsonResult.optString("data")) && !jsonResult.optString("data").equals("[]")) {
                                JSONObject dataJson = new JSONObject(jsonResult.optString("data"));
                                // This ts is only stored; decodeSDKResult reads it again from the
                                // same string to rebuild the key.
                                resultInfo.time = dataJson.getString("ts");
                                // 解密返回结果
                                resultInfo.data = decodeSDKResult(jsonResult.getString("data"));
                                // Parsing the decrypted text as JSON means that a plaintext which
                                // is not an object leaves resultInfo.data set while code is
                                // overwritten with -1 in the catch.
                                JSONObject dataShowJsonData = new JSONObject(resultInfo.data);
                                dataShowJson.put("data", dataShowJsonData);
                            }
                        } catch (JSONException e) {
                            LoggerUtil.d("解析数据出错");
                            e.printStackTrace();
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }
                        FLoggerUtil.d("resultInfo code=" + resultInfo.code + " msg=" + resultInfo.msg);
                    } else {
                        LoggerUtil.d("请求接口出错");
                        resultInfo.code = -1;
                    }
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when an exception is thrown before or while the request is queued; the
            // callback then gets code -1 with the network-error message.
            LoggerUtil.d("请求服务器接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            if (callBack != null) {
                callBack.onFinish(resultInfo);
            }
        }

    }


    /**
     * Encrypts jsonData for the common endpoints. ts is the MD5 of the millisecond time plus
     * ranNumber(), so it differs on each call. The encryption key is getEvenStr of MD5(ts)
     * concatenated with itself, matching the derivation decodeCommonResult uses. otherHeadParams
     * entries are then copied in as extra params; through HashMap.put they replace p or ts if they
     * use those names.
     */
    private HashMap<String, String> generateParameterMap(JSONObject jsonData, JSONObject otherHeadParams) {
        // Milliseconds here, unlike the seconds used by postSDKData and getH5Url.
        String time = System.currentTimeMillis() + "";
        String key = EncoderUtil.encodeByMD5(time + EncoderUtil.ranNumber());
        String md5Result = EncoderUtil.encodeByMD5(key);
        String keyNew = EncoderUtil.getEvenStr(md5Result + md5Result);
        String p = EncryptionUtil.encrypt(jsonData.toString(), keyNew);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p", p);
        map.put("ts", key);
        if (otherHeadParams != null) {
            // A failure part way through stops the copying, but the heads already copied stay and
            // the map is still returned.
            try {
                Iterator<String> heads = otherHeadParams.keys();
                while (heads.hasNext()) {
                    String head = heads.next();
                    map.put(head, otherHeadParams.getString(head));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }



    /**
     * 獲取url-encoded text字符串鏈接
     */
    public String getConcatenatedParameterLink(String url, JSONObject jsonData, JSONObject otherHeadParams) {
        // Only builds the link; nothing is sent. Each call produces a fresh ts, so two calls with
        // the same input give different p and ts values.
        HashMap<String, String> map = generateParameterMap(jsonData, otherHeadParams);
        return getUrl(url, map);
    }

    /**
     * Copies dataMaps into a JSONObject and delegates to postData(String, JSONObject, ...). Unlike
     * postSDKData, a failing put here aborts the whole call and goes to the catch.
     */
    public void postData(String url, HashMap<String , String> dataMaps,  ResultInfoCallBack callBack) {

        final ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject jsonData = new JSONObject();
            if(dataMaps != null){
                Set<Map.Entry<String, String>> bodySet = dataMaps.entrySet();
                for (Map.Entry<String, String> entry : bodySet) {
                    String k = entry.getKey();
                    String v = entry.getValue();
                    jsonData.put(k, v);
                }
            }
            postData(url, jsonData, callBack);
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            callBack.onFinish(resultInfo);
        }
    }

    /**
     * One worker thread shared by the ad-log and track-log senders and their retry tasks. Those
     * requests therefore run one at a time in submission order, and a retry's sleep holds up
     * everything queued behind it.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Merges dataMaps over a copy of jsonObject, so a map key replaces the same key from
     * jsonObject, then sends the result through postGameListData(String, JSONObject, ...).
     * jsonObject itself is left unchanged because it is rebuilt from its toString.
     */
    public void postGameListData(String url, HashMap<String , String> dataMaps, JSONObject jsonObject, ResultInfoCallBack callBack) {

        final ResultInfo resultInfo = new ResultInfo();
        try {
            // The map's parameters are sent together with those of jsonObject.
            JSONObject jsonData = jsonObject == null ? new JSONObject() : new JSONObject(jsonObject.toString());
            if(dataMaps != null){
                Set<Map.Entry<String, String>> bodySet = dataMaps.entrySet();
                Iterator<Map.Entry<String, String>> bodyIt = bodySet.iterator();
                while (bodyIt.hasNext()) {
                    Map.Entry<String, String> entry = bodyIt.next();
                    String k = entry.getKey();
                    String v = entry.getValue();

                    try {
                        jsonData.put(k, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            postGameListData(url, jsonData, callBack);
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
            callBack.onFinish(resultInfo);
        }
    }

    /**
     * Uses the same random-ts scheme as generateParameterMap, but derives the key with
     * getSDKEvenStr and decodes the response data with decodeSDKResult. jsonData must be non-null:
     * its toString call is unguarded, and an exception here reaches the caller without any
     * callback.
     */
    public void postGameListData(String url, JSONObject jsonData, ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();
        String time = System.currentTimeMillis() + "";
        String key = EncoderUtil.encodeByMD5(time + EncoderUtil.ranNumber());
        String md5Result = EncoderUtil.encodeByMD5(key);
        String keyNew = EncoderUtil.getSDKEvenStr(md5Result + md5Result);
        String p = EncryptionUtil.encrypt(jsonData.toString(), keyNew);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p", p);
        map.put("ts", key);

        final String finalUrl = getUrl(url, map);
        runRequestThread(finalUrl, map, new GameListHttpCallBack() {
            @Override
            public void onFinish(Object result) {
                if (result != null) {
                    JSONObject jsonResult;
                    try {
                        // runRequestThread hands back an Object, so it is turned into text before
                        // parsing; the offline "" fails to parse and gives code -1.
                        jsonResult = new JSONObject(result.toString());
                        // 获取响应 msg
                        resultInfo.msg = jsonResult.getString("msg");
                        // 获取响应 code
                        resultInfo.code = jsonResult.getInt("code");
                        JSONObject dataShowJson = new JSONObject();
                        dataShowJson.put("code", resultInfo.code);
                        dataShowJson.put("msg", resultInfo.msg);
                        if(jsonResult.has("data") && !TextUtils.isEmpty(jsonResult.optString("data")) && !jsonResult.optString("data").equals("[]")) {
                            JSONObject dataJson = new JSONObject(jsonResult.optString("data"));
                            resultInfo.time = dataJson.getString("ts");
                            // 解密返回结果
                            resultInfo.data = decodeSDKResult(jsonResult.getString("data"));
                            JSONObject dataShowJsonData = new JSONObject(resultInfo.data);
                            dataShowJson.put("data", dataShowJsonData);
                        }
                    } catch (JSONException e) {
                        LoggerUtil.d("qxyx_common", "解析数据出错");
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }
                    FLoggerUtil.d("qxyx_common", "请求地址：" + stripQuery(finalUrl) + " 返回码:" + resultInfo.code + " msg:" + resultInfo.msg);
                } else {
                    LoggerUtil.d("qxyx_common", "请求接口出错");
                    resultInfo.code = -1;
                }
                if (callBack != null) {
                    callBack.onFinish(resultInfo);
                }
            }
        });
    }

    /**
     * Encrypts jsonData through generateParameterMap, posts it with runThread and decodes data
     * with decodeCommonResult, the counterpart of the getEvenStr key used for the request. Parsing
     * follows the same rules as postSDKData: a missing msg or code, bad data or non-JSON plaintext
     * gives code -1.
     */
    public void postData(String url, JSONObject jsonData, ResultInfoCallBack callBack) {
        final ResultInfo resultInfo = new ResultInfo();

        HashMap<String, String> map = generateParameterMap(jsonData, null);

        final String finalUrl = getUrl(url, map);
        LoggerUtil.d("完整访问url:" + stripQuery(finalUrl));
        runThread(finalUrl, map, new HttpCallBack() {
            @Override
            public void onFinish(String result) {
                if (result != null) {
                    JSONObject jsonResult;
                    try {
                        jsonResult = new JSONObject(result);
                        // 获取响应 msg
                        resultInfo.msg = jsonResult.getString("msg");
                        // 获取响应 code
                        resultInfo.code = jsonResult.getInt("code");
                        JSONObject dataShowJson = new JSONObject();
                        dataShowJson.put("code", resultInfo.code);
                        dataShowJson.put("msg", resultInfo.msg);
                        if(jsonResult.has("data") && !TextUtils.isEmpty(jsonResult.optString("data")) && !jsonResult.optString("data").equals("[]")) {
                            JSONObject dataJson = new JSONObject(jsonResult.optString("data"));
                            resultInfo.time = dataJson.getString("ts");
                            // 解密返回结果
                            resultInfo.data = decodeCommonResult(jsonResult.getString("data"));
                            JSONObject dataShowJsonData = new JSONObject(resultInfo.data);
                            dataShowJson.put("data", dataShowJsonData);
                        }
                    } catch (JSONException e) {
                        LoggerUtil.d("qxyx_common", "解析数据出错");
                        e.printStackTrace();
                        resultInfo.msg = "解析数据出错";
                        resultInfo.code = -1;
                    }
                    FLoggerUtil.d("请求地址：" + stripQuery(finalUrl) + " 返回码:" + resultInfo.code + " msg:" + resultInfo.msg);
                    LoggerUtil.d("postData响应: code=" + resultInfo.code + ", msg=" + resultInfo.msg + ", data=" + resultInfo.data);
                } else {
                    LoggerUtil.d("请求接口出错");
                    resultInfo.code = -1;
                }
                if (callBack != null) {
                    callBack.onFinish(resultInfo);
                }
            }
        });
    }

    /**
     * 處理Post數據
     */
    protected static String getUrl(String url, HashMap<String, String> params) {
        // Returns url unchanged for null or empty params. Otherwise each pair is URL-encoded as
        // UTF-8 and the pairs are joined with '&', starting with '?' unless url already contains
        // one. Example: "/api" with p="a b" and ts="9" gives "/api?p=a+b&ts=9", with pair order
        // following HashMap iteration. "/api?x=1" gives "/api?x=1&p=a+b&ts=9".
        if (params != null && !params.isEmpty()) {

            StringBuilder sb = new StringBuilder();

            boolean isFirstParam = true;

            if (!url.contains("?")) {
                sb.append("?");
            } else {
                isFirstParam = false;
            }

            Set<Map.Entry<String, String>> entrys = params.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null and empty values both become "", producing "key=" in the query.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (!isFirstParam) {
                    sb.append("&");
                }
                // Cleared after the first pair, so every later pair is prefixed with '&'.
                isFirstParam = false;
                try {
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            url += sb.toString();
        }
        return url;
    }


    /**
     * Sends dataMaps as plain query text with no encryption. The first non-null key and the first
     * non-null value are appended straight after url with no separator. That key is then removed
     * from dataMaps, which changes the caller's map. The remaining entries follow as "&k=v"
     * without URL encoding. Example: "/n?" with a map iterating as {a=1, b=2} gives "/n?a=1&b=2".
     */
    public void postNoMixData(String url, HashMap<String , String> dataMaps,  ResultInfoCallBack callBack) {

        final ResultInfo resultInfo = new ResultInfo();
        try {
            StringBuffer param = new StringBuffer("");
            String urlParams;
            if(dataMaps != null){
                Set<Map.Entry<String, String>> bodySet = dataMaps.entrySet();
                url = url + getKeyOrNull(dataMaps) + "=" + getFirstOrNull(dataMaps);
                dataMaps.remove(getKeyOrNull(dataMaps));

                Iterator<Map.Entry<String, String>> bodyIt = bodySet.iterator();
                while (bodyIt.hasNext()) {
                    Map.Entry<String, String> entry = bodyIt.next();
                    String k = entry.getKey();
                    String v = entry.getValue();
                    param.append("&" + k + "=" + v);
                }
            }
            urlParams = param.toString();

            // url请求地址 + 参数
            final String finalUrl = url + urlParams;
            FLoggerUtil.d("完整访问url:" + stripQuery(finalUrl));
            // The map passed to runThread is dataMaps without its first key, or null when the
            // caller passed null.
            runThread(finalUrl, dataMaps, new HttpCallBack() {
                @Override
                public void onFinish(String result) {
                    FLoggerUtil.d(stripQuery(finalUrl) + " 返回长度:" + (result == null ? 0 : result.length()));
                    // URLs containing this fixed query fragment skip all parsing, and callBack
                    // receives null. callBack is called here without a null check.
                    if(finalUrl.contains("ct=notify&ac=index&income_way=gowan")) {
                        callBack.onFinish(null);
                        return;
                    }
                    if (result != null) {
                        JSONObject jsonResult;
                        try {
                            // Here msg and code use optString and optInt, so missing fields give
                            // "" and 0 instead of the parse-error result. data still needs a ts,
                            // and it is decoded with decodeCommonResult.
                            jsonResult = new JSONObject(result);
                            // 获取响应 msg
                            resultInfo.msg = jsonResult.optString("msg");
                            // 获取响应 code
                            resultInfo.code = jsonResult.optInt("code");
                            JSONObject dataShowJson = new JSONObject();
                            dataShowJson.put("code", resultInfo.code);
                            dataShowJson.put("msg", resultInfo.msg);
                            if(jsonResult.has("data") && !TextUtils.isEmpty(jsonResult.optString("data")) && !jsonResult.optString("data").equals("[]")) {
                                JSONObject dataJson = new JSONObject(jsonResult.optString("data"));
                                resultInfo.time = dataJson.getString("ts");
                                // 解密返回结果
                                resultInfo.data = decodeCommonResult(jsonResult.getString("data"));
                                JSONObject dataShowJsonData = new JSONObject(resultInfo.data);
                                dataShowJson.put("data", dataShowJsonData);
                            }
                        } catch (JSONException e) {
                            LoggerUtil.d("qxyx_common", "解析数据出错");
                            e.printStackTrace();
                            resultInfo.msg = "解析数据出错";
                            resultInfo.code = -1;
                        }
                        FLoggerUtil.d("resultInfo code=" + resultInfo.code + " msg=" + resultInfo.msg);
                    } else {
                        LoggerUtil.d("qxyx_common", "请求接口出错");
                        resultInfo.code = -1;
                    }
                    if (callBack != null) {
                        callBack.onFinish(resultInfo);
                    }

                }
            });
        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
            resultInfo.msg = "网络连接出现异常，请稍后再试";
            resultInfo.code = -1;
        }
    }

    /**
     * Sends without waiting for a result: there is no callback, retryCount starts at 1 and
     * maxRetries is 10. After a failed first try, the waits are 2, 4 and so on up to 512 seconds,
     * for at most nine retries (counts 2 to 10).
     */
    public void postAdLogData(String url, String jsonData) {
        postAdLogData(url, jsonData, null, 1, 10);
    }

    /**
     * Starts at retryCount 0 with maxRetries 3, so failures are retried after 1, 2 and 4 seconds,
     * for four attempts in all.
     */
    public void postTrackLog(String url, String jsonData) {
        postTrackLogData(url, jsonData, null, 0, 3);
    }

    /**
     * Queues one POST on executorService. Only code -1 counts as failure; any other code passes
     * the response to callback1. After a failure with retryCount below maxRetries, the next
     * attempt is scheduled after 2^retryCount seconds. Once retryCount reaches maxRetries, the
     * failure is dropped without any callback.
     */
    private void postAdLogData(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetries) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + stripQuery(url) + " bodyLen:" + (jsonData == null ? 0 : jsonData.length()));
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int code, String response) {
                        FLoggerUtil.d("广告变现数据收集请求结果：" + code +  " responseLen:" + (response == null ? 0 : response.length()));
                        if (code != -1) {
                            if (callback1 != null) {
                                callback1.onCallBack(response);
                            }
                        } else {
                            // 如果失败，进行重试
                            if (retryCount < maxRetries) {
                                // Math.pow returns a double, which is cast to int; for example,
                                // retryCount 3 gives 8, which becomes 8000 ms.
                                int delaySeconds = (int) Math.pow(2, retryCount);
                                retryWithDelay(url, jsonData, callback1, retryCount + 1, maxRetries, delaySeconds * 1000);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as postAdLogData, with its own log text and its own retry path through
     * retryWithDelayForTrackLog, so the two chains never mix.
     */
    private void postTrackLogData(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetries) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FLoggerUtil.d("访问url:" + stripQuery(url) + " bodyLen:" + (jsonData == null ? 0 : jsonData.length()));
                HttpUtil.sendPostRequest(url, jsonData, new HttpUtil.StringCallback() {
                    @Override
                    public void invoke(int code, String response) {
                        FLoggerUtil.d("行为打点收集请求结果：" + code +  " responseLen:" + (response == null ? 0 : response.length()));
                        if (code != -1) {
                            if (callback1 != null) {
                                callback1.onCallBack(response);
                            }
                        } else {
                            // 如果失败，进行重试
                            if (retryCount < maxRetries) {
                                int delaySeconds = (int) Math.pow(2, retryCount);
                                retryWithDelayForTrackLog(url, jsonData, callback1, retryCount + 1, maxRetries, delaySeconds * 1000);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sleeps on the executor's single thread, then calls postAdLogData, which queues the real
     * attempt behind any tasks that arrived in the meantime. An interrupt during the sleep ends
     * this retry chain, because the request is not queued again.
     */
    private void retryWithDelay(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetries, final int delayMillis) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    postAdLogData(url, jsonData, callback1, retryCount, maxRetries);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The track-log twin of retryWithDelay; an interrupt during the sleep likewise ends the chain.
     */
    private void retryWithDelayForTrackLog(final String url, final String jsonData, final Callback1<String> callback1, final int retryCount, final int maxRetries, final int delayMillis) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    postTrackLogData(url, jsonData, callback1, retryCount, maxRetries);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a GET on ThreadManager, passing false as sendGetRequest's third argument. The response
     * goes to callback1 only when code is not -1; failures are only logged and never retried. The
     * catch covers only errors raised while queueing, not errors inside the request.
     */
    public void getApiData(final String url, final String jsonData, final Callback1<String> callback1) {
        try {
            FLoggerUtil.d("访问url:" + stripQuery(url) + " bodyLen:" + (jsonData == null ? 0 : jsonData.length()));

            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(url, jsonData, false, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int code, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + code +  " responseLen:" + (response == null ? 0 : response.length()));
                            if(code != -1) {
                                if (callback1 != null) {
                                    callback1.onCallBack(response);
                                }
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }

    /**
     * Works like getApiData but passes true to sendGetRequest. On code -1 it schedules itself
     * again 5000 ms later through a main-looper Handler. There is no retry limit, so it keeps
     * trying until a code other than -1 arrives. Each retry goes back onto ThreadManager; only the
     * delay runs on the main thread.
     */
    public void getApiTxtData(final String url, final String jsonData, final Callback1<String> callback1) {
        try {
            FLoggerUtil.d("访问url:" + stripQuery(url) + " bodyLen:" + (jsonData == null ? 0 : jsonData.length()));

            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.sendGetRequest(url, jsonData, true, new HttpUtil.StringCallback() {
                        @Override
                        public void invoke(int code, String response) {
                            FLoggerUtil.d("本次GET请求结果：" + code +  " responseLen:" + (response == null ? 0 : response.length()));
                            if(code != -1) {
                                if (callback1 != null) {
                                    callback1.onCallBack(response);
                                }
                            } else {
                                //重连接口5秒进行重连
                                new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        getApiTxtData(url, jsonData, callback1);
                                    }
                                }.sendEmptyMessageDelayed(0, 5000);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            LoggerUtil.d("qxyx_common", "请求接口出现异常");
            e.printStackTrace();
        }
    }

    /**
     * Performs httpPostForJson(url, info) on ThreadManager and returns the result to callBack on
     * the main thread. info is cast to Map<String, String>, so it must be a Map or null. When
     * offline, callBack gets "" at once on the calling thread and nothing is sent. callBack may be
     * null.
     */
    public void runThread(final String url, final Object info, final HttpCallBack callBack) {
        // 网络未连接,直接返回,失败
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }

        // A new Handler is created on each call and bound to the main looper, so onFinish runs on
        // the main thread whichever thread called runThread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 子线程的耗时操作，完成之后发送消息给主线程，然后调用onFinish（）更新UI
                super.handleMessage(msg);
                if (callBack != null) {
                    // A null result becomes "", so callers never receive null from this path.
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }

            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                // Runs on a ThreadManager thread; the result, whatever its type, travels in
                // message.obj and is turned into text with toString on the main thread.
                message.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) info);
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Works like runThread except that the callback is a GameListHttpCallBack; it still receives a
     * String (the result's toString, or "") despite the Object parameter.
     */
    public void runRequestThread(final String url, final Object info, final GameListHttpCallBack callBack) {
        // 网络未连接,直接返回,失败
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 子线程的耗时操作，完成之后发送消息给主线程，然后调用onFinish（）更新UI
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }

            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = HttpUtil.httpPostForJson(url, (Map<String, String>) info);
                handler.sendMessage(message);
            }
        });

    }


    /**
     * Follows the same flow as runThread, including the offline "" and main-looper delivery, but
     * sends the request with httpPostForStr.
     */
    public void runPostStrThread(final String url, final Object info, final HttpCallBack callBack) {
        // 网络未连接,直接返回,失败
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 子线程的耗时操作，完成之后发送消息给主线程，然后调用onFinish（）更新UI
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish(msg.obj.toString());
                }

            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = HttpUtil.httpPostForStr(url, (Map<String, String>) info);
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Sends a GET through httpGetStr, with the same offline short-circuit and main-looper
     * delivery. Unlike the post runners, it casts msg.obj to String instead of calling toString,
     * so a non-String result would throw ClassCastException on the main thread.
     */
    public void getRequestForStr(final String url,final HttpCallBack callBack) {
        // 网络未连接,直接返回,失败
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            if (callBack != null) {
                callBack.onFinish("");
            }
            return;
        }

        FLoggerUtil.d("完整访问url:" + stripQuery(url));

        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 子线程的耗时操作，完成之后发送消息给主线程，然后调用onFinish（）更新UI
                super.handleMessage(msg);
                if (callBack != null) {
                    if (msg.obj == null) {
                        msg.obj = "";
                    }
                    callBack.onFinish((String) msg.obj);
                }
            }
        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = HttpUtil.httpGetStr(url);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds a link and sends nothing. dataMaps become JSON, encrypted with encrypt under a
     * getSDKEvenStr key derived from the seconds timestamp. The result is appended as
     * "&p=...&ts=..." with no URL encoding. The suffix always starts with '&', so url must already
     * contain its '?'. Example: "/h5?a=1" gives "/h5?a=1&p=<cipher>&ts=<seconds>".
     */
    public static String getH5Url(String url, HashMap<String , String> dataMaps) {
        JSONObject jsonData = new JSONObject();
        if(dataMaps != null){
            Set<Map.Entry<String, String>> bodySet = dataMaps.entrySet();
            Iterator<Map.Entry<String, String>> bodyIt = bodySet.iterator();
            while (bodyIt.hasNext()) {
                Map.Entry<String, String> entry = bodyIt.next();
                String k = entry.getKey();
                String v = entry.getValue();

                try {
                    jsonData.put(k, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        FLoggerUtil.d("qxyx_common", "参数加密前 key数量:" + jsonData.length());
        String p;
        String key;

        // Whole seconds, as in postSDKData; the same string is both hashed for the key and sent as
        // ts.
        String time = (System.currentTimeMillis() / 1000) + "";

        String md5Result = EncoderUtil.encodeByMD5(time);
        key = EncoderUtil.getSDKEvenStr(md5Result + md5Result);
        p = EncryptionUtil.encrypt(jsonData.toString(), key);

        FLoggerUtil.d("url post =" + stripQuery(url));

        // 参数
        StringBuffer param = new StringBuffer("");
        param.append("&p=" + p);
        param.append("&ts=" + time);

        FLoggerUtil.d("qxyx_common", "完整访问url:" + stripQuery(url));
        // url请求地址 + 参数
        return url + param.toString();
    }

    /**
     * 日志展示用 URL 去参
     */
    private static String stripQuery(String url) {
        // Example: "/api?p=x&ts=1" gives "/api"; null gives "", so the log lines that call this
        // never throw on a null url.
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        return (q >= 0) ? url.substring(0, q) : url;
    }

    // 回调
    public interface ResultInfoCallBack {
        void onFinish(ResultInfo info);
    }

    public interface HttpCallBack {
        void onFinish(String result);
    }

    /**
     * Declared with an Object parameter, though the runners in this class only ever pass a String.
     */
    public interface GameListHttpCallBack {
        void onFinish(Object result);
    }

    /**
     * Unwraps an encrypted data object holding "d" (the ciphertext) and "ts". The key is
     * getSDKEvenStr of MD5(ts) concatenated with itself, and d is decrypted with decryptSDK. Empty
     * input, a missing d or ts, or text that isn't a JSON object all return "" instead of
     * throwing.
     */
    public static String decodeSDKResult(String result){

        String p;
        String ts;
        String key;

        if(TextUtils.isEmpty(result)){
            return "";
        }

        try {
            JSONObject dataJson = new JSONObject(result);
            p = dataJson.getString("d");
            ts = dataJson.getString("ts");

            String md5Result = EncoderUtil.encodeByMD5(ts);

            key = EncoderUtil.getSDKEvenStr(md5Result + md5Result);
            return EncryptionUtil.decryptSDK(p,key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like decodeSDKResult but uses getEvenStr and decrypt, the same pair
     * generateParameterMap uses for requests. Empty input, missing fields and bad JSON likewise
     * return "".
     */
    public static String decodeCommonResult(String result){

        String p;
        String ts;
        String key;

        if(TextUtils.isEmpty(result)){
            return "";
        }

        try {
            JSONObject dataJson = new JSONObject(result);
            p = dataJson.getString("d");
            ts = dataJson.getString("ts");

            String md5Result = EncoderUtil.encodeByMD5(ts);

            key = EncoderUtil.getEvenStr(md5Result + md5Result);
            return EncryptionUtil.decrypt(p,key);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first non-null key in HashMap iteration order, or null for an empty map or one
     * whose only key is null. That order is not insertion order, so the caller does not choose
     * which entry postNoMixData places first. map must be non-null.
     */
    private static String getKeyOrNull(HashMap<String,String> map){
        String key = null;
        Iterator<Map.Entry<String,String>> entries= map.entrySet().iterator();
        while(entries.hasNext())
        {
            Map.Entry<String,String> entry=entries.next();
            key = entry.getKey();
            if (key != null) break;
        }
        return key;
    }

    /**
     * Returns the first non-null value in iteration order, or null. When earlier values are null,
     * it can come from a different entry than the key getKeyOrNull returned.
     */
    private static Object getFirstOrNull(HashMap<String, String> map) {
        Object value = null;
        Iterator<Map.Entry<String,String>> entries= map.entrySet().iterator();
        while(entries.hasNext())
        {
            Map.Entry<String,String> entry=entries.next();
            value = entry.getValue();
            if (value != null) break;
        }
        return value;
    }

}
