/*
 * Sends plain HTTP GET and form POST requests over HttpURLConnection and returns the response body
 * as text. The public get, request and post methods each build an ordered header map and pass it
 * to send, which opens the connection through open. A null body in send means GET. Because
 * failures become an empty string, callers cannot tell a failed request from an empty body. The
 * userAgent field belongs to each instance, and only get reads it.
 */
package com.belnovio.videoparser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * A parser's own HTTP client. Each call answers the body decoded in its charset, or "" when the
 * request fails.
 */
public final class HttpRequester {
    /**
     * Stays null until setUserAgent is called; while null, get adds no User-Agent header of its
     * own.
     */
    private String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** A GET with this requester's user agent. */
    public String get(String url) {
        return request(url, userAgent, null, null, "utf-8", false);
    }

    /** A GET; a null user agent, referer or cookie sends none. */
    public String request(String url, String userAgent, String referer, String cookie, String charset, boolean useCaches) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // Null values stay in the map on purpose, because send skips any entry whose value is
        // null, so an absent argument adds no header.
        headers.put("User-Agent", userAgent);
        headers.put("Referer", referer);
        headers.put("Cookie", cookie);
        try {
            return send(url, null, headers, charset, useCaches);
        } catch (IOException e) {
            // getInputStream throws IOException for error statuses such as 404, so those end here
            // as an empty string too.
            return "";
        }
    }

    /** A form POST of body with the given headers. */
    public String post(String url, String body, Header... headers) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Header header : headers) {
            // The map is keyed by name, so a later header with the same name replaces an earlier
            // one.
            map.put(header.getName(), header.getValue());
        }
        try {
            return send(url, body, map, "utf-8", false);
        } catch (IOException e) {
            return "";
        }
    }

    /** A connection to the url with 10 s connect and read timeouts. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Without these limits a stalled server could block the calling thread indefinitely, since
        // HttpURLConnection's default timeouts are zero, meaning no limit.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    /** A GET, or a POST when body is not null; headers with a null value are not sent. */
    static String send(String url, String body, Map<String, String> headers, String charset, boolean useCaches) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setUseCaches(useCaches);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                // The method and doOutput must be set before getOutputStream is called, because
                // the request cannot be reconfigured once output has begun.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                // The whole body is buffered in memory and decoded with the caller's charset name.
                // An unknown name throws UnsupportedEncodingException, which is an IOException, so
                // the public callers answer an empty string for it.
                return bytes.toString(charset);
            }
        } finally {
            // The connection is disconnected even when writing or reading throws.
            conn.disconnect();
        }
    }
}
