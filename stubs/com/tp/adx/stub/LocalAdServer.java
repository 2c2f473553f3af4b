// Stand-in for the ad exchange's media host and its tracking and event endpoints, which can't be
// reached here: a local HTTP server on 127.0.0.1 (port 0) that serves files from a folder (404
// otherwise; a POST gets an empty 200) and records every request in order as path + query,
// followed by " " + body when the request has one.
package com.tp.adx.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LocalAdServer {
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private File folder;

    public void start(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void clear() {
        requests.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
        }
        File file = new File(folder, path);
        byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (data == null && "POST".equals(exchange.getRequestMethod())) {
            data = new byte[0];
        }
        exchange.sendResponseHeaders(data == null ? 404 : 200, data == null || data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (data != null) {
                out.write(data);
            }
        }
    }
}
