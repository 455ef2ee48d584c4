/*
 * Works as a JUnit rule. before starts an HttpServer on a free loopback port and points
 * http.proxyHost and http.proxyPort at it, so every plain-http request the parsers make arrives
 * here, whatever its host, with the absolute url as the request URI. after clears those properties
 * and stops the server. Tests register bodies and redirects by url prefix before they parse.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * A server on 127.0.0.1, set as the JVM's http proxy during a test. It answers each request url,
 * matched by its longest given prefix, with the body or the redirect that the test gives (404 where
 * none is given), and keeps the request urls it got.
 */
final class LocalServer extends ExternalResource {
    private final Map<String, String> bodies = new HashMap<String, String>();
    private final Map<String, String> redirects = new HashMap<String, String>();
    /**
     * Copy-on-write because the server thread appends while the test thread reads.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    LocalServer page(String urlPrefix, String body) {
        bodies.put(urlPrefix, body);
        return this;
    }

    LocalServer redirect(String urlPrefix, String location) {
        redirects.put(urlPrefix, location);
        return this;
    }

    /** Parses the url with the parser that the registry gives, as the player does. */
    static HashMap parse(String url) {
        Uri uri = Uri.parse(url);
        // With no claiming parser, getParserByUrl answers null and this call throws
        // NullPointerException.
        return new DefaultVideoParser().getParserByUrl(uri).parse(uri);
    }

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        requests.add(url);
        String prefix = "";
        for (String given : bodies.keySet()) {
            prefix = url.startsWith(given) && given.length() > prefix.length() ? given : prefix;
        }
        for (String given : redirects.keySet()) {
            prefix = url.startsWith(given) && given.length() > prefix.length() ? given : prefix;
        }
        // When a redirect and a body are given for the same prefix, the redirect takes precedence.
        if (redirects.containsKey(prefix)) {
            exchange.getResponseHeaders().set("Location", redirects.get(prefix));
            exchange.sendResponseHeaders(302, -1);
        } else if (bodies.containsKey(prefix)) {
            byte[] bytes = bodies.get(prefix).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body
            // of unknown length.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            // An unmatched url answers 404, which HttpURLConnection turns into an IOException when
            // the body is read.
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
