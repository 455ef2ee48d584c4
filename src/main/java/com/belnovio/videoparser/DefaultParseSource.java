/*
 * Implements IParseSource by keeping a DefaultVideoParser and a source string as passed in.
 */
package com.belnovio.videoparser;

import com.belnovio.android.plugin.IParseSource;

final class DefaultParseSource implements IParseSource {
    final DefaultVideoParser parser;
    final String src;

    DefaultParseSource(DefaultVideoParser parser, String src) {
        this.parser = parser;
        this.src = src;
    }
}
