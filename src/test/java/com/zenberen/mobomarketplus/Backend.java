/*
 * A JUnit rule that runs an in-process HTTP server for each test. before binds to the port in
 * Common.SERVER so the app's requests arrive here, and after stops the server. handle records each
 * posted form in posts, waits on hold, then replies with the answer for the request path. startApp
 * and waitFor are static helpers: one launches MainActivity, the other pumps the main looper while
 * requests finish on other threads.
 */
package com.zenberen.mobomarketplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import common.Common;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Serves the tests' own answers on Common.SERVER's port and records the forms posted to it. */
public class Backend extends ExternalResource implements HttpHandler {
    /**
     * Response bodies keyed by request path, such as "/promotion"; a path with no entry is
     * answered with "{}".
     */
    public final Map<String, String> answers = new HashMap<>();
    /**
     * Each entry is a decoded form plus its request path under "path". Entries are appended from
     * the server's thread, so readers lock on the list.
     */
    public final List<Map<String, String>> posts = new ArrayList<>();
    /** Answers wait until this is counted down. */
    public volatile CountDownLatch hold = new CountDownLatch(0);
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // Only the port is taken from SERVER, and binding fails if that port is already in use. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(Common.SERVER).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    protected void after() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Starts the app as the launcher does. */
    public static MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup takes the activity through create, start, postCreate and resume and makes it
        // visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> form = new HashMap<>();
        form.put("path", exchange.getRequestURI().getPath());
        // Pairs without '=' are dropped, a repeated name keeps its last value, and names are not
        // decoded. For example, the body a=1&b&a=2 gives {path, a=2}.
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        synchronized (posts) {
            posts.add(form);
        }
        try {
            // The wait comes after recording, so a test can inspect posts while the reply is still
            // held back.
            hold.await();
        } catch (InterruptedException e) {
            throw new java.io.IOException(e);
        }
        byte[] answer = answers.getOrDefault(form.get("path"), "{}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Runs the main looper until done is true, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep make up the ten seconds. idle runs only the tasks that are
        // due now, and the sleep gives background threads time to post their results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
