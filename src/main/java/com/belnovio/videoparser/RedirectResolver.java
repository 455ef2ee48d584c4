/*
 * Resolves a single redirect step: the url is requested without following redirects, and the
 * Location header is answered when one is present.
 */
package com.belnovio.videoparser;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Asks for a url without following redirects.
 */
final class RedirectResolver {
    /** The Location of a redirect, or the url itself where there is none. */
    String resolve(String url) {
        try {
            HttpURLConnection conn = HttpRequester.open(url);
            conn.setInstanceFollowRedirects(false);
            try {
                // Reading a header field sends the request. Any IOException, including a failure
                // to connect, leaves the url unchanged.
                String location = conn.getHeaderField("Location");
                return location != null ? location : url;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return url;
        }
    }
}
