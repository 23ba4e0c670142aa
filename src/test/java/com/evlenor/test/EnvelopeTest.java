/*
 * Checks the request and reply envelope that ApiClient builds on HttpsRequest.postData. Parameters
 * must reach the test server unchanged, and encoded replies must be decoded into ResultInfo. call
 * turns each callback-based request into a blocking one for the test thread. The last test runs a
 * raw loopback HTTP server to feed malformed bodies, then stops the test server to force a
 * transport failure; every such case must give code -1.
 */
package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlenor.common.api.ApiClient;
import com.evlenor.common.api.config.Constants;
import com.evlenor.utils.encode.EncoderUtil;
import com.evlenor.utils.encode.EncryptionUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The request envelope of HttpsRequest.postData, as the common ApiClient uses it. */
public class EnvelopeTest extends SdkTestSupport {

    private static ApiClient api() {
        return ApiClient.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ResultInfo call(Consumer<HttpsRequest.ResultInfoCallBack> request) {
        // The callback may run on another thread; the AtomicReference hands its result to the test
        // thread, which polls until it is set.
        AtomicReference<ResultInfo> got = new AtomicReference<>();
        request.accept(got::set);
        waitFor("the reply", () -> got.get() != null);
        return got.get();
    }

    @Test
    public void loginVerifyRoundTripsTheBodyAndDecodesTheReply() throws Exception {
        // The session id mixes non-ASCII text with space, +, /, =, & and %, characters that URL or
        // form encoding could alter, to show the body round-trips exactly.
        String sid = "会话 a+b/c=d&e%f";
        HashMap<String, String> data = new HashMap<>();
        data.put("data", new JSONObject().put("sid", sid).toString());
        ResultInfo info = call(cb -> api().userLoginVerify(data, cb));

        JSONObject seen = server.lastRequest("partner/login").params;
        assertEquals(data.get("data"), seen.getString("data"));
        // game_id is added by the client; it was not part of data.
        assertEquals("1001", seen.getString("game_id"));
        assertEquals(0, info.code);
        assertEquals("成功", info.msg);
        JSONObject reply = new JSONObject(info.data);
        // The decoded data must equal what the test server replied, compared as JSON text.
        assertEquals(server.lastRequest("partner/login").reply.toString(), reply.toString());

        // A reply without data keeps the server's code and message.
        ResultInfo active = call(cb -> api().sdkActive(cb));
        // The data-less reply still yields the server's code, with data left null.
        assertEquals(0, active.code);
        assertNull(active.data);
    }

    /** The game-list post with a map and an object sends the parameters of both. */
    @Test
    public void gameListPostSendsTheMapBesideTheObject() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("game_id", "1001");
        JSONObject other = new JSONObject().put("page", "2");
        // Both the map entry and the JSON object field must arrive as top-level parameters of the
        // same request.
        call(cb -> api().postGameListData(Constants.BASIC_URL_INIT_SDK, map, other, cb));

        JSONObject seen = server.lastRequest("init").params;
        assertEquals("1001", seen.getString("game_id"));
        assertEquals("2", seen.getString("page"));
    }

    @Test
    public void malformedRepliesAndTransportFailureGiveMinusOne() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system choose a free port. The handler reads body on every request, so
        // each loop pass can swap the reply.
        HttpServer raw = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        raw.createContext("/", ex -> {
            byte[] out = body.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        raw.start();
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + raw.getAddress().getPort() + "/?ct=init";
        String ts = "1700000000";
        String md5 = EncoderUtil.encodeByMD5(ts);
        // The key is taken from the MD5 of ts, doubled and reduced to its even-position
        // characters; the encrypted text is plain words, not JSON.
        String plain = EncryptionUtil.encrypt("服务器维护中", EncoderUtil.getEvenStr(md5 + md5));
        try {
            // The four bodies are: not JSON; JSON without msg or data; a d of just "x"; and a d
            // holding encrypted non-JSON text. Each must give -1 and the parse-error message, and
            // the reply is the assertion message, so a failure names its case.
            for (String reply : new String[]{"<html>502 Bad Gateway</html>", "{\"code\":0}",
                    "{\"code\":0,\"msg\":\"成功\",\"data\":{\"d\":\"x\"}}",
                    "{\"code\":0,\"msg\":\"成功\",\"data\":{\"d\":\"" + plain + "\",\"ts\":\"" + ts + "\"}}"}) {
                body.set(reply);
                ResultInfo info = call(cb -> api().postData(url, new JSONObject(), cb));
                assertEquals(reply, -1, info.code);
                assertEquals(reply, "解析数据出错", info.msg);
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            raw.stop(0);
        }

        // With the test server stopped the request cannot connect, and that too must end as -1.
        server.stop();
        ResultInfo info = call(cb -> api().sdkInit(cb));
        assertEquals(-1, info.code);
    }
}
