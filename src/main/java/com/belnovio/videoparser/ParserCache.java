/*
 * Caches parse results by page url in a static map that every instance shares, with a lifetime for
 * each entry. Expired entries are dropped only when get reaches them.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parse results by page url, one store for all instances. An entry is gone once it is older than
 * the seconds it was put with.
 */
final class ParserCache {
    private static final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    private static final class Entry {
        final HashMap result;
        final long expires;

        Entry(HashMap result, long expires) {
            this.result = result;
            this.expires = expires;
        }
    }

    void put(String url, HashMap result, int seconds) {
        // The result is copied, so later changes to the caller's map never reach the cache.
        // seconds * 1000L is computed as a long, so large lifetimes do not overflow int.
        entries.put(url, new Entry(new HashMap(result), System.currentTimeMillis() + seconds * 1000L));
    }

    /** A copy of the result kept for the page, or null where there is none. */
    HashMap get(Uri uri) {
        Entry entry = entries.get(uri.toString());
        // An absent or expired entry answers null, and the remove call is harmless when nothing is
        // stored.
        if (entry == null || entry.expires <= System.currentTimeMillis()) {
            entries.remove(uri.toString());
            return null;
        }
        return new HashMap(entry.result);
    }
}
