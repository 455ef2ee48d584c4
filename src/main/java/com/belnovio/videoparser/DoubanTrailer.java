/*
 * Holds the trailer id and page URL that DoubanParser uses for its API fallback; both start empty.
 */
package com.belnovio.videoparser;

final class DoubanTrailer {
    final DoubanParser parser;
    public String trailerId;
    public String pageUrl;

    public DoubanTrailer(DoubanParser parser) {
        this.parser = parser;
        this.trailerId = "";
        this.pageUrl = "";
    }
}
