// Stand-in for the maker's server, which can't be had here: on this machine, with the JDK's HTTP server.
// It prints each event and upload that it receives, keeps them for a reader, and answers the online
// params from stubs/online_params.json. Run by the README's start and by the tests.
package com.weltaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DBTServer {
    /**
     * What reached the server, one line a request: the path, then its params.
     */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    /**
     * Starts the server on 127.0.0.1:port, once per process.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] reply = new byte[0];
                if (path.equals("/config")) {
                    reply = Files.readAllBytes(Paths.get("stubs", "online_params.json"));
                } else {
                    String line = path + " " + params(exchange.getRequestURI().getRawQuery());
                    received.add(line);
                    System.out.println("DBTServer received " + line);
                }
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        System.out.println("DBTServer listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
