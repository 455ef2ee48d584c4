/*
 * Checks that CibnParser turns a player JSON into an HD url and leaves ad info under the page url.
 * LocalServer serves both the JSON and the ip lookup page.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CibnParserTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void playerJsonGivesHdAndLeavesAdInfoForThePage() throws Exception {
        String page = "http://img.cdn.player.example/m3u8/ff/cibn_42.json";
        // The pread entry gives the ad url, a duration in seconds, and a log template whose
        // __MAC__, __IP__ and __TS__ placeholders the parser must fill in.
        server.page(page, "{\"vurl\":\"http://cdn.example/hd.m3u8\",\"pread\":[{\"u\":\"http://ad.example/a.mp4\","
                        + "\"d\":\"15\",\"mo\":\"http://log.example/?m=__MAC__&ip=__IP__&ts=__TS__\"}]}")
                .page("http://proxy.player.example/ipinfo.aspx", "ok ip=192.0.2.7");

        // The page url is also the key under which the ad info is read back below.
        HashMap result = LocalServer.parse(page);

        assertEquals("http://cdn.example/hd.m3u8", result.get("HD"));
        JSONObject adinfo = new JSONObject((String) VideoParser.getExtraInfo(page).get("adinfo"));
        JSONObject resource = adinfo.getJSONArray("resources").getJSONObject(0);
        assertEquals("http://ad.example/a.mp4", resource.getString("url"));
        // The duration "15", in seconds, must come out as 15000 milliseconds.
        assertEquals(15000, resource.getInt("duration"));
        String mac = Utility.getLocalMacAddress();
        // The expected MAC value is the address with colons removed and letters upper-cased, or
        // FFFFFFFFFFFF when there is no address, then hashed with MD5.
        String macHash = MD5Util.getMD5String(mac == null ? "FFFFFFFFFFFF" : mac.replace(":", "").toUpperCase());
        // The ip must come from the text after ip= in the served ipinfo answer. ts is matched only
        // as digits because it depends on the clock.
        assertTrue(adinfo.getString("log"), adinfo.getString("log").matches(
                "http://log\\.example/\\?m=" + macHash + "&ip=192\\.0\\.2\\.7&ts=\\d+"));
    }
}
