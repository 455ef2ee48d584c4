/*
 * Holds the video id that Video56Parser.parse extracts; it stays empty until an id is found.
 */
package com.belnovio.videoparser;

final class Video56Context {
    final Video56Parser parser;
    public String vid;

    public Video56Context(Video56Parser parser) {
        this.parser = parser;
        this.vid = "";
    }
}
