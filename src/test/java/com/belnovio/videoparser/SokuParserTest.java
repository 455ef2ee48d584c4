/*
 * Checks how SokuParser finds the video it forwards to: either the first link in the search result
 * list that a registered parser claims, or a url query parameter taken directly. The target page
 * is checked for a 404 marker.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.belnovio.android.plugin.ParserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SokuParserTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void firstClaimedLinkIsParsedByItsParser() {
        String search = "http://www.soku.com/search_video/q_dance";
        // The relative /search_video link comes first and no parser claims it, so the youku link
        // is the one parsed.
        server.page(search, "<html><ul class=\"clearfix\"><li><a href=\"/search_video/q_more\">more</a></li>"
                + "<li><a href=\"http://v.youku.com/v_show/id_XSOKU.html\">dance</a></li></ul></html>");

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XSOKU&type=mp4", LocalServer.parse(search).get("HD"));
    }

    @Test
    public void urlParameterIsTakenStraight() {
        // No page is served for this search url, so the result can come only from the url
        // parameter.
        String search = "http://www.soku.com/v?url=http://v.youku.com/v_show/id_XDIRECT.html";

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XDIRECT&type=flv", LocalServer.parse(search).get("SD"));
        assertFalse(server.requests.contains(search));
    }

    @Test
    public void targetPageWithPageurlY404IsCode8() {
        // The hidden input pageurl=y404 marks the target page as missing, and this must end as
        // code 8.
        server.page("http://v.youku.com/v_show/id_XGONE.html", "<input type=hidden pageurl=y404>");

        ParserException e = assertThrows(ParserException.class,
                () -> LocalServer.parse("http://www.soku.com/v?url=http://v.youku.com/v_show/id_XGONE.html"));
        assertEquals(8, e.getCode());
        assertEquals("page 404 error", e.getMessage());
    }
}
