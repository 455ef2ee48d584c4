// Stand-in for the host app's com.belnovio.android.model.VideoDefinition; the host brings the real one.
package com.belnovio.android.model;

/**
 * The definitions that key a parse result.
 */
public final class VideoDefinition {
    public static final String VideoDefinition_SD = "SD";
    public static final String VideoDefinition_HD = "HD";
    public static final String VideoDefinition_HD2 = "HD2";
    public static final String VideoDefinition_720P = "720P";
    public static final String VideoDefinition_1080P = "1080P";

    private VideoDefinition() {
    }
}
