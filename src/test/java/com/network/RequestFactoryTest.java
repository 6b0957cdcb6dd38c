/*
 * Tests RequestFactory end to end against a com.sun HttpServer on a free local port, which the
 * ch.server property publishes. Each test sets `reply`, sends one Task and settles, then checks
 * the HttpResults the task collected, the requests the server recorded in `seen`, and the latest
 * toast. Task fixes one GET and one POST parameter and appends each parsed result to the test's
 * list. Its URL names another host, yet the requests reach the local server, as the checks on
 * `seen` show.
 */
package com.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.utils.MethodUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request path as the library joins it: BaseDataTask → RequestFactory → HttpUtils → a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    private HttpServer server;
    /**
     * Read when each request arrives, so a test may change it between two requests.
     */
    private String reply;
    /**
     * One entry per request the server got, as "method query body".
     */
    private final List<String> seen = new ArrayList<String>();
    private final List<HttpResult> results = new ArrayList<HttpResult>();
    private Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // For example, "POST s=/Api/User/UserInfo/&uid=3&sign=…
                // nickname=%E5%B0%8F%E6%BB%A1".
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + read(exchange.getRequestBody()));
                byte[] body = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Set after start, because the port is only known once the server is bound.
        System.setProperty("ch.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ch.server");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads until `read` returns no bytes (-1 at the end of the body) and decodes the whole as
        // UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Sends uid=3 in the query and nickname in the body; parsed results go to the outer `results`,
     * and a raw reply is kept in `raw`.
     */
    private class Task extends BaseDataTask {
        String raw;

        @Override
        public String getUrl() {
            return "http://203.0.113.10/dev/index.php?s=/Api/User/UserInfo/";
        }

        @Override
        public HashMap<String, Object> getGetParams() {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("uid", "3");
            return p;
        }

        @Override
        public HashMap<String, Object> getPostParams() {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("nickname", "小满");
            return p;
        }

        @Override
        public void onResponse(HttpResult httpResult) {
            results.add(httpResult);
        }

        @Override
        public void onOriginalResponse(String httpResult) {
            raw = httpResult;
        }
    }

    private HttpResult request(Task task) throws Exception {
        new RequestFactory(app).raiseRequest(false, true, task);
        Launcher.settle();
        // Exactly one result is required, so a request that answered twice or never fails here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void successCarriesDataAndTotal() throws Exception {
        // Code 10000 marks success, and total is carried apart from data.
        reply = "{\"code\":10000,\"msg\":\"\",\"total\":3,\"data\":{\"nickname\":\"小满\",\"age\":25}}";
        HttpResult result = request(new Task());
        assertTrue(result.isRet());
        assertEquals(3, result.getTotal());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> data = (HashMap<String, Object>) result.getData();
        // The number 25 comes back through the map helper as the string "25".
        assertEquals("25", MethodUtils.getValueFormMap(data, "age", ""));
        String request = seen.get(0);
        // The query holds the path parameter from the URL, then uid, then a sign; the body is the
        // form-encoded UTF-8 nickname.
        assertTrue(request, request.startsWith("POST s=/Api/User/UserInfo/&uid=3&sign="));
        assertTrue(request, request.endsWith("nickname=%E5%B0%8F%E6%BB%A1"));
    }

    @Test
    public void failureCodeShowsItsMessage() throws Exception {
        // A failing code is passed on as the error code, and its msg is toasted.
        reply = "{\"code\":30000,\"msg\":\"密码错误\",\"data\":{}}";
        HttpResult result = request(new Task());
        assertFalse(result.isRet());
        assertEquals(30000, result.getErrcode());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void code20000IsNeverToasted() throws Exception {
        // Code 20000 also fails, but shows no toast.
        reply = "{\"code\":20000,\"msg\":\"没有数据\",\"data\":[]}";
        assertFalse(request(new Task()).isRet());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void transportFailureIsAFailedResult() throws Exception {
        // With the server stopped the connection fails, which gives the unknown error code with a
        // message that is also toasted.
        server.stop(0);
        HttpResult result = request(new Task());
        assertFalse(result.isRet());
        assertEquals(RequestFactory.ERROR_CODE_UNKNOWN, result.getErrcode());
        assertFalse(result.getErrmsg().isEmpty());
        assertEquals(result.getErrmsg(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkAnswersWithoutARequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the factory answers at once, and the server sees nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        HttpResult result = request(new Task());
        assertEquals(RequestFactory.ERROR_CODE_NoNet, result.getErrcode());
        assertEquals("网络不可用，请检查您的网络设置或稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(seen.isEmpty());
    }

    @Test
    public void originalResultModeHandsOnTheRawReply() throws Exception {
        reply = "{\"id\":\"ch_1\",\"amount\":100}";
        // In original mode the raw reply goes to `onOriginalResponse`, and `onResponse` is not
        // called.
        Task task = new Task() {
            @Override
            public boolean isOriginalResult() {
                return true;
            }
        };
        new RequestFactory(app).raiseRequest(false, task);
        Launcher.settle();
        assertEquals(reply, task.raw);
        assertTrue(results.isEmpty());
    }

    @Test
    public void cacheThenNetGivesTheLastReplyFirst() throws Exception {
        // The task key names the cache entry that the two calls share.
        Task task = new Task() {
            @Override
            public String getTaskKey() {
                return "userinfo";
            }
        };
        reply = "{\"code\":10000,\"data\":{\"v\":\"first\"}}";
        new RequestFactory(app).raiseRequestCacheThenNet(false, task);
        Launcher.settle();
        reply = "{\"code\":10000,\"data\":{\"v\":\"second\"}}";
        new RequestFactory(app).raiseRequestCacheThenNet(false, task);
        Launcher.settle();
        // Call one gives a failed cache miss, then the net "first"; call two gives the cached
        // "first", then the net "second" — four results.
        assertEquals(4, results.size());
        assertFalse(results.get(0).isRet());
        assertEquals("{v=first}", results.get(1).getData().toString());
        assertEquals("{v=first}", results.get(2).getData().toString());
        assertEquals("{v=second}", results.get(3).getData().toString());
    }
}
