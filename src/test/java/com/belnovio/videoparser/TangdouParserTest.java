/*
 * Checks TangdouParser on pages whose script holds a video object. A bokecc player url leads to a
 * playinfo XML of qualities and copies; a 56 player url leads to the 56 h5json feed. The helpers
 * build the page script and the XML, and LocalServer serves each step, answering ok for the cdn
 * copies.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TangdouParserTest {
    /**
     * Registered as a prefix, so the parser's request for a vid must begin with this url followed
     * by the vid and &.
     */
    private static final String PLAYINFO = "http://p.bokecc.com/servlet/playinfo?uid=S1&vid=";

    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * The page script carries vid, siteid and video_add. The player url in video_add decides which
     * path the parser takes.
     */
    private static String page(String vid, String videoAdd) {
        return "<script>var video = { vid: '" + vid + "', siteid: 'S1', video_add: '" + videoAdd + "' };</script>";
    }

    private static String playInfo(String qualities) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><UPID>UP9</UPID><video>" + qualities + "</video></root>";
    }

    /**
     * Each copy is one playurl candidate for the quality named by desp.
     */
    private static String quality(String desp, String... copies) {
        StringBuilder sb = new StringBuilder("<quality desp=\"" + desp + "\">");
        for (String copy : copies) {
            sb.append("<copy playurl=\"").append(copy).append("\"/>");
        }
        return sb.append("</quality>").toString();
    }

    @Test
    public void bokeccPlayXmlGivesEachQualityAndDecodeType() {
        String url = "http://www.tangdou.com/v/1.html";
        // The three desp values, in order, must map to SD, HD and HD2, as the asserts below show.
        // The cdn prefix answers ok, so each copy is reachable.
        server.page(url, page("V1", "http://p.bokecc.com/flash/player.swf?vid=V1"))
                .page(PLAYINFO + "V1&", playInfo(quality("\u666e\u901a", "http://cd.bokecc.example/sd.mp4?a=1")
                        + quality("\u6e05\u6670", "http://cd.bokecc.example/hd.mp4?a=1")
                        + quality("\u9ad8\u6e05", "http://cd.bokecc.example/hd2.mp4?a=1")))
                .page("http://cd.bokecc.example/", "ok");

        HashMap result = LocalServer.parse(url);

        // Each url keeps its own query and gains upid, taken from the UPID element, plus pt=0 and
        // pi=1.
        assertEquals("http://cd.bokecc.example/sd.mp4?a=1&upid=UP9&pt=0&pi=1", result.get("SD"));
        assertEquals("http://cd.bokecc.example/hd.mp4?a=1&upid=UP9&pt=0&pi=1", result.get("HD"));
        assertEquals("http://cd.bokecc.example/hd2.mp4?a=1&upid=UP9&pt=0&pi=1", result.get("HD2"));
        // decodeType 2 is left as extra info under the page url for the host to read.
        assertEquals("2", VideoParser.getExtraInfo(url).get("decodeType"));
    }

    @Test
    public void copyThatDoesNotAnswerIsPassedOver() {
        String url = "http://www.tangdou.com/v/2.html";
        // The first copy's host has no served page, so it answers 404 and the second copy is used
        // instead.
        server.page(url, page("V2", "http://p.bokecc.com/flash/player.swf?vid=V2"))
                .page(PLAYINFO + "V2&", playInfo(quality("\u666e\u901a",
                        "http://gone.bokecc.example/sd.mp4?a=1", "http://cd.bokecc.example/sd.mp4?a=2")))
                .page("http://cd.bokecc.example/", "ok");

        assertEquals("http://cd.bokecc.example/sd.mp4?a=2&upid=UP9&pt=0&pi=1", LocalServer.parse(url).get("SD"));
    }

    @Test
    public void videoOnPlayer56GoesThroughThe56H5Json() {
        String url = "http://www.tangdou.com/v/3.html";
        // The 56 feed is JSONP. The normal entry maps to SD unchanged, and the vga entry maps to
        // HD with extra query parameters added.
        server.page(url, page("V3", "http://player.56.com/v_V3.swf"))
                .page("http://vxml.56.com/h5json/V3/", "jsonp_dfInfo({\"df\":[{\"type\":\"normal\",\"url\":\"http://f.56.example/3.mp4\"},"
                        + "{\"type\":\"vga\",\"url\":\"http://f.56.example/3v.mp4\"}]})");

        HashMap result = LocalServer.parse(url);

        assertEquals("http://f.56.example/3.mp4", result.get("SD"));
        assertEquals("http://f.56.example/3v.mp4?ca=1&prod=56&pt=1&pg=1&start=-1", result.get("HD"));
    }

    @Test
    public void listedBrandGetsNoDecodeType() {
        String url = "http://www.tangdou.com/v/4.html";
        // ShadowBuild sets Build.MODEL, which DeviceUtil.getDeviceName returns, to a model string
        // the parser treats as a listed brand.
        ShadowBuild.setModel("\u5c0f\u7c73 5");
        server.page(url, page("V4", "http://p.bokecc.com/flash/player.swf?vid=V4"))
                .page(PLAYINFO + "V4&", playInfo(quality("\u666e\u901a", "http://cd.bokecc.example/sd.mp4?a=4")))
                .page("http://cd.bokecc.example/", "ok");

        assertEquals("http://cd.bokecc.example/sd.mp4?a=4&upid=UP9&pt=0&pi=1", LocalServer.parse(url).get("SD"));
        // With no decodeType, no extra info map is stored for the url at all, not even an empty
        // one.
        assertNull(VideoParser.getExtraInfo(url));
    }
}
