/*
 * Checks the Tepian, Youku and Mgtv parsing through LocalServer.parse, which returns a map keyed
 * by the definition names SD, HD and HD2. Each test first registers on the server rule the pages,
 * API answers and redirects that a parser is expected to fetch, then reads the map. Tepian play
 * pages carry an escaped episode list that names a source and an id. The expected results show
 * that list handing the parse on to the Le, Youku or Mgtv logic. Failures are checked by the code
 * on the thrown ParserException.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belnovio.android.plugin.ParserException;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TepianParserTest {
    /**
     * The Mgtv video id is the number in the page's last path segment, so /b/123/567.html is
     * expected to fetch this prefix plus 567, and the Tepian entry /b/3/4.html this prefix plus 4.
     */
    private static final String MGTV_API = "http://pcweb.api.mgtv.com/player/video?video_id=";

    /**
     * JUnit makes a new test instance, and so a new server, for every test method, so pages
     * registered in one test are not seen in another.
     */
    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Wraps an already escaped episode list in the unescape call on VideoInfoList, the form the
     * tests expect the parser to read from a Tepian page.
     */
    private static String page(String videoInfoList) {
        return "<html><script>var VideoInfoList=unescape(\"" + videoInfoList + "\");</script></html>";
    }

    @Test
    public void leEpisodeGivesTheRedirectOfEachDispatchPath() {
        // The numbers in play-0-1 pick source 0 and episode 1, so the second episode, id 222, is
        // expected to be looked up; sources split on $$$, episodes on # and fields on $. Only the
        // 350 redirect spells out platid=3&splatid=302, which pins the query the parser is
        // expected to send to the proxy in place of platid=1&splatid=101.
        String url = "http://www.tepian.com/play-0-1.html";
        // le$$ep1$111$le#ep2$222$le, as the page escapes it
        server.page(url, page("le%24%24ep1%24111%24le%23ep2%24222%24le"))
                .page("http://player-pc.le.com/mms/out/video/playJson?id=222&", "{\"msgs\":{\"playurl\":{\"dispatch\":{"
                        + "\"350\":[\"/v/350.m3u8?platid=1&splatid=101\"],\"1000\":[\"/v/1000.m3u8?platid=1&splatid=101\"],"
                        + "\"1300\":[\"/v/1300.m3u8?platid=1&splatid=101\"]}}}}")
                .redirect("http://proxy.ttzx.tv/v/350.m3u8?platid=3&splatid=302", "http://cdn.le.example/350.mp4")
                .redirect("http://proxy.ttzx.tv/v/1000.m3u8", "http://cdn.le.example/1000.mp4")
                .redirect("http://proxy.ttzx.tv/v/1300.m3u8", "http://cdn.le.example/1300.mp4");

        HashMap result = LocalServer.parse(url);

        // Dispatch keys 350, 1000 and 1300 map to SD, HD and HD2, and each value is the redirect
        // target, not the proxy url itself.
        assertEquals("http://cdn.le.example/350.mp4", result.get("SD"));
        assertEquals("http://cdn.le.example/1000.mp4", result.get("HD"));
        assertEquals("http://cdn.le.example/1300.mp4", result.get("HD2"));
    }

    @Test
    public void youkuAndMgtvEpisodesGoToTheirParsers() {
        // play-1-0 picks the second source, the part after $$$, so the Youku id XNDA1 is used;
        // play-0-0 takes the Mgtv path /b/3/4.html, whose single stream gives SD.
        server.page("http://www.tepian.com/play-1-0.html", page("le$$ep1$111$le$$$yk$$ep1$XNDA1$youku"))
                .page("http://www.tepian.com/play-0-0.html", page("mg$$ep1$/b/3/4.html$mgtv"))
                .page(MGTV_API + "4", "{\"data\":{\"stream\":[{\"url\":\"http://mg.example/4sd.mp4\"}]}}");

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XNDA1&type=flv",
                LocalServer.parse("http://www.tepian.com/play-1-0.html").get("SD"));
        assertEquals("http://mg.example/4sd.mp4", LocalServer.parse("http://www.tepian.com/play-0-0.html").get("SD"));
    }

    @Test
    public void youkuPageGivesPartnerUrls() {
        // No page is registered here, so the partner urls are expected to be built from the id in
        // the url alone, with types flv, mp4 and hd2 for SD, HD and HD2.
        HashMap result = LocalServer.parse("http://v.youku.com/v_show/id_XMTIz.html");

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XMTIz&type=flv", result.get("SD"));
        assertEquals("http://pl.youku.com/partner/m3u8?vid=XMTIz&type=mp4", result.get("HD"));
        assertEquals("http://pl.youku.com/partner/m3u8?vid=XMTIz&type=hd2", result.get("HD2"));
    }

    @Test
    public void mgtvPageMapsStreamsInOrder() {
        server.page(MGTV_API + "567", "{\"data\":{\"stream\":[{\"url\":\"http://mg.example/sd.mp4\"},"
                + "{\"url\":\"http://mg.example/hd.mp4\"},{\"url\":\"http://mg.example/hd2.mp4\"}]}}");

        // Stream index 0, 1 and 2 give SD, HD and HD2.
        HashMap result = LocalServer.parse("http://www.mgtv.com/b/123/567.html");

        assertEquals("http://mg.example/sd.mp4", result.get("SD"));
        assertEquals("http://mg.example/hd.mp4", result.get("HD"));
        assertEquals("http://mg.example/hd2.mp4", result.get("HD2"));
    }

    @Test
    public void youkuAndMgtvErrors() {
        server.page(MGTV_API + "8", "not json").page(MGTV_API + "9", "{\"data\":{\"stream\":[]}}");

        // Expected codes: 8 for a Youku url without an id_ segment, 9 for an Mgtv answer that is
        // not JSON, and 10 for an empty stream list.
        assertEquals(8, assertThrows(ParserException.class, () -> LocalServer.parse("http://v.youku.com/v_show/x.html")).getCode());
        assertEquals(9, assertThrows(ParserException.class, () -> LocalServer.parse("http://www.mgtv.com/b/1/8.html")).getCode());
        assertEquals(10, assertThrows(ParserException.class, () -> LocalServer.parse("http://www.mgtv.com/b/1/9.html")).getCode());
    }
}
