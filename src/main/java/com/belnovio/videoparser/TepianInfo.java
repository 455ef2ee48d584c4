/*
 * Holds the mutable state of one parse, tied to the TepianParser that created it. The indexes
 * start at 0 and the strings start as "" rather than null.
 */
package com.belnovio.videoparser;

/**
 * A Tepian page's state: the source and episode indexes from the url, the decoded VideoInfoList,
 * and the chosen episode's title, vid and site, each starting empty.
 */
final class TepianInfo {
    final TepianParser parser;
    int sourceIndex;
    int episodeIndex;
    String videoInfoList = "";
    String title = "";
    String vid = "";
    String site = "";

    TepianInfo(TepianParser parser) {
        this.parser = parser;
    }
}
