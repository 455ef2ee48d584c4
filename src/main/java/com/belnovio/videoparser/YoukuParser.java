/*
 * Builds youku partner m3u8 urls from the vid in a youku page url without making any network
 * request; the three definitions differ only in the type parameter.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

/**
 * Answers youku's partner m3u8 urls for the vid of a youku page.
 */
public final class YoukuParser extends VideoParser {
    @Override
    public final boolean canHandle(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("youku.com") >= 0;
    }

    @Override
    public final HashMap<String, String> parse(Uri uri) {
        String vid = RegexUtil.matchGroups("id_([^.]+)\\.", uri.toString())[1];
        if (Utility.stringIsEmpty(vid)) {
            throw new ParserException(8, "can not find vid");
        }
        HashMap<String, String> result = new HashMap<String, String>();
        // SD, HD and HD2 map to the types flv, mp4 and hd2. The urls are not checked, so once a
        // vid is found the result always has three entries.
        result.put(VideoDefinition.VideoDefinition_SD, partnerUrl(vid, "flv"));
        result.put(VideoDefinition.VideoDefinition_HD, partnerUrl(vid, "mp4"));
        result.put(VideoDefinition.VideoDefinition_HD2, partnerUrl(vid, "hd2"));
        return result;
    }

    private static String partnerUrl(String vid, String type) {
        return String.format("http://pl.youku.com/partner/m3u8?vid=%s&type=%s", vid, type);
    }
}
