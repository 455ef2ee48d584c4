/*
 * Mutable per-stream record tied to a StreamParser: title, url and the items list start empty,
 * both flags start false and priority starts at 1.
 */
package com.belnovio.videoparser;

import java.util.ArrayList;
import java.util.List;

final class StreamInfo {
    final StreamParser parser;
    public String title;
    public String url;
    public List items;
    public boolean enabled;
    public boolean cached;
    public int priority;

    StreamInfo(StreamParser parser) {
        this.parser = parser;
        this.title = "";
        this.url = "";
        this.items = new ArrayList();
        this.enabled = false;
        this.cached = false;
        this.priority = 1;
    }
}
