/*
 * Runs ThreadedHttpClient against a local HttpServer that records each request's method, body and
 * X-Token header into seen and answers "好 ok" as text/plain. The async test checks that a POST
 * form is URL-encoded and carries the added header, and that results, a refused connection
 * included, arrive on the main looper thread. The sync test checks that a client built with false
 * calls back on the caller's own thread and that a 404 becomes a failure. Recorder, a
 * StringResponseHandler, logs each callback and the thread of the last result; the last test
 * checks its charset decoding.
 */
package com.chuanglan.shanyan_sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weldeno.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThreadedHttpClientTest {
    /** What the server got: "METHOD body X-Token". */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;

    static class Recorder extends StringResponseHandler {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * It is volatile because it is written on the callback thread and read by the test thread
         * after the wait.
         */
        volatile Thread thread;

        Recorder(String charset) {
            super(charset);
        }

        @Override
        public void onHeaders(ResponseInfo info) {
            calls.add("headers " + info.contentType);
        }

        @Override
        public void onSuccessText(String text) {
            thread = Thread.currentThread();
            calls.add("text " + text);
        }

        @Override
        public void onFailure(String message) {
            thread = Thread.currentThread();
            calls.add("failure " + message);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port; base is then built from the port actually bound
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The whole body is read, byte by byte, until -1, so seen holds the exact form text
            // the client sent.
            for (int b = in.read(); b != -1; b = in.read()) {
                body.write(b);
            }
            seen.add(exchange.getRequestMethod() + " " + body.toString("UTF-8") + " "
                    + exchange.getRequestHeaders().getFirst("X-Token"));
            String path = exchange.getRequestURI().getPath();
            byte[] answer = "好 ok".getBytes(path.equals("/gbk") ? "GBK" : "UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            // Only /missing gets a 404. The declared length equals answer.length, so the client
            // reads exactly those bytes.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void asyncPostSendsFormAndHeaderAndAnswersOnMainLooper() throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1");
        // The value holds a space and an '&', so the expected body a=1&b=x+y%26z shows the form
        // encoding: the space becomes '+' and the '&' becomes %26. LinkedHashMap keeps a before b.
        form.put("b", "x y&z");
        ThreadedHttpClient client = new ThreadedHttpClient(base + "/form");
        client.addHeader("X-Token", "t1");
        Recorder ok = new Recorder("utf-8");
        client.post(form, ok);
        // post returns before the exchange ends. onFinish is the last callback, so waiting for it
        // means the whole sequence has been recorded.
        TestEnv.await(() -> ok.calls.contains("finish"));
        assertEquals(Arrays.asList("POST a=1&b=x+y%26z t1"), seen);
        assertEquals(Arrays.asList("headers text/plain", "text 好 ok", "finish"), ok.calls);
        // The text result was delivered on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), ok.thread);

        // Binding a socket and then closing it yields a port that is very likely free, so the
        // second client's connect is refused.
        ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress());
        int unused = socket.getLocalPort();
        socket.close();
        Recorder down = new Recorder("utf-8");
        new ThreadedHttpClient("http://127.0.0.1:" + unused + "/form").post(form, down);
        // Any first callback ends the wait; it must be a failure whose message starts with the
        // exception's class name.
        TestEnv.await(() -> !down.calls.isEmpty());
        assertTrue(down.calls.get(0), down.calls.get(0).startsWith("failure java.net.ConnectException"));
        assertSame(Looper.getMainLooper().getThread(), down.thread);
    }

    @Test
    public void syncGetAnswersOnCallersThread() throws InterruptedException {
        Recorder ok = new Recorder("utf-8");
        Recorder missing = new Recorder("utf-8");
        Thread worker = new Thread(() -> {
            // With false, each get runs to the end on this worker thread, so both requests are
            // done, in order, before join returns, and no await is needed.
            new ThreadedHttpClient(base + "/page", false).get(ok);
            new ThreadedHttpClient(base + "/missing", false).get(missing);
        });
        worker.start();
        worker.join();
        // A GET has an empty body, and with no addHeader call getFirst returns null, giving "GET",
        // two spaces and "null".
        assertEquals("GET  null", seen.get(0));
        assertEquals(Arrays.asList("headers text/plain", "text 好 ok", "finish"), ok.calls);
        assertSame(worker, ok.thread);
        // A 404 gives only failure and finish, with no headers or text callback.
        assertEquals(Arrays.asList("failure Bad Response Code", "finish"), missing.calls);
        assertSame(worker, missing.thread);
    }

    @Test
    public void stringHandlerDecodesWithItsCharset() throws IOException {
        Recorder gbk = new Recorder("GBK");
        // Decoding uses the charset passed to the constructor, so GBK bytes come back as the same
        // text.
        gbk.onSuccess("好 ok".getBytes("GBK"));
        assertEquals(Arrays.asList("text 好 ok"), gbk.calls);
        Recorder unknown = new Recorder("no-such-charset");
        unknown.onSuccess(new byte[] {65});
        // An unknown charset is reported through onFailure with the exception's text rather than
        // thrown.
        assertEquals(Arrays.asList("failure java.io.UnsupportedEncodingException: no-such-charset"), unknown.calls);
    }
}
