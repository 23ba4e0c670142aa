/*
 * Stand-in for the vendor backend: the game's SDK server (init, partner login verification, orders,
 * role reports, heartbeat, real name, logs, agreement pages) and the account platform (register,
 * login, SMS codes, passwords, phone binding, real name, anti-addiction, charge checks, pages).
 * A JDK com.sun.net.httpserver server on the loopback address at the configured port, speaking the
 * envelope of the SDK's HttpsRequest: p = EncryptionUtil.encrypt(json, key(ts)) and ts in the query
 * and/or the body; replies {"code","msg","data":{"d":encrypt(json, key(ts)),"ts":ts}}, where
 * key(ts) = EncoderUtil.getEvenStr(md5(ts) + md5(ts)). Runs inside Robolectric (org.json).
 */
package com.evlenor.stub;

import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Clock;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        /** normalised path, e.g. "/partner/login", "/" for ?ct=init */
        public final String path;
        public final String ct;
        public final String ac;
        /** decrypted p (or the plain fields / JSON body when there is no p) */
        public final JSONObject params;
        /** reply code and the plain (not encrypted) reply data, null when none */
        public int code;
        public String msg;
        public JSONObject reply;

        Request(String method, String path, String ct, String ac, JSONObject params) {
            this.method = method;
            this.path = path;
            this.ct = ct;
            this.ac = ac;
            this.params = params;
        }

        /** "?ct=init", "?ct=user&ac=real_name" or the path */
        public String route() {
            return ct == null ? path : "?ct=" + ct + (ac == null ? "" : "&ac=" + ac);
        }

        boolean matches(String key) {
            return key.equals(route()) || key.equals(path) || ("/" + key).equals(path)
                    || key.equals(ac) || (ac == null && key.equals(ct));
        }

        @Override
        public String toString() {
            return method + " " + route() + " " + params + " -> " + code + " " + msg + (reply == null ? "" : " " + reply);
        }
    }

    // ---- settings a test may change ----
    /** data of ?ct=init (open_heartbeat, show_agreement, init_notice, platform keys); edit freely */
    public final JSONObject init = new JSONObject();
    /** the next N init calls answer code 1 */
    public volatile int initFailures;
    /** when set, partner/login refuses with this msg */
    public volatile String loginRefusal;
    /** addiction/heartbeat data.interval, minutes (0 stops the heartbeat) */
    public volatile int heartbeatInterval = 5;
    /** merged into platform login/register data (e.g. login_real_name_cfg 1) */
    public final JSONObject loginExtra = new JSONObject();
    /** merged into platform real_name data; a JSONObject.NULL value drops that field */
    public final JSONObject realNameExtra = new JSONObject();
    /** merged into pay/charge_check data (charge_limit_cfg, charge_real_name_cfg) */
    public final JSONObject chargeCfg = new JSONObject();
    /** play time an account without real name gets, minutes (addiction/report) */
    public volatile int guestMinutes = 60;
    /** the clock of the minors' play window (Friday to Sunday, 20:00-21:00) */
    public volatile Clock clock = Clock.systemDefaultZone();
    /** false: no 9game parameters on the server (partner/login without ext.openid, pay/make_order without ext) */
    public volatile boolean channelExt = true;

    private final int wantedPort;
    private HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    final StandInBackend backend = new StandInBackend(this);

    public StandInServer(int port) {
        this.wantedPort = port;
        try {
            init.put("open_heartbeat", 0);
            init.put("show_agreement", 1);
            JSONObject limit = new JSONObject();
            limit.put("type", 0);
            limit.put("mode", 0);
            chargeCfg.put("charge_limit_cfg", limit);
            chargeCfg.put("charge_real_name_cfg", 0);
            loginExtra.put("login_real_name_cfg", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        try {
            // platform init keys (InitResult): help / agreement / privacy pages served here
            String base = baseUrl();
            init.put("help_url", base + "/extra/kf_qq");
            init.put("agreement_url", base + "/agreement/details?doc_type=xieyi");
            init.put("secret_url", base + "/agreement/details?doc_type=yinsi");
            init.put("reg_ui_cfg", 0);
            init.put("reg_auto_pwd_cfg", 0);
            init.put("phone_login_cfg", 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[stand-in] listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.out.println("[stand-in] stopped");
        }
    }

    public int port() {
        return server != null ? server.getAddress().getPort() : wantedPort;
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
    }

    // ---- test hooks ----

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Latest request matching a path ("/user/login" or "user/login"), a ct (init) or an ac (real_name). */
    public Request lastRequest(String pathOrAc) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).matches(pathOrAc)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    public int count(String pathOrAc) {
        int n = 0;
        for (Request r : requests()) {
            if (r.matches(pathOrAc)) n++;
        }
        return n;
    }

    /** The last SMS code sent to this phone, or null. */
    public String smsCode(String phone) {
        return backend.smsCode(phone);
    }

    /** Marks an order made by pay/make_order as paid; false if there is no such order. */
    public boolean markPaid(String orderId) {
        return backend.markPaid(orderId);
    }

    /** Sets an init_notice with every key the client reads. */
    public void setInitNotice(String title, String content, boolean ban) {
        try {
            JSONObject n = new JSONObject();
            n.put("id", String.valueOf(count("init") + 1));
            n.put("title", title);
            n.put("content", content);
            n.put("url_type", "0");
            n.put("url", "");
            n.put("image", "");
            n.put("image_land", "");
            n.put("align", "left");
            n.put("isban", ban ? "true" : "false");
            init.put("init_notice", n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- envelope ----

    static String key(String ts) {
        String md5 = EncoderUtil.encodeByMD5(ts);
        return EncoderUtil.getEvenStr(md5 + md5);
    }

    /** What an endpoint answers: an envelope (code, msg, data) or an HTML page. */
    static class Reply {
        int code;
        String msg;
        JSONObject data;
        String html;

        static Reply ok(JSONObject data) {
            Reply r = new Reply();
            r.msg = "成功";
            r.data = data;
            return r;
        }

        static Reply fail(int code, String msg) {
            Reply r = new Reply();
            r.code = code;
            r.msg = msg;
            return r;
        }

        static Reply page(String title, String body) {
            Reply r = new Reply();
            r.msg = "page";
            r.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + body + "</body></html>";
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//partner/login" parses as an authority, so split the raw request target by hand
            String target = ex.getRequestURI().toString();
            int qm = target.indexOf('?');
            String path = (qm < 0 ? target : target.substring(0, qm)).replaceAll("/{2,}", "/");
            if (path.isEmpty()) {
                path = "/";
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(qm < 0 ? null : target.substring(qm + 1), fields);
            String body = readBody(ex.getRequestBody()).trim();
            JSONObject bodyJson = null;
            if (body.startsWith("{")) {
                bodyJson = new JSONObject(body);
                if (bodyJson.has("p") && bodyJson.has("ts")) {
                    putIfAbsent(fields, "p", bodyJson.getString("p"));
                    putIfAbsent(fields, "ts", bodyJson.getString("ts"));
                    bodyJson = null;
                }
            } else if (!body.isEmpty()) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(body, form);
                for (Map.Entry<String, String> e : form.entrySet()) {
                    putIfAbsent(fields, e.getKey(), e.getValue());
                }
            }
            String ct = fields.remove("ct");
            String ac = fields.remove("ac");
            String ts = fields.remove("ts");
            String p = fields.remove("p");

            JSONObject params;
            boolean undecodable = false;
            if (p != null && ts != null) {
                String plain = EncryptionUtil.decrypt(p, key(ts));
                params = new JSONObject();
                try {
                    params = new JSONObject(plain);
                } catch (Exception e) {
                    undecodable = true;
                }
            } else if (bodyJson != null) {
                params = bodyJson;
            } else {
                params = new JSONObject();
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    params.put(e.getKey(), e.getValue());
                }
            }

            Request req = new Request(ex.getRequestMethod(), path, ct, ac, params);
            synchronized (requests) {
                requests.add(req);
            }
            Reply reply = undecodable ? Reply.fail(1, "参数解密失败") : backend.route(req, path, ct, ac, params);
            req.code = reply.code;
            req.msg = reply.msg;
            req.reply = reply.data;
            System.out.println("[stand-in] " + req.method + " " + req.route() + " -> " + reply.code + " " + reply.msg);

            byte[] out;
            if (reply.html != null) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                out = reply.html.getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject env = new JSONObject();
                env.put("code", reply.code);
                env.put("msg", reply.msg);
                if (reply.data != null) {
                    String replyTs = ts != null ? ts : String.valueOf(System.currentTimeMillis() / 1000);
                    JSONObject d = new JSONObject();
                    d.put("d", EncryptionUtil.encrypt(reply.data.toString(), key(replyTs)));
                    d.put("ts", replyTs);
                    env.put("data", d);
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                out = env.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(reply.code == 404 ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            System.out.println("[stand-in] error " + ex.getRequestURI() + ": " + e);
            byte[] out = "{\"code\":500,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static void putIfAbsent(Map<String, String> map, String k, String v) {
        if (!map.containsKey(k)) {
            map.put(k, v);
        }
    }

    /** k=v&k=v; p and ts are percent-decoded only ('+' kept: raw ciphertext may hold it), the rest fully. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            v = ("p".equals(k) || "ts".equals(k)) ? URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8)
                    : URLDecoder.decode(v, StandardCharsets.UTF_8);
            putIfAbsent(into, k, v);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString(StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        return EncoderUtil.encodeByMD5(s);
    }

    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static void merge(JSONObject into, JSONObject from) throws Exception {
        Iterator<String> it = from.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (from.get(k) == JSONObject.NULL) into.remove(k);
            else into.put(k, from.get(k));
        }
    }
}
