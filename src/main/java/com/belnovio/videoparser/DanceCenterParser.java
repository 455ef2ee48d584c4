/*
 * Resolves a page on either of two hosts in three network steps. It finds the player URL in the
 * page, reads a key from the player page, and posts that key to a resolver API; when the first
 * endpoint answers empty, it tries a second one. If the player URL's own url parameter is a full
 * http address, the job goes to whichever parser claims that address. A good result is cached for
 * the URI, and a failed parse falls back to the cached one. When proxying is enabled, matching
 * result URLs are rewritten into a proxy scheme.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public final class DanceCenterParser extends VideoParser {
    @Override
    public final boolean canHandle(Uri uri) {
        String host = uri.getHost().toLowerCase();
        if (host.indexOf("dancecenter.cn") >= 0 || host.indexOf("myonnet.net") >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        ParserCache cache = new ParserCache();
        ParserException exception = null;
        String videoHtml = getRequester().get(uri.toString());
        if (Utility.stringIsEmpty(videoHtml)) {
            throw new ParserException(8, "html is null");
        }
        try {
            DanceCenterContext context = new DanceCenterContext(this);
            // idx > 0 means a "player" at position 0 is ignored; src is searched only in the 200
            // characters starting there.
            int idx = videoHtml.indexOf("player");
            if (idx > 0) {
                String playerHtml = VideoParser.findParam("src", videoHtml.substring(idx, Math.min(idx + 200, videoHtml.length())));
                if (!Utility.stringIsEmpty(playerHtml)) {
                    context.pageUrl = playerHtml;
                    playerHtml = getRequester().get(playerHtml);
                    if (!Utility.stringIsEmpty(playerHtml)) {
                        String url = VideoParser.findParam("url", playerHtml);
                        if (!Utility.stringIsEmpty(url)) {
                            context.secretKey = url;
                        }
                    }
                }
            }
            if (Utility.stringIsEmpty(context.pageUrl)) {
                throw new ParserException(6, "secret url is null");
            }
            // This is the url parameter of the player URL itself, which is distinct from the key
            // read from the player page's content.
            String secretUrl = VideoParser.findParam("url", context.pageUrl);
            // the player may just point to a page another parser handles
            if (secretUrl.startsWith("http://")) {
                Uri secretUri = Uri.parse(secretUrl);
                VideoParser otherParser = new DefaultVideoParser().getParserByUrl(secretUri);
                if (otherParser != null) {
                    // A delegated result returns directly and skips the cache and proxy steps
                    // below; a ParserException thrown here is caught like any other and may be
                    // answered from the cache.
                    return otherParser.parse(secretUri);
                }
                throw new ParserException(7, "can not parser " + secretUri.toString());
            }
            if (Utility.stringIsEmpty(context.secretKey)) {
                throw new ParserException(6, "secret key is null");
            }

            String response = getRequester().post("http://letvyun.bjshenlai.com/yun/api.php", "url=" + context.secretKey, new BasicHeader("Referer", context.pageUrl), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            if (Utility.stringIsEmpty(response)) {
                response = getRequester().post("http://letvyun.bjshenlai.com/yun10/api.php", "url=" + context.secretKey, new BasicHeader("Referer", context.pageUrl), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            }
            if (!Utility.stringIsEmpty(response)) {
                String realUrl = "";
                try {
                    realUrl = new JSONObject(response).optString("url");
                    if (realUrl != null) {
                        // Removes every backslash left in the value, so "a\/b" becomes "a/b".
                        realUrl = realUrl.replace("\\", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!Utility.stringIsEmpty(realUrl) && realUrl.startsWith("http://")) {
                    result.put(VideoDefinition.VideoDefinition_HD2, realUrl);
                }
            }
        } catch (ParserException e) {
            exception = e;
            e.printStackTrace();
        }
        // A fresh result is stored for the URI with 1800 passed to the cache; an empty one is
        // replaced by whatever the cache holds for the URI.
        if (result.size() > 0) {
            cache.put(uri.toString(), result, 1800);
        } else {
            result = cache.get(uri);
        }
        if (result == null || result.size() == 0) {
            // A caught ParserException is rethrown in preference to the generic code 6 error.
            if (exception != null) {
                throw exception;
            }
            throw new ParserException(6, "result is zero");
        }
        if (result != null && ProxySupport.isEnabled()) {
            // put on an existing key only replaces a value, so the HashMap is not structurally
            // changed while its entries are iterated.
            for (Map.Entry entry : (Set<Map.Entry>) result.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (!Utility.stringIsEmpty(value) && value.startsWith("http://pl.youku.com/partner")) {
                    try {
                        value = "moliproxy://url=" + URLEncoder.encode(value, "utf-8") + "&ext=m3u8";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    result.put(key, value);
                }
            }
        }
        return result;
    }
}
