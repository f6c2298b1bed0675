/*
 * Stand-in for the vendor's update servers, which are not here. It runs on this machine (http on
 * port 80, https on 443 with the certificate the build makes in target/vendor.p12); the hosts file
 * stubs/host/hosts points the names the app uses at it. It answers the two version paths from the
 * files in a folder it is given, app_<app id>_<version>.apk and firmware_<device id>_<version>.hex,
 * and serves those files under /files/.
 */
package com.ks.sbracelet1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    private final Path folder;
    private final HttpServer http;
    private final HttpsServer https;

    public VendorServer(Path folder) throws Exception {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/vendor.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        if (path.equals("/api/apps/version") && query != null && query.startsWith("app_id=")) {
            json(exchange, latest(scheme, exchange, "app_" + query.substring(7) + "_", ".apk"));
        } else if (path.equals("/api/firmwares/version") && query != null && query.startsWith("device_id=")) {
            json(exchange, latest(scheme, exchange, "firmware_" + query.substring(10) + "_", ".hex"));
        } else if (path.startsWith("/files/") && Files.isRegularFile(folder.resolve(path.substring(7)))) {
            send(exchange, 200, Files.readAllBytes(folder.resolve(path.substring(7))));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** The highest version among the files named prefix + version + suffix. */
    private String latest(String scheme, HttpExchange exchange, String prefix, String suffix) throws IOException {
        int best = -1;
        String name = null;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String n = file.getFileName().toString();
                if (n.startsWith(prefix) && n.endsWith(suffix)) {
                    int version = Integer.parseInt(n.substring(prefix.length(), n.length() - suffix.length()));
                    if (version > best) {
                        best = version;
                        name = n;
                    }
                }
            }
        }
        if (name == null) {
            return "{\"success\":0}";
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "{\"success\":1,\"data\":{\"version\":" + best + ",\"url\":\"" + scheme + "://" + host + "/files/" + name + "\"}}";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
