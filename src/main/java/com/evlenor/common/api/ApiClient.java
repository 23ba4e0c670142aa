/*
 * Builds request payloads for the SDK's server endpoints and hands them to the posting and URL
 * helpers inherited from BaseClient, or reports results through HttpsRequest callbacks. Most calls
 * start from the map returned by getOtherParams, add their own fields, then post it as a map, a
 * JSONObject or a JSON string. Several reporting methods return silently when the User singleton
 * has no userId, so login must complete before role, ad or advert reports are sent. A single
 * lazily created instance holds the application context that the package-name, preference and
 * config lookups use.
 */
package com.evlenor.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.evlenor.common.api.config.Constants;
import com.evlenor.common.model.CQOrder;
import com.evlenor.common.model.CQRoleData;
import com.evlenor.common.model.CommonSdkClientConfigInfo;
import com.evlenor.common.model.User;
import com.evlenor.common.service.admonetize.InnerAdInfo;
import com.evlenor.common.util.CommonUtil;
import com.evlenor.utils.ConfigJsonCatchUtil;
import com.evlenor.utils.ManifestUtil;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.device.OaidUtil;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.storage.SpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends BaseClient {


    /**
     * 获得上下文对象
     */
    private Context mContext;
    /**
     * Created on the first getInstance call; the context passed to any later call is ignored.
     */
    private static ApiClient appClient;
    /**
     * Written only by userLoginVerify, which stores the common-parameter map there; no other
     * method in this class reads it.
     */
    HashMap<String, String> mDataMap;

    /**
     * Keeps the application context rather than the caller's context, and passes the same context
     * to BaseClient; a null context leaves both null.
     */
    public ApiClient(Context context) {
        super(null == context ? null : context.getApplicationContext());
        this.mContext = null == context ? null : context.getApplicationContext();

    }

    public static ApiClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new ApiClient(context);
        }
        return appClient;
    }


    /**
     * 广告点击事件上报
     *
     * @param dataMap
     * @param resultInfoCallBack
     */
    public void advertData(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {

        // getOtherParams runs before the login check, so its map is built even when the method
        // then returns without posting.
        HashMap<String, String> other = getOtherParams(dataMap);
        // With no logged-in user, nothing is posted and resultInfoCallBack is never invoked.
        if (TextUtils.isEmpty(User.getInstance().userId))
            return;
        // These puts come after getOtherParams, so they replace any game_id or user_id already in
        // the merged map.
        other.put("game_id", CommonSdkClientConfigInfo.getInstance().getGameId());
        other.put("user_id", User.getInstance().userId);
        postSDKData(Constants.BASIC_URL_ADVERT, other, resultInfoCallBack);
    }


    public void apiGetOaidCem(Callback1<String> callback1) {
        // Without a helper, or when the architecture is unsupported, the callback gets an empty
        // string at once, so callers must treat "" as "no certificate".
        if (OaidUtil.getInstance().oaidTempHelper == null || !OaidUtil.getInstance().oaidTempHelper.isArchSupport) {
            callback1.onCallBack("");
            return;
        }
        // The certificate path is the app's package name followed by ".cert.pem".
        String cert_url = "https://sdk-api.vendor-a.example/certs/oaid/" + ManifestUtil.getPackageName(mContext) + ".cert.pem";
        getApiTxtData(cert_url, null, callback1);
    }

    public void apiAdMonetizeLogRequest(InnerAdInfo adInfo, String eventName, boolean play_finished, HashMap<String, Object> mDataMap) {
        // The ad event is dropped, with only a debug log, until a user id is set.
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            LoggerUtil.d("玩家还未登录");
            return;
        }
        FLoggerUtil.d("广告变现数据收集：" + adInfo.display_type + " 行为" + eventName);
        HashMap<String, Object> reqMap = getAdBaseParams(mDataMap);
        // Null ad fields are sent as empty strings so every key is always present in the JSON.
        reqMap.put("display_type_id", adInfo.display_type_id == null ? "" : adInfo.display_type_id);
        reqMap.put("display_position_name", adInfo.display_position_name == null ? "" : adInfo.display_position_name);
        reqMap.put("display_type", adInfo.display_type == null ? "" : adInfo.display_type);
        reqMap.put("client_event_name", eventName);
        // The duration is scaled by 1000, so a play_duration of 15 is sent as 15000.
        reqMap.put("play_duration", adInfo.play_duration * 1000);
        reqMap.put("play_finished", play_finished);
        reqMap.put("play_count", adInfo.play_count + "");
        reqMap.put("platform_app_id", adInfo.platform_app_id == null ? "" : adInfo.platform_app_id);
        // The map becomes a JSON string before posting, and no callback reports the result.
        postAdLogData(Constants.BASIC_URL_ADVERT_MONETIZE, CommonUtil.map2Json(reqMap).toString());
    }

    public void apiTrackLogReportRequest(String eventName, boolean ad_platform_initial_report, HashMap<String, Object> reqMap) {
        // The payload is exactly the reqMap the caller built; no common parameters are added here.
        postTrackLog(Constants.BASIC_URL_TRACK_LOG_REPORT, CommonUtil.map2Json(reqMap).toString());
    }

    public void apiSdkLogTrackRequest(String type, String adErrorCode, String adErrorMsg) {
        // A null or empty type is reported as "default".
        if (TextUtils.isEmpty(type)) {
            type = "default";
        }
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("type", type);
        reqMap.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
        reqMap.put("game_name", ManifestUtil.getAppName(mContext));
        reqMap.put("channel", getChannelName());
        reqMap.put("ad_error_code", adErrorCode == null ? "" : adErrorCode);
        reqMap.put("ad_error_msg", adErrorMsg == null ? "" : adErrorMsg);
        reqMap.put("sdk_version", Constants.SDK_Version);
        reqMap.put("package_name", ManifestUtil.getPackageName(mContext));
        // Milliseconds since the epoch, sent as a string.
        reqMap.put("event_time", System.currentTimeMillis() + "");
        postTrackLog(Constants.BASIC_URL_SDK_LOG_TRACK, CommonUtil.map2Json(reqMap).toString());
    }

    /*
      好评中激励
     */
    public void goodCommentGift(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> other = getOtherParams(dataMap);
        postData(Constants.BASIC_GOOD_COMMENT_GIFT, other, resultInfoCallBack);
    }

    /**
     * 设备激活接口
     *
     * @param callBack
     */
    public void sdkActive(HttpsRequest.ResultInfoCallBack callBack) {
        HashMap<String, String> dataMap = getOtherParams(null);
        postData(Constants.BASIC_URL_ACTIVE, dataMap, callBack);
    }

    /**
     * 获取停服信息，原样返回响应文本
     *
     * @param callBack
     */
    public void downTime(final HttpsRequest.ResultInfoCallBack callBack) {
        // Any finished response is wrapped with code 0 and the raw text as data, so callers must
        // parse data themselves to tell outage content from other content.
        getRequestForStr(Constants.BASIC_URL_DOWNTIME, new HttpsRequest.HttpCallBack() {
            @Override
            public void onFinish(String response) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = 0;
                resultInfo.data = response;
                callBack.onFinish(resultInfo);
            }
        });

    }

    /**
     * sdk 初始化接口
     */
    public void sdkInit(HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> dataMap = getOtherParams(new HashMap<String, String>());
        postData(Constants.BASIC_URL_INIT_SDK, dataMap, resultInfoCallBack);
    }


    /**
     * 登录验证
     *
     * @param dataMap
     * @param resultInfoCallBack
     */
    @Deprecated
    public void userLoginVerify(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // Defaults are added to the caller's own map, and only for missing keys; a key already
        // present with a null value stays and is sent as "" below.
        if (!dataMap.containsKey("phone")) {
            dataMap.put("phone", "");
        }
        if (!dataMap.containsKey("is_bind_phone")) {
            dataMap.put("is_bind_phone", "0");
        }
        if (!dataMap.containsKey("is_realname")) {
            dataMap.put("is_realname", "0");
        }

        final JSONObject request = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Both branches store the value, so in effect every entry is copied with null
                // turned into "".
                if ("data".equals(key) && value != null && !value.isEmpty()) {
                    request.put(key, value);
                    continue;
                }
                request.put(key, null == value ? "" : value);
            }
        } catch (JSONException e) {
        }

        HashMap<String, String> mapOther = getOtherParams(null);


        if (mapOther != null) {
            // Keeps the common parameters for later use by this instance.
            mDataMap = mapOther;
            for (Map.Entry<String, String> entry : mapOther.entrySet()) {
                try {
                    // Common parameters fill only keys the caller did not supply, so caller values
                    // win here, unlike orderCreate, where common values overwrite.
                    if (!request.has(entry.getKey())) {
                        request.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {

                }
            }
        }

        // Posts the JSONObject form rather than a map.
        postData(Constants.BASIC_URL_USER_LOGIN, request, resultInfoCallBack);
    }

    /**
     * 客服小程序链接
     *
     * @param user_id
     * @param roleData
     * @return
     */
    public String getCustomerServiceMiniProgramUrl(String user_id, CQRoleData roleData) {
        HashMap<String, String> dataMap = getOtherParams(new HashMap<String, String>());
        // Role and user fields are put after the common parameters, so they replace any same-named
        // keys; a null roleData throws here.
        dataMap.put("role_id", roleData.getRoleId());
        dataMap.put("role_name", roleData.getRoleName());
        dataMap.put("server_id", roleData.getServceId());
        dataMap.put("server_name", roleData.getServceName());
        dataMap.put("user_id", user_id);

        JSONObject headJson = new JSONObject();
        try {
            // Sent as a separate header JSON alongside the parameter JSON when building the link.
            headJson.put("is_jsdk", 0);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // Only builds and returns a link; no request is sent.
        return getConcatenatedParameterLink("http://h5api.vendor-b.example/lebian/index?", map2Json(dataMap), headJson);
    }

    /**
     * SDK初始化检查更新
     */
    public void sdkInitCheckUpdate(HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> dataMap = getOtherParams(new HashMap<String, String>());
        postData(Constants.BASIC_URL_INIT_SDK_CHECK_UPDATE, dataMap, resultInfoCallBack);
    }

    /**
     * 防沉迷登出退出配置
     *
     * @param dataMap
     * @param callBack
     */
    public void httpAddictionLoginOut(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack callBack) {

        HashMap<String, String> dataJson = getOtherParams(dataMap);
        postData(Constants.BASIC_URL_ADDICTION_LOGIN_OUT, dataJson, callBack);
    }

    /**
     * 上传角色登录
     *
     * @param roleData
     */
    public void roleLogin(CQRoleData roleData, HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack callBack) {

        // Skipped without calling callBack when no user is logged in.
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        }
        LoggerUtil.d("role_login");

        HashMap<String, String> dataJsonLogin = getOtherParams(dataMap);
        // getRoleParams returns the map to use, so its result replaces the local reference before
        // posting.
        dataJsonLogin = getRoleParams(dataJsonLogin, roleData);
        postData(Constants.BASIC_URL_ROLE_LOGIN, dataJsonLogin, callBack);

    }

    /**
     * 上传角色创建
     *
     * @param roleData
     * @param dataMap
     * @param resultInfoCallBack
     */
    public void roleCreate(CQRoleData roleData, HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        }
        FLoggerUtil.d("role_create");
        HashMap<String, String> dataJsonAdd = getOtherParams(dataMap);
        dataJsonAdd = getRoleParams(dataJsonAdd, roleData);
        postData(Constants.BASIC_URL_ROLE_ADD, dataJsonAdd, resultInfoCallBack);
    }

    /**
     * 退出游戏
     *
     * @param roleData
     * @param dataMap
     */
    public void roleGameExit(CQRoleData roleData, HashMap<String, String> dataMap) {
        // Same login guard as the other role reports.
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        }
        FLoggerUtil.d("role_exit");
        HashMap<String, String> dataJsonExit = getOtherParams(dataMap);
        dataJsonExit = getRoleParams(dataJsonExit, roleData);

    }

    /**
     * 角色等级更新
     *
     * @param roleData 角色数据
     * @param dataMap
     */
    public void roleLevelUpdate(CQRoleData roleData, HashMap<String, String> dataMap) {
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        }
        FLoggerUtil.d("role_level_update");
        HashMap<String, String> dataJsonLevelUpdate = getOtherParams(dataMap);
        dataJsonLevelUpdate = getRoleParams(dataJsonLevelUpdate, roleData);
        // A null callback means the server's reply is not delivered to any caller.
        postData(Constants.BASIC_URL_ROLE_LEVEL, dataJsonLevelUpdate, null);
    }


    /**
     * 角色登录发送特殊渠道服
     *
     * @param url
     * @param dataMap
     */
    public void apiRoleSpecialChannelData(String url, HashMap<String, String> dataMap) {
        // Only one specific channel name triggers this post; for every other channel the method
        // does nothing.
        if (getChannelName().equals("szdiyibo")) {
            String ts = "" + System.currentTimeMillis();
            // ts is the MD5 of the current time joined with a random number, so it is a per-call
            // token rather than a readable time.
            ts = EncoderUtil.encodeByMD5(ts + EncoderUtil.ranNumber());
            dataMap.put("ts", ts);
            dataMap.put("zjwl_gid", CommonSdkClientConfigInfo.getInstance().getGameId());
            dataMap.put("is_jsdk", "0");
            // The sign joins the channel name, game id, the literal "0" matching is_jsdk, and ts,
            // in that order; for example, channel "c", game id "12" and ts "ab" give
            // MD5("c120ab").
            String sign = EncoderUtil.encodeByMD5(getChannelName() + CommonSdkClientConfigInfo.getInstance().getGameId() + "0" + ts);
            dataMap.put("sign", sign);
            // Sent without a callback, so the outcome is not reported.
            postNoMixData(url, dataMap, null);
        }
    }


    /**
     * 支付订单生成
     *
     * @param payInfo
     */
    public void orderCreate(CQOrder payInfo, JSONObject ext, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {

        // payInfo is dereferenced before any other work, so a null order throws here.
        FLoggerUtil.d("order_create" + payInfo.toString());
        JSONObject getBody = null;
        try {
            getBody = getOrderParams(payInfo, null);
            if (null != ext) {
                // ext is stored as its string form, not as a nested JSON object.
                getBody.put("ext", ext.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        HashMap<String, String> requestJson = new HashMap<>();
        requestJson = getOtherParams(requestJson);

        if (requestJson != null) {
            Iterator<Map.Entry<String, String>> bodyIt = requestJson.entrySet().iterator();
            while (bodyIt.hasNext()) {
                Map.Entry<String, String> entryInfo = bodyIt.next();
                String strKey = entryInfo.getKey();
                String strValue = entryInfo.getValue();
                try {
                    // Common parameters are written after the order fields, so on a key clash the
                    // common value replaces the order value.
                    getBody.put(strKey, strValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        postData(Constants.BASIC_URL_ORDER, getBody, resultInfoCallBack);
    }

    /**
     * 通知发货
     * 强制发货，触发返回
     *
     * @param resultInfoCallBack
     */
    public void orderNotify(HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // No network call: a persisted boolean under this key is set on the first call, and both
        // paths then call onFinish(null), so callers must accept a null ResultInfo.
        String key = "release_pay";
        if (SpUtils.getBooleanValue(mContext, key)) {
            resultInfoCallBack.onFinish(null);
            return;
        }
        SpUtils.setBooleanValue(mContext, key, true);
        resultInfoCallBack.onFinish(null);

    }


    /**
     * 支付订单轮询
     *
     * @param jsonObject
     * @param resultInfoCallBack
     */
    public void orderState(JSONObject jsonObject, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        LoggerUtil.d("order_state_check");
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap = getOtherParams(dataMap);
        // optString yields "" for a missing user_id before getRealString converts it.
        String realUserId = getRealString(jsonObject.optString("user_id"));

        dataMap.put("user_id", realUserId);
        dataMap.put("order_id", jsonObject.optString("order_id"));
        dataMap.put("channel", jsonObject.optString("channel"));
        postData(Constants.BASIC_URL_ORDER_STATE, dataMap, resultInfoCallBack);
    }

    /**
     * 补单通知，按渠道选择通知地址
     *
     * @param channel
     * @param dataMap
     * @param resultInfoCallBack
     */
    public ResultInfo orderNotice(String channel, HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {

        // Uses getBaseParams, not getOtherParams, and posts without the mixing step that postData
        // applies.
        HashMap<String, String> dataJson = getBaseParams(dataMap);
        String url = null;
        // Each check assigns independently, but the names are distinct, so at most one URL is
        // chosen; a null channel throws on equals.
        if (channel.equals("yaowanqq") || channel.equals("chmsdk") || channel.equals("qqgowan")
                || channel.equals("yybgowan") || channel.equals("qq")) {
            url = Constants.BASIC_URL_TX_PAY;
        }
        if (channel.equals("huawei")) {
            url = Constants.BASIC_URL_GOWAN_HW_PAY;
        }
        if (channel.equals("gowan")) {
            url = Constants.BASIC_URL_GOWAN_TX_PAY;
        }
        if (null == url) {
            // An unmatched channel is only logged; the post below still runs with a null url.
            LoggerUtil.d("orderNotice url is null");
        }
        postNoMixData(url, dataJson, resultInfoCallBack);
        // Always returns null; the server's answer arrives only through resultInfoCallBack.
        return null;
    }


    /**
     * 混服支付订单生成H5接口
     *
     * @param info
     */
    public String H5orderCreateUrl(CQOrder info, JSONObject ext) {

        HashMap<String, String> requestJson = getOtherParams(null);
        // Fills requestJson in place; the sign below reads keys that must exist afterwards.
        getH5PayParams(requestJson, info);
        requestJson.put("timestamp", System.currentTimeMillis() + "");
        requestJson.put("sdk", "android");
        requestJson.put("is_majia", "0");
        requestJson.put("notify_url", Constants.BASIC_URL_TX_YAOWANQQ_H5_PAY);
        requestJson.put("product_name", info.getProductName());
        //md5(uid + server_id + server_name + role_id + callback_info + 支付回调地址 + timestamp )
        String sign = EncoderUtil.encodeByMD5(requestJson.get("uid") + requestJson.get("server_id") + requestJson.get("server_name") +
                requestJson.get("role_id") + requestJson.get("callback_info") + requestJson.get("notify_url") + requestJson.get("timestamp"));
        requestJson.put("sign", sign);
        // Returns the payment page URL; no request is made here.
        return getH5Url(Constants.BASIC_URL_H5ORDER, requestJson);

    }

    public String sendMessageAlert(String msg) {
        // Builds a URL from fixed alert values and returns it; nothing is sent.
        HashMap<String, String> requestJson = getOtherParams(null);
        requestJson.put("msg", "警告测试");
        requestJson.put("device", "e6b4e3c67c96dbfac6382f8a87e9e735");
        requestJson.put("sdk_version", "1.8");
        return getUrl("https://api.vendor-b.example/?ct=sms&ac=warning", requestJson);
    }

    /**
     * 实名认证
     *
     * @param dataMap
     * @param resultInfoCallBack
     */
    public void realNameApply(HashMap<String, String> dataMap, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        // Writes into the caller's map, with guid set to the same value as user_id; a null
        // mContext throws at getPackageName.
        dataMap.put("user_id", User.getInstance().userId);
        dataMap.put("guid", User.getInstance().userId);
        dataMap.put("package_name", mContext.getPackageName());
        // These fields are added before getOtherParams merges the common parameters into the map.
        HashMap<String, String> dataJson = getOtherParams(dataMap);
        postData(Constants.BASIC_REALNAME_APPLY, dataJson, resultInfoCallBack);
    }

    /**
     * 查询订单状态
     *
     * @param jsonObject
     * @param resultInfoCallBack
     */
    public void checkOrderState(JSONObject jsonObject, HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        LoggerUtil.d("checkOrderState");
        // Builds the same fields as orderState but posts them to the order query endpoint.
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap = getOtherParams(dataMap);
        String realUserId = getRealString(jsonObject.optString("user_id"));

        dataMap.put("user_id", realUserId);
        dataMap.put("order_id", jsonObject.optString("order_id"));
        dataMap.put("channel", jsonObject.optString("channel"));
        postData(Constants.BASIC_URL_QUERY_ORDER_STATE, dataMap, resultInfoCallBack);
    }

}
