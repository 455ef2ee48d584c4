// Stand-in for the host app's com.belnovio.android.plugin.ParserException; the host brings the real one.
package com.belnovio.android.plugin;

/** The error a parser throws, with a code that the host keeps. */
public class ParserException extends RuntimeException {
    private final int code;

    public ParserException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
