/*
 * Checks the 56.com parsing through LocalServer.parse: the id after v_ in the page url selects an
 * h5json answer, whose typed entries become SD, HD and HD2. When no h5 answer is registered, the
 * tests expect the parse to fall back to a player link on the page itself, or else to the web json
 * with its rfiles list. Entries of other types are kept only where the m3u8 they point to, fetched
 * with fixed query parameters, lists absolute urls.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Video56ParserTest {
    /**
     * The id is appended with a trailing slash, so v_MTAx.html is expected to fetch H5 plus MTAx/.
     */
    private static final String H5 = "http://vxml.56.com/h5json/";

    @Rule
    public final LocalServer server = new LocalServer();

    /**
     * Wraps the entries in the jsonp_dfInfo callback, which the parser has to strip before it can
     * read the df list.
     */
    private static String h5(String entries) {
        return "jsonp_dfInfo({\"df\":[" + entries + "]})";
    }

    /**
     * normal, clear and super key SD, HD and HD2.
     */
    @Test
    public void h5JsonGivesNormalClearAndSuper() {
        server.page(H5 + "MTAx/", h5("{\"type\":\"normal\",\"url\":\"http://f.56.example/n.mp4\"},"
                + "{\"type\":\"clear\",\"url\":\"http://f.56.example/c.mp4\"},{\"type\":\"super\",\"url\":\"http://f.56.example/s.mp4\"}"));

        HashMap result = LocalServer.parse("http://www.56.com/u/v_MTAx.html");

        assertEquals("http://f.56.example/n.mp4", result.get("SD"));
        assertEquals("http://f.56.example/c.mp4", result.get("HD"));
        assertEquals("http://f.56.example/s.mp4", result.get("HD2"));
    }

    /**
     * MTAy has no h5 answer, and its page links a Youku video, whose partner url is expected; MTAz
     * has neither an h5 answer nor a page, so the vxml json path with info.rfiles is read, and
     * clear still gives HD.
     */
    @Test
    public void emptyH5FallsToTheLinkedPageThenTheWebJson() {
        server.page("http://www.56.com/u/v_MTAy.html", "<script>var player = { url: 'http://v.youku.com/v_show/id_XLNK.html' };</script>")
                .page("http://vxml.56.com/json/MTAz/", "{\"info\":{\"rfiles\":[{\"type\":\"clear\",\"url\":\"http://f.56.example/web.mp4\"}]}}");

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XLNK&type=flv", LocalServer.parse("http://www.56.com/u/v_MTAy.html").get("SD"));
        assertEquals("http://f.56.example/web.mp4", LocalServer.parse("http://www.56.com/u/v_MTAz.html").get("HD"));
    }

    @Test
    public void otherTypesAreKeptOnlyWhereTheirUrlPlays() {
        // Any query on the entry url is replaced by these parameters, so q.m3u8?ca=9 is fetched as
        // q.m3u8? plus params, and a bare ? is filled in.
        String params = "ca=1&prod=56&pt=1&pg=1&start=-1";
        server.page(H5 + "MTA0/", h5("{\"type\":\"qvga\",\"url\":\"http://f.56.example/q.m3u8?ca=9\"},"
                        + "{\"type\":\"vga\",\"url\":\"http://f.56.example/v.m3u8?\"},{\"type\":\"wvga\",\"url\":\"http://f.56.example/w.m3u8?\"}"))
                .page("http://f.56.example/q.m3u8?" + params, "#EXTM3U\nhttp://f.56.example/q1.ts\n")
                .page("http://f.56.example/v.m3u8?" + params, "#EXTM3U\n/flvdownload/v1.flv\n");

        HashMap result = LocalServer.parse("http://www.56.com/u/v_MTA0.html");

        // Only qvga stays, as SD: the vga playlist lists the relative /flvdownload/ path and the
        // wvga playlist is not served, so both are dropped and the map keeps one entry.
        assertEquals("http://f.56.example/q.m3u8?" + params, result.get("SD"));
        assertEquals(1, result.size());
    }

    @Test
    public void urlWithoutQueryGetsTheParametersAfterAQuestionMark() {
        String played = "http://f.56.example/p.m3u8?ca=1&prod=56&pt=1&pg=1&start=-1";
        server.page(H5 + "MTA1/", h5("{\"type\":\"vga\",\"url\":\"http://f.56.example/p.m3u8\"}"))
                .page(played, "#EXTM3U\nhttp://f.56.example/p1.ts\n");

        // A url with no ? gets ? and the parameters appended, and vga keys HD.
        assertEquals(played, LocalServer.parse("http://www.56.com/u/v_MTA1.html").get("HD"));
    }
}
