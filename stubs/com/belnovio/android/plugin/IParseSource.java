package com.belnovio.android.plugin;

/**
 * Stands in for the host app's interface of the same name; the plug-in calls none of its members.
 */
public interface IParseSource {
}
