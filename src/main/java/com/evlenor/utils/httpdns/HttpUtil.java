/*
 * Makes blocking HTTP GET and POST calls over HttpURLConnection with fixed timeouts and no
 * caching, in two styles. The callback methods always call back exactly once with a code and a
 * body; the other methods return the body directly. Every request is opened by open, sends its
 * body through writeBody when posting, is read by readAll or readLines, and is disconnected in a
 * finally block. Exceptions are printed and become -1 or "" rather than being thrown.
 */
package com.evlenor.utils.httpdns;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP请求。所有方法都是阻塞的，调用方需在子线程中调用。
 * 回调方式的请求失败（网络异常或非2xx状态）时 code 为 -1。
 */
public class HttpUtil {

    /**
     * The limits are 10 s to connect and 15 s without read progress; a timeout throws and is
     * caught as a failure.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    /**
     * The callback runs on the calling thread after the connection has been closed.
     */
    public interface StringCallback {
        void invoke(int code, String response);
    }

    /**
     * POST JSON 字符串，回调 HTTP 状态码和返回内容
     */
    public static void sendPostRequest(String url, String jsonBody, StringCallback callback) {
        HttpURLConnection conn = null;
        // code and response start at the failure values, so an exception at any step reaches the
        // callback as (-1, "").
        int code = -1;
        String response = "";
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            writeBody(conn, jsonBody == null ? "" : jsonBody);
            int status = conn.getResponseCode();
            // For 4xx and 5xx statuses getInputStream throws, so the error stream is read instead;
            // a null error stream reads as "".
            response = readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            // A body can come back together with -1, e.g. a 500 reply carrying an error page gives
            // (-1, that text).
            code = isSuccess(status) ? status : -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This call sits outside the try, so an exception thrown by the callback reaches the
        // caller instead of being caught here.
        callback.invoke(code, response);
    }

    /**
     * GET 请求。params 不为空时拼到 url 后面。
     * isText 为 true 时原样返回内容（保留换行，如证书文本），否则去掉换行拼成一行
     */
    public static void sendGetRequest(String url, String params, boolean isText, StringCallback callback) {
        HttpURLConnection conn = null;
        int code = -1;
        String response = "";
        try {
            if (params != null && params.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + params;
            }
            conn = open(url);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            // readLines drops line breaks, so "a\nb" arrives as "ab".
            response = isText ? readAll(in) : readLines(in);
            code = isSuccess(status) ? status : -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        callback.invoke(code, response);
    }

    /**
     * POST 表单（application/x-www-form-urlencoded），返回服务器的 JSON 文本；出错时返回 ""
     */
    public static String httpPostForJson(String url, Map<String, String> params) {
        return postForm(url, params, "application/json");
    }

    /**
     * POST 表单，返回文本内容；出错时返回 ""
     */
    public static String httpPostForStr(String url, Map<String, String> params) {
        // Differs from httpPostForJson only in the Accept header; both return the raw body.
        return postForm(url, params, "text/plain, */*");
    }

    /**
     * GET 请求，返回文本内容；出错或非2xx时返回 ""
     */
    public static String httpGetStr(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            // A non-2xx status returns "" before any stream is read.
            if (!isSuccess(status)) {
                return "";
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 返回内容带有自己的 code/msg，所以非2xx状态也返回服务器给的内容
     */
    private static String postForm(String url, Map<String, String> params, String accept) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept", accept);
            writeBody(conn, formBody(params));
            int status = conn.getResponseCode();
            // Unlike the callback methods, the status is not reported, so a 4xx or 5xx body comes
            // back exactly like a success body.
            return readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Entries are joined in the map's iteration order and null values become empty text, e.g.
     * {a="x y", b=null} gives "a=x+y&b=". A null key throws, and the caller then returns "".
     */
    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Content-Length is set to the UTF-8 byte count, not the character count, so multibyte
        // text is measured correctly; writing a different number of bytes makes the request fail.
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
    }

    private static boolean isSuccess(int status) {
        // Only 200 to 299 count as success, e.g. 204 passes and 304 does not.
        return status >= 200 && status < 300;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes are collected first and decoded once at the end, so a multibyte UTF-8
            // character split across two 4096-byte reads is not broken.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when reading throws, and the exception still propagates to
            // the caller's catch.
            in.close();
        }
    }

    private static String readLines(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
