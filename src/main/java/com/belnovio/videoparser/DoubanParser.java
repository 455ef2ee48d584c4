/*
 * Resolves a trailer page in two tries, and both tries put the same URL under SD and HD. The first
 * scrapes the page for a trailer-cover link to an .mp4 file. If that finds nothing, the second
 * takes the numeric trailer id from the page URL and asks the trailer API for the video URL. Only
 * a successful API try records decodeType 2 as extra info for the URI. When nothing is found, the
 * last ParserException seen is rethrown; other throwables are printed and swallowed.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class DoubanParser extends VideoParser {
    /**
     * Shared across calls on this instance; only decodeType is ever put into it, so repeated
     * parses overwrite the same entry.
     */
    protected HashMap decodeParams = new HashMap();

    @Override
    public final boolean canHandle(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("douban.com") >= 0;
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String videoPage = uri.toString();
        ParserException exception = null;
        try {
            String htmlString = getRequester().request(videoPage, "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36", null, null, "utf-8", false);
            int idx = htmlString.indexOf("trailer-cover");
            if (idx > 0) {
                // Reads the first href value within 200 characters after the marker, with or
                // without an opening quote.
                htmlString = RegexUtil.matchGroups("href=[\"]?([^\"]+)", htmlString.substring(idx, Math.min(idx + 200, htmlString.length())))[1];
                if (!Utility.stringIsEmpty(htmlString) && htmlString.contains(".mp4")) {
                    result.put(VideoDefinition.VideoDefinition_SD, htmlString);
                    result.put(VideoDefinition.VideoDefinition_HD, htmlString);
                }
            }
        } catch (ParserException e) {
            exception = e;
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // fall back to the trailer API
        if (result.size() == 0) {
            try {
                DoubanTrailer doubanTrailerContext = new DoubanTrailer(this);
                // For example, ".../trailer/123456/" gives the id "123456".
                String trailId = RegexUtil.matchGroups("trailer/([\\d]+)/", videoPage)[1];
                if (!Utility.stringIsEmpty(trailId)) {
                    doubanTrailerContext.trailerId = trailId;
                    doubanTrailerContext.pageUrl = videoPage;
                }
                if (!Utility.stringIsEmpty(doubanTrailerContext.trailerId)) {
                    if (!Utility.stringIsEmpty(doubanTrailerContext.trailerId)) {
                        String videoDataStringUrl = String.format("https://movie.douban.com/trailer/video_url?tid=%s", doubanTrailerContext.trailerId);
                        if (!Utility.stringIsEmpty(videoDataStringUrl)) {
                            HashMap headers = new HashMap();
                            headers.put("referer", doubanTrailerContext.pageUrl);
                            headers.put("x-requested-with", "ShockwaveFlash/21.0.0.213");
                            headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
                            // videoPage is reused for the API response, which is stored as is for
                            // both definitions; that is why the extra info below is keyed by
                            // uri.toString().
                            videoPage = VideoParser.fetchUrl(videoDataStringUrl, headers);
                            result.put(VideoDefinition.VideoDefinition_SD, videoPage);
                            result.put(VideoDefinition.VideoDefinition_HD, videoPage);
                        }
                    }
                    if (result.size() > 0) {
                        decodeParams.put("decodeType", "2");
                        VideoParser.putExtraInfo(uri.toString(), decodeParams);
                    }
                }
            } catch (ParserException e) {
                exception = e;
                e.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        if (result.size() != 0) {
            return result;
        }
        if (exception != null) {
            throw exception;
        }
        throw new ParserException(6, "result is zero");
    }
}
