/*
 * Stand-in for the vendor backend's endpoint logic (see StandInServer): accounts, SMS codes, orders
 * and roles kept in memory; every answer is derived from the request and that state.
 */
package com.evlenor.stub;

import com.evlenor.stub.StandInServer.Reply;
import com.evlenor.stub.StandInServer.Request;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.evlenor.stub.StandInServer.json;
import static com.evlenor.stub.StandInServer.md5;

class StandInBackend {

    private static class Account {
        long id;
        String name;
        String password;
        String phone = "";
        String sid = "";
        String realName = "";
        String idNumber = "";
        String fromId = "";
        String gameId = "";
        String unionid = "";
        int minutes;

        String stoken() {
            return md5(id + ":" + password);
        }

        boolean realNamed() {
            return !idNumber.isEmpty();
        }

        int age() {
            return realNamed() ? ageOf(idNumber) : 0;
        }
    }

    private static class Sms {
        String phone;
        String code;
        long expire;
    }

    private static class Order {
        String id;
        long userId;
        String amount;
        String productName;
        boolean paid;
    }

    private static final int SMS_TTL = 300;

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Sms> smsBySignature = new LinkedHashMap<>();
    private final Map<String, String> lastSms = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> roles = new LinkedHashMap<>();
    private long nextId = 100001;
    private int orderSeq;

    StandInBackend(StandInServer server) {
        this.server = server;
    }

    synchronized String smsCode(String phone) {
        return lastSms.get(phone);
    }

    synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        o.paid = true;
        return true;
    }

    synchronized Reply route(Request req, String path, String ct, String ac, JSONObject q) throws Exception {
        if (ct != null) {
            if ("init".equals(ct) && ac == null) return init();
            if ("user".equals(ct) && "real_name".equals(ac)) return commonRealName(q);
            if ("user".equals(ct) && "login".equals(ac)) return unionLogin(q);
            if ("sdk".equals(ct) && "midas".equals(ac)) return midasCharge(q);
            return Reply.fail(404, "接口不存在");
        }
        switch (path) {
            // ---- game SDK (common) ----
            case "/log/active":
            case "/log/track":
                return Reply.ok(null);
            case "/partner/login": return partnerLogin(q);
            case "/pay/make_order": return makeOrder(q);
            case "/pay/pay_status": return payStatus(q);
            case "/role/add":
            case "/role/login":
            case "/role/level":
                return role(path, q);
            case "/addiction/heartbeat": return Reply.ok(json("interval", server.heartbeatInterval));
            case "/agreement/details": return agreementPage(q);
            // ---- account platform ----
            case "/user/register": return register(q);
            case "/user/login": return login(q);
            case "/sms/send": return sendSms(q);
            case "/user/forgot_pwd": return forgotPassword(q);
            case "/user/real_name": return realName(q);
            case "/user/bind_phone": return bindPhone(q, true);
            case "/user/unbind_phone": return bindPhone(q, false);
            case "/user/password": return password(q);
            case "/user/user_info": return userInfo(q);
            case "/addiction/report": return addictionReport(q);
            case "/pay/charge_check": return chargeCheck(q);
            case "/extra/kf_qq":
                return Reply.page("联系客服", "<p>客服QQ：请在游戏内提交问题，我们会尽快回复。</p>");
            case "/wap/pay": return payPage(q);
            default: return Reply.fail(404, "接口不存在");
        }
    }

    // ---- common ----

    private Reply init() throws Exception {
        // A real endpoint has no such counter: while server.initFailures is above zero each call
        // uses up one failure, so a test can make the first N inits fail; after that a copy of the
        // fixed server.init answer is returned.
        if (server.initFailures > 0) {
            server.initFailures--;
            return Reply.fail(1, "初始化失败，请稍后再试");
        }
        return Reply.ok(new JSONObject(server.init.toString()));
    }

    private Reply partnerLogin(JSONObject q) throws Exception {
        String sid = q.optString("uid");
        String data = q.optString("data");
        if (!data.isEmpty()) {
            sid = new JSONObject(data).optString("sid");
        }
        if (sid.isEmpty()) return Reply.fail(1, "登录校验失败：缺少sid");
        // When server.loginRefusal is set, every partner login is refused with that text, whatever
        // the sid, before any account is looked up or made.
        if (server.loginRefusal != null) return Reply.fail(1, server.loginRefusal);
        Account a = null;
        for (Account x : accounts.values()) {
            if (sid.equals(x.sid)) a = x;
        }
        boolean created = a == null;
        if (created) {
            a = newAccount(null, md5(sid + random.nextLong()).substring(0, 12), q);
            a.sid = sid;
        }
        String timestamp = now();
        JSONObject d = json("user_id", String.valueOf(a.id), "user_name", a.name, "timestamp", timestamp,
                "sign", md5(a.id + a.name + timestamp + sid), "from_id", a.fromId, "reg_game_id", a.gameId,
                "is_register", created ? 1 : 0, "ext", json("openid", md5(sid).substring(0, 16)));
        if (!server.channelExt) d.remove("ext");
        return Reply.ok(d);
    }

    private Reply makeOrder(JSONObject q) throws Exception {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在，请重新登录");
        String amount = q.optString("amount");
        if (!amount.matches("\\d+") || Long.parseLong(amount) <= 0) return Reply.fail(1, "金额错误");
        Order o = newOrder(a.id, amount, q.optString("product_name"));
        String ext = q.optString("ext");
        JSONObject in = ext.isEmpty() ? new JSONObject() : new JSONObject(ext);
        String callbackInfo = q.optString("game_id") + "||" + o.id;
        String notifyUrl = q.optString("notify_url").isEmpty() ? server.baseUrl() + "/pay/notify" : q.optString("notify_url");
        String accountId = in.optString("accountId");
        String sign = md5("accountId=" + accountId + "amount=" + in.optString("amount") + "callbackInfo=" + callbackInfo
                + "cpOrderId=" + o.id + "notifyUrl=" + notifyUrl);
        JSONObject d = json("order_id", o.id, "order_sign", md5(o.id + a.id + amount + q.optString("cp_order_id")),
                "cut_pay", "0", "ext", json("sign", sign, "callbackInfo", callbackInfo, "notifyUrl", notifyUrl).toString());
        if (!server.channelExt) d.remove("ext");
        return Reply.ok(d);
    }

    /** third-party charge: an order for the fee (in fen) of the game's uid */
    private Reply midasCharge(JSONObject q) {
        // No money is charged here: the order is only recorded, unpaid, and turns paid only
        // through markPaid.
        String fee = q.optString("fee");
        if (!fee.matches("\\d+") || Long.parseLong(fee) <= 0) return Reply.fail(1, "金额错误");
        Order o = newOrder(parseId(q.optString("uid")), fee, "midas");
        return Reply.ok(json("order_id", o.id, "fee", fee, "uid", q.optString("uid"), "server_id", q.optString("server_id"),
                "role_id", q.optString("role_id"), "callback_info", q.optString("callback_info")));
    }

    private Reply payStatus(JSONObject q) {
        Order o = orders.get(q.optString("order_id"));
        if (o == null) return Reply.fail(1, "订单不存在");
        JSONObject d = json("order_id", o.id, "product_name", o.productName, "amount", o.amount, "status", o.paid ? "1" : "0");
        Reply r = o.paid ? Reply.ok(d) : Reply.fail(1, "订单未支付");
        r.data = d;
        return r;
    }

    private Reply role(String path, JSONObject q) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        if (q.optString("role_id").isEmpty() || q.optString("server_id").isEmpty()) return Reply.fail(1, "角色信息不完整");
        String key = a.id + "/" + q.optString("server_id") + "/" + q.optString("role_id");
        if ("/role/level".equals(path) && !roles.containsKey(key)) return Reply.fail(1, "角色不存在");
        roles.put(key, q);
        return Reply.ok(null);
    }

    private Reply commonRealName(JSONObject q) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        if ("2".equals(q.optString("mode"))) {
            return a.realNamed() ? Reply.ok(null) : Reply.fail(1, "未实名认证");
        }
        String err = setRealName(a, q.optString("real_name"), q.optString("id_number"));
        return err != null ? Reply.fail(1, err) : Reply.ok(null);
    }

    private Reply agreementPage(JSONObject q) {
        String type = q.optString("doc_type");
        String title = "yinsi".equals(type) ? "隐私政策" : "xieyi".equals(type) ? "用户协议" : "服务条款";
        return Reply.page(title, "<p>游戏ID：" + q.optString("game_id") + "，渠道：" + q.optString("channel")
                + "</p><p>本页为" + title + "全文。</p>");
    }

    // ---- platform ----

    private Reply register(JSONObject q) throws Exception {
        int mode = q.optInt("mode");
        String account = q.optString("account");
        Account a;
        if (mode == 1) {
            if (!account.matches("[A-Za-z0-9_]{4,20}")) return Reply.fail(1, "账号须为4-20位字母、数字或下划线");
            if (q.optString("password").length() < 6) return Reply.fail(1, "密码长度不能少于6位");
            if (byName(account) != null) return Reply.fail(1, "该账号已被注册");
            a = newAccount(account, q.optString("password"), q);
        } else if (mode == 2) {
            String err = checkSms(account, q);
            if (err != null) return Reply.fail(1, err);
            if (byPhone(account) != null) return Reply.fail(1, "该手机号已注册");
            a = newAccount(null, randomPassword(), q);
            a.phone = account;
        } else {
            return Reply.fail(1, "不支持的注册方式");
        }
        if (q.has("id_number")) {
            String err = setRealName(a, q.optString("real_name"), q.optString("id_number"));
            if (err != null) {
                accounts.remove(a.id);
                return Reply.fail(1, err);
            }
        }
        return Reply.ok(loginData(a, true, q));
    }

    private Reply login(JSONObject q) throws Exception {
        int mode = q.optInt("mode");
        String account = q.optString("account");
        Account a;
        boolean created = false;
        if (mode == 0) {
            a = accounts.get(parseId(q.optString("user_id")));
            if (a == null || !a.stoken().equals(q.optString("stoken"))) return Reply.fail(1, "登录已失效，请重新登录");
        } else if (mode == 1) {
            a = byName(account);
            if (a == null) a = byPhone(account);
            if (a == null) return Reply.fail(1, "账号不存在");
            if (!a.password.equals(q.optString("password"))) return Reply.fail(1, "密码错误");
        } else if (mode == 2) {
            String err = checkSms(account, q);
            if (err != null) return Reply.fail(1, err);
            a = byPhone(account);
            if (a == null) {
                a = newAccount(null, randomPassword(), q);
                a.phone = account;
                created = true;
            }
        } else {
            return Reply.fail(1, "不支持的登录方式");
        }
        return Reply.ok(loginData(a, created, q));
    }

    /** third-party login (mode 5): the account of that unionid, made on its first login */
    private Reply unionLogin(JSONObject q) throws Exception {
        String unionid = q.optString("unionid");
        if (q.optInt("mode") != 5 || unionid.isEmpty()) return Reply.fail(1, "不支持的登录方式");
        Account a = null;
        for (Account x : accounts.values()) {
            if (unionid.equals(x.unionid)) a = x;
        }
        boolean created = a == null;
        if (created) {
            a = newAccount(null, randomPassword(), q);
            a.unionid = unionid;
        }
        return Reply.ok(loginData(a, created, q));
    }

    private Reply sendSms(JSONObject q) {
        String phone = q.optString("phone");
        int pos = q.optInt("pos");
        if (!phone.matches("1\\d{10}")) return Reply.fail(1, "手机号格式不正确");
        Account owner = byPhone(phone);
        if (pos == 2 && owner != null) return Reply.fail(1, "该手机号已注册");
        if (pos == 3 && owner != null) return Reply.fail(1, "该手机号已绑定其他账号");
        if (pos == 7 && owner == null) return Reply.fail(1, "该手机号未绑定账号");
        if (pos == 4 || pos == 5) {
            Account a = account(q);
            if (a == null) return Reply.fail(1, "用户不存在");
            if (!phone.equals(a.phone)) return Reply.fail(1, "手机号与绑定手机号不一致");
        }
        // No text message is sent: the code reaches the player only through the log line below and
        // smsCode(phone), which keeps the newest code per phone even after checkSms has used it
        // up.
        Sms s = new Sms();
        s.phone = phone;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expire = System.currentTimeMillis() / 1000 + SMS_TTL;
        String signature = md5(phone + s.code + pos + s.expire + random.nextLong());
        smsBySignature.put(signature, s);
        lastSms.put(phone, s.code);
        System.out.println("[stand-in] SMS to " + phone + " (pos " + pos + "): code " + s.code);
        return Reply.ok(json("signature", signature, "timeout", String.valueOf(s.expire)));
    }

    private Reply forgotPassword(JSONObject q) {
        String phone = q.optString("phone");
        Account a = byPhone(phone);
        if (a == null) return Reply.fail(1, "该手机号未绑定账号");
        String err = checkSms(phone, q);
        if (err != null) return Reply.fail(1, err);
        if (q.optString("new_pwd").length() < 6) return Reply.fail(1, "密码长度不能少于6位");
        a.password = q.optString("new_pwd");
        return Reply.ok(json("user_name", a.name, "password", a.password));
    }

    private Reply realName(JSONObject q) throws Exception {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        String err = setRealName(a, q.optString("real_name"), q.optString("id_number"));
        if (err != null) return Reply.fail(1, err);
        JSONObject d = json("real_certify", "1", "age", a.age(), "real_pi", md5(a.idNumber));
        if (a.age() < 18 && !minorWindowOpen()) {
            put(d, "wallow", json("status", 2, "msg", "未成年人仅可在周五、周六、周日20时至21时游戏"));
        }
        StandInServer.merge(d, server.realNameExtra);
        return Reply.ok(d);
    }

    private Reply bindPhone(JSONObject q, boolean bind) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        String phone = q.optString("phone");
        String err = checkSms(phone, q);
        if (err != null) return Reply.fail(1, err);
        if (bind) {
            if (!a.phone.isEmpty()) return Reply.fail(1, "账号已绑定手机");
            if (byPhone(phone) != null) return Reply.fail(1, "该手机号已绑定其他账号");
            a.phone = phone;
            return Reply.ok(null);
        }
        if (!phone.equals(a.phone)) return Reply.fail(1, "手机号与绑定手机号不一致");
        a.phone = "";
        return Reply.ok(json("user_name", a.name, "password", a.password));
    }

    private Reply password(JSONObject q) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        if (q.optInt("mode") == 0) {
            if (!a.password.equals(q.optString("old_pwd"))) return Reply.fail(1, "原密码错误");
        } else {
            if (a.phone.isEmpty()) return Reply.fail(1, "账号未绑定手机");
            String err = checkSms(a.phone, q);
            if (err != null) return Reply.fail(1, err);
        }
        if (q.optString("new_pwd").length() < 6) return Reply.fail(1, "密码长度不能少于6位");
        a.password = q.optString("new_pwd");
        return Reply.ok(null);
    }

    private Reply userInfo(JSONObject q) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        return Reply.ok(json("user_id", String.valueOf(a.id), "user_name", a.name, "phone", a.phone,
                "real_name_status", a.realNamed() ? 1 : 0, "age", a.age()));
    }

    private Reply addictionReport(JSONObject q) {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        a.minutes += q.optInt("interval");
        JSONObject d;
        if (a.age() >= 18) {
            d = json("op_type", "200", "surplus_time", 0);
        } else if (a.realNamed()) {
            LocalDateTime now = LocalDateTime.now(server.clock);
            long left = minorWindowOpen() ? now.until(now.toLocalDate().atTime(21, 0), ChronoUnit.SECONDS) : 0;
            d = json("op_type", left > 0 ? "0" : "1", "surplus_time", left);
        } else {
            long left = Math.max(0, (server.guestMinutes - a.minutes) * 60L);  // guests: one hour unless set
            d = json("op_type", left > 0 ? "0" : "1", "surplus_time", left);
        }
        return Reply.ok(d);
    }

    private Reply chargeCheck(JSONObject q) throws Exception {
        Account a = account(q);
        if (a == null) return Reply.fail(1, "用户不存在");
        if (q.optInt("charge_money") <= 0) return Reply.fail(1, "金额错误");
        JSONObject wallow = a.realNamed() && a.age() < 18
                ? json("status", 1, "type", 3, "msg", "根据国家规定，未成年人暂不支持充值")
                : json("status", 0, "type", 0, "msg", "");
        JSONObject d = json("wallow_cfg", wallow);
        StandInServer.merge(d, server.chargeCfg);
        return Reply.ok(d);
    }

    /**
     * The cashier page only shows the order: nothing on it takes payment, and an order turns paid
     * only when markPaid is called, after which payStatus reports status 1.
     */
    private Reply payPage(JSONObject q) {
        String amount = q.optString("amount");
        String yuan = amount.matches("\\d+") ? String.format("%.2f", Long.parseLong(amount) / 100.0) : amount;
        return Reply.page("收银台", "<p>商品：" + q.optString("product_name") + "</p><p>金额：" + yuan
                + " 元</p><p>订单号：" + q.optString("order_id") + "</p><p>区服：" + q.optString("server_name")
                + " 角色：" + q.optString("role_name") + "</p>");
    }

    // ---- state helpers ----

    private Account newAccount(String name, String password, JSONObject q) {
        Account a = new Account();
        a.id = nextId++;
        a.name = name != null ? name : "gw" + a.id;
        a.password = password;
        a.fromId = q.optString("from_id");
        a.gameId = q.optString("game_id");
        accounts.put(a.id, a);
        return a;
    }

    private Order newOrder(long userId, String amount, String productName) {
        Order o = new Order();
        o.id = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++orderSeq);
        o.userId = userId;
        o.amount = amount;
        o.productName = productName;
        orders.put(o.id, o);
        return o;
    }

    private JSONObject loginData(Account a, boolean created, JSONObject q) throws Exception {
        String timestamp = now();
        int age = a.age();
        String status = !a.realNamed() || age >= 18 || minorWindowOpen() ? "0" : "2";
        JSONObject d = json("user_id", String.valueOf(a.id), "user_name", a.name, "phone", a.phone,
                "timestamp", timestamp, "sign", md5(a.id + a.name + timestamp), "stoken", a.stoken(),
                "from_id", (int) parseId(q.optString("from_id")), "is_register", created ? 1 : 0, "age", age,
                "real_certify", a.realNamed() ? 1 : 0, "real_pi", a.realNamed() ? md5(a.idNumber) : "",
                "charge_limit", 0, "charge_limit_view_cfg", 0, "gm_url", server.baseUrl() + "/extra/kf_qq",
                "wallow_cfg", json("status", status, "msg", "2".equals(status) ? "未成年人仅可在周五、周六、周日20时至21时游戏" : ""));
        StandInServer.merge(d, server.loginExtra);
        return d;
    }

    private Account account(JSONObject q) {
        return accounts.get(parseId(q.optString("user_id")));
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equals(name)) return a;
        }
        return null;
    }

    private Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    /** null when code/signature match an unexpired code sent to phone (which is then used up). */
    private String checkSms(String phone, JSONObject q) {
        Sms s = smsBySignature.get(q.optString("signature"));
        if (s == null || !s.phone.equals(phone)) return "请先获取验证码";
        if (s.expire < System.currentTimeMillis() / 1000) return "验证码已过期";
        if (!s.code.equals(q.optString("code"))) return "验证码错误";
        smsBySignature.remove(q.optString("signature"));
        return null;
    }

    /**
     * Only the shape and birth date are checked: the name is not matched to the number, and the
     * final check character is not verified against the first 17 digits, as national real-name
     * verification would require.
     */
    private static String setRealName(Account a, String name, String idNumber) {
        if (name.trim().length() < 2) return "请输入正确的姓名";
        if (!idNumber.matches("\\d{17}[\\dXx]") || ageOf(idNumber) < 0) return "身份证号码格式不正确";
        a.realName = name.trim();
        a.idNumber = idNumber.toUpperCase();
        return null;
    }

    /** age from the birth date in an 18-digit id number, -1 if the date is invalid */
    private static int ageOf(String idNumber) {
        try {
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : (int) ChronoUnit.YEARS.between(birth, LocalDate.now());
        } catch (Exception e) {
            return -1;
        }
    }

    /** minors may play Friday to Sunday, 20:00-21:00 */
    private boolean minorWindowOpen() {
        LocalDateTime now = LocalDateTime.now(server.clock);
        DayOfWeek d = now.getDayOfWeek();
        return (d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY) && now.getHour() == 20;
    }

    private String randomPassword() {
        return md5(String.valueOf(random.nextLong())).substring(0, 8);
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
