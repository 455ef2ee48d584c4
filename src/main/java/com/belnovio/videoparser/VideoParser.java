/*
 * Defines the contract every site parser follows, plus shared helpers for fetching pages, reading
 * url parameters and checking links. Each instance has its own HttpRequester and current url.
 * extraInfo is static, so parameters a parser leaves under a page url stay readable by the host
 * after that parser instance is gone, and every instance shares them.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base of every site parser: canHandle claims a page url, parse answers its stream urls by
 * definition. Extra play parameters are left per page url for the host to read.
 */
public abstract class VideoParser {
    /**
     * Entries are keyed by page url. A later put for the same url replaces the earlier map, and
     * nothing here ever removes an entry.
     */
    private static final Map<String, Map> extraInfo = new ConcurrentHashMap<String, Map>();

    /**
     * Each parser has its own requester, so a user agent set on one parser does not affect the
     * others.
     */
    private final HttpRequester requester = new HttpRequester();
    private String currentUrl;

    public abstract boolean canHandle(Uri uri);

    public abstract HashMap parse(Uri uri);

    public HttpRequester getRequester() {
        return requester;
    }

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /** A GET with the given headers (null: none): the body, or a ParserException when it fails. */
    public static String fetchUrl(String url, Map headers) {
        try {
            return HttpRequester.send(url, null, headers, "utf-8", false);
        } catch (IOException e) {
            throw new ParserException(9, "fetch failed: " + url);
        }
    }

    /**
     * The value of name=value in text: a quoted value up to its closing quote, else up to &amp;,
     * white space or &gt;; "" when there is none.
     */
    public static String findParam(String name, String text) {
        // The lookbehind stops a match inside a longer word, so findParam("url", "purl=a") finds
        // nothing. Pattern.quote lets the name contain regex characters. DOTALL lets a quoted
        // value span several lines.
        Matcher m = Pattern.compile("(?<![\\w-])" + Pattern.quote(name) + "=(?:([\"'])(.*?)\\1|([^&\\s>]*))", Pattern.DOTALL).matcher(text);
        if (!m.find()) {
            return "";
        }
        // For url="a b"&x=1 group 2 gives a b, and for url=a&x=1 group 3 gives a.
        return m.group(1) != null ? m.group(2) : m.group(3);
    }

    /** True when a GET of the url answers 200. */
    public static boolean isValidUrl(String url) {
        try {
            HttpURLConnection conn = HttpRequester.open(url);
            try {
                // Asking for the response code sends the GET. HttpURLConnection follows redirects
                // by default, so a 200 reached through a redirect also counts.
                return conn.getResponseCode() == 200;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Leaves extra play parameters (decodeType, adinfo) for the page url. */
    public static void putExtraInfo(String url, Map info) {
        // Passing null as the map throws NullPointerException, because ConcurrentHashMap rejects
        // null values.
        extraInfo.put(url, info);
    }

    /** The extra play parameters left for the page url, or null. */
    public static Map getExtraInfo(String url) {
        return extraInfo.get(url);
    }
}
