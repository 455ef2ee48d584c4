/*
 * Implements IParserContext by keeping a DefaultVideoParser and the params map as passed in; the
 * map is stored, not copied.
 */
package com.belnovio.videoparser;

import com.belnovio.android.plugin.IParserContext;

import java.util.Map;

final class ParserContextImpl implements IParserContext {
    final DefaultVideoParser parser;
    final Map params;

    ParserContextImpl(DefaultVideoParser parser, Map params) {
        this.parser = parser;
        this.params = params;
    }
}
