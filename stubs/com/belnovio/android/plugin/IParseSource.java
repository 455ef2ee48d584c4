// Stand-in for the host app's com.belnovio.android.plugin.IParseSource; the host brings the real one.
package com.belnovio.android.plugin;

/** The plug-in calls none of its members. */
public interface IParseSource {
}
