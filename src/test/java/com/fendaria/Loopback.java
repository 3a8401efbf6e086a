/*
 * Test HTTP server bound to localhost on a free port. Each request's method, path, headers and
 * body are recorded before the reply is sent. A handler can be held for up to holdMillis, so a
 * test can observe a request while it is still in flight. stop releases every held handler and
 * shuts the server down.
 */
package com.fendaria;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.*;

/** A server on this machine's loopback that keeps the last request and gives a set reply. */
public class Loopback {
    private final HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);
    public volatile String method, path;
    public volatile Headers headers;
    public volatile byte[] body;
    public volatile int requests;
    public volatile int status = 200;
    public volatile long holdMillis;
    public volatile byte[] reply = "{}".getBytes();

    public Loopback() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A cached pool keeps a held request from blocking later ones.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        headers = ex.getRequestHeaders();
        body = ex.getRequestBody().readAllBytes();
        requests++;
        try {
            // Waits at most holdMillis; a value of 0 returns at once, and the countDown in stop
            // ends every wait early.
            release.await(holdMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    public void stop() {
        // The latch is released first so held handlers can answer before the server stops.
        release.countDown();
        server.stop(0);
    }
}
