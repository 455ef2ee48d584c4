/*
 * Mutable holder for the player page URL and the posted key found during DanceCenterParser.parse;
 * both start empty.
 */
package com.belnovio.videoparser;

final class DanceCenterContext {
    final DanceCenterParser parser;
    public String pageUrl;
    public String secretKey;

    DanceCenterContext(DanceCenterParser parser) {
        this.parser = parser;
        this.pageUrl = "";
        this.secretKey = "";
    }
}
