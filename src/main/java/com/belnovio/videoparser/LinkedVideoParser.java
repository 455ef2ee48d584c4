/*
 * Hands both claiming and parsing to whichever registered parser DefaultVideoParser picks for the
 * url, and throws code 7 when no parser claims it.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;

import java.util.HashMap;

/**
 * Parses a linked page with the registered parser that claims it.
 */
public final class LinkedVideoParser extends VideoParser {
    @Override
    public final boolean canHandle(Uri uri) {
        return new DefaultVideoParser().getParserByUrl(uri) != null;
    }

    @Override
    public final HashMap parse(Uri uri) {
        // Each call builds a fresh registry, and with it fresh parser instances.
        VideoParser parser = new DefaultVideoParser().getParserByUrl(uri);
        if (parser == null) {
            throw new ParserException(7, "can not parser " + uri.toString());
        }
        return parser.parse(uri);
    }
}
