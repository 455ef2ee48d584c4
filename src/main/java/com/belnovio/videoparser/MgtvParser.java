/*
 * Takes the numeric id before .html in an mgtv page url, fetches the player API JSON for that id,
 * and maps each stream url by its position onto a definition. The failure codes are 8 when no id
 * is found, 9 when the JSON cannot be parsed, and 10 when no stream url was found.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks mgtv's player API for the video id of the page and maps its streams, in order, to SD, HD
 * and HD2.
 */
public final class MgtvParser extends VideoParser {
    /**
     * Position i in the API's stream array maps to DEFINITIONS[i], and any streams past the third
     * are ignored.
     */
    private static final String[] DEFINITIONS = {
            VideoDefinition.VideoDefinition_SD, VideoDefinition.VideoDefinition_HD, VideoDefinition.VideoDefinition_HD2};

    @Override
    public final boolean canHandle(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("mgtv.com") >= 0;
    }

    @Override
    public final HashMap<String, String> parse(Uri uri) {
        String id = RegexUtil.matchGroups("(\\d+)\\.html", uri.toString())[1];
        if (Utility.stringIsEmpty(id)) {
            throw new ParserException(8, "can not find video id");
        }
        // A failed request answers an empty string, and new JSONObject("") throws, so a network
        // failure ends as code 9.
        String json = getRequester().get("http://pcweb.api.mgtv.com/player/video?video_id=" + id);
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            JSONArray streams = data != null ? data.optJSONArray("stream") : null;
            // A missing data object or stream array leaves the result empty, which is reported
            // below as code 10.
            for (int i = 0; streams != null && i < streams.length() && i < DEFINITIONS.length; i++) {
                JSONObject stream = streams.optJSONObject(i);
                // A null entry or an empty url is skipped. That definition is left out rather than
                // shifting later streams down a slot.
                String url = stream != null ? stream.optString("url") : "";
                if (!Utility.stringIsEmpty(url)) {
                    result.put(DEFINITIONS[i], url);
                }
            }
        } catch (JSONException e) {
            throw new ParserException(9, "api json error");
        }
        if (result.size() == 0) {
            throw new ParserException(10, "result is zero");
        }
        return result;
    }
}
