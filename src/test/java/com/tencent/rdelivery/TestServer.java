package com.tencent.rdelivery;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.raft.standard.net.HttpDownload;
import com.tencent.raft.standard.storage.SpStorageFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Loopback RDelivery server: each path answers with a set status and body; request bodies are kept. */
final class TestServer {
    final HttpServer server;
    final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    final Map<String, Integer> status = new ConcurrentHashMap<>();
    final List<String> received = new CopyOnWriteArrayList<>();

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes()));
            String path = ex.getRequestURI().getPath();
            byte[] body = bodies.getOrDefault(path, new byte[0]);
            ex.sendResponseHeaders(status.getOrDefault(path, bodies.containsKey(path) ? 200 : 404), body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    RDelivery rDelivery(Context ctx) {
        return new RDelivery(new RDeliverySetting("app", "key", "sys", "1.2.3", url()),
                new DependencyInjector(new SpStorageFactory(ctx), new HttpDownload(ctx), (type, task) -> task.run()));
    }
}
