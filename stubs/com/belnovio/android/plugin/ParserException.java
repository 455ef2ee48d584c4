package com.belnovio.android.plugin;

/**
 * Stands in for the host app's class of the same name: the error a parser throws, with a code
 * that the host keeps.
 */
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
