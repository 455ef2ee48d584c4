/*
 * Resolves a matching URL by downloading a JSON document that holds a video URL and a list of
 * pre-roll ads. It returns the video as the HD definition and records the first ad, with a
 * filled-in log URL, as extra info keyed by the current URL. The ad log needs a hashed device MAC
 * and a public IP. Both are computed once and kept in static fields shared by every instance, and
 * the IP is looked up again while it still holds the fallback value. Any failure after the
 * download is rethrown as a ParserException with code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CibnParser extends VideoParser {
    /**
     * Public IP used in the ad log; it stays at the fallback value when the lookup fails, so the
     * next parse retries the lookup.
     */
    private static String cachedIp = null;
    /**
     * MD5 of the colon-free, upper-cased MAC; computed on the first parse and reused after that.
     */
    private static String cachedMacHash = null;

    @Override
    public final boolean canHandle(Uri uri) {
        return uri.toString().contains("http://img.cdn.player.example/m3u8/ff/cibn_");
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String videoUrl = uri.toString();
        String html = getRequester().get(videoUrl);
        if (Utility.stringIsEmpty(html)) {
            throw new ParserException(8, "html is zero");
        }
        try {
            JSONObject json = new JSONObject(html);
            String vurl = json.optString("vurl");
            JSONArray pread = json.optJSONArray("pread");
            // Only the first pre-roll entry is used; a missing pread array or entry ends in the
            // catch below as code 6.
            JSONObject firstAd = pread.optJSONObject(0);
            String u = firstAd.optString("u");
            String d = firstAd.optString("d");
            String mo = firstAd.optString("mo");

            String mac;
            if (Utility.stringIsEmpty(cachedMacHash)) {
                mac = Utility.getLocalMacAddress();
                if (Utility.stringIsEmpty(mac)) {
                    mac = "FFFFFFFFFFFF";
                }
                if (mac.contains(":")) {
                    mac = mac.replace(":", "");
                }
                cachedMacHash = MD5Util.getMD5String(mac.toUpperCase());
            }

            // look the address up again while only the fallback is known
            if (Utility.stringIsEmpty(cachedIp) || cachedIp.contains("10.0.0.1")) {
                String curIp = "10.0.0.1";
                try {
                    String s = fetchUrl("http://proxy.player.example/ipinfo.aspx?redirect=1", null);
                    if (s != null) {
                        // Takes the text between the first and second "ip=", or up to the end; a
                        // reply without "ip=" keeps the fallback.
                        String[] arr = s.split("ip=");
                        if (arr.length > 1) {
                            curIp = arr[1];
                        }
                    }
                } catch (Exception e) {
                    // keep the fallback address
                }
                cachedIp = curIp;
            }
            String log = !Utility.stringIsEmpty(mo)
                    ? mo.replace("__MAC__", cachedMacHash).replace("__IP__", cachedIp)
                    .replace("__TS__", String.valueOf(System.currentTimeMillis())) : mo;
            JSONArray resources = new JSONArray();
            JSONObject resource = new JSONObject();
            resource.put("url", u);
            // The d value is multiplied by 1000, so "15" becomes 15000.
            resource.put("duration", Utility.parseInt(d) * 1000);
            resource.put("type", 1);
            resource.put("resid", 0);
            resources.put(resource);
            JSONObject adinfo = new JSONObject();
            adinfo.put("resources", resources);
            adinfo.put("log", log);
            adinfo.put("adid", 0);
            Map extraData = new HashMap();
            extraData.put("adinfo", adinfo.toString());
            setCurrentUrl(videoUrl);
            putExtraInfo(getCurrentUrl(), extraData);
            // Without vurl the empty map is returned instead of an error, and the ad info has
            // already been stored by then.
            if (!Utility.stringIsEmpty(vurl)) {
                result.put(VideoDefinition.VideoDefinition_HD, vurl);
            }
            return result;
        } catch (Exception e) {
            throw new ParserException(6, e.getMessage());
        }
    }
}
