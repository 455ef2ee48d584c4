/*
 * Keeps one instance of each site parser and answers the first one, in array order, whose
 * canHandle claims the url, so array order decides the winner when two parsers claim the same url.
 */
package com.belnovio.videoparser;

import android.net.Uri;

/**
 * The plug-in's entry that the player calls: it answers the parser that claims a page url.
 */
public final class DefaultVideoParser {
    private final VideoParser[] parsers = {
            new CibnParser(), new DanceCenterParser(), new DoubanParser(), new MgtvParser(), new PeopleParser(),
            new SokuParser(), new TangdouParser(), new TepianParser(), new Video56Parser(), new YoukuParser()};

    /** The first parser whose canHandle claims the url, or null. */
    public VideoParser getParserByUrl(Uri uri) {
        for (VideoParser parser : parsers) {
            if (parser.canHandle(uri)) {
                return parser;
            }
        }
        // Callers turn this null into an error themselves; LinkedVideoParser throws code 7 for it.
        return null;
    }
}
