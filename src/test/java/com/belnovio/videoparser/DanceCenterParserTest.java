/*
 * Runs DanceCenterParser against LocalServer. The page's player iframe src leads to a player page;
 * from there, a vid goes to a lookup API and a url parameter goes to another parser. The tests
 * cover endpoint fallback, delegation, a cached answer when a later lookup finds nothing, and
 * proxy wrapping.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belnovio.android.plugin.ParserException;

import java.net.URLEncoder;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DanceCenterParserTest {
    private static final String PLAYER = "http://player.myonnet.net/p.html";
    private static final String API = "http://letvyun.bjshenlai.com/yun/api.php";
    /**
     * The second lookup endpoint, which the parser turns to when the first one answers nothing.
     */
    private static final String API10 = "http://letvyun.bjshenlai.com/yun10/api.php";

    @Rule
    public final LocalServer server = new LocalServer();

    @After
    public void proxyOff() {
        // ProxySupport is static and outlives a test, so the flag is reset after each test to keep
        // one test's setting out of the next.
        ProxySupport.setEnabled(false);
    }

    /** Serves a dance page whose player src is the given one, and the player page with its url parameter. */
    private void servePage(String page, String src) {
        // The player page is registered by its bare url, so LocalServer's longest-prefix match
        // serves it for every query string a test puts in the iframe src.
        server.page(page, "<html><body><div id=\"player\"><iframe src=\"" + src + "\" width=\"640\"></iframe></div></body></html>")
                .page(PLAYER, "<embed flashvars=\"url=SECRET&auto=1\">");
    }

    @Test
    public void playerSrcThenLookupApiGivesHd2() {
        servePage("http://www.myonnet.net/v/1.html", PLAYER + "?vid=1");
        // The slashes are escaped in the JSON and must come back unescaped in the HD2 url.
        server.page(API, "{\"url\":\"http:\\/\\/cdn.dance.example\\/1.m3u8\"}");

        assertEquals("http://cdn.dance.example/1.m3u8", LocalServer.parse("http://www.myonnet.net/v/1.html").get("HD2"));
    }

    @Test
    public void emptyFirstEndpointFallsToTheSecond() {
        servePage("http://www.dancecenter.cn/v/2.html", PLAYER + "?vid=2");
        // The empty first answer is what makes the parser move on to API10.
        server.page(API, "").page(API10, "{\"url\":\"http://cdn.dance.example/2.m3u8\"}");

        assertEquals("http://cdn.dance.example/2.m3u8", LocalServer.parse("http://www.dancecenter.cn/v/2.html").get("HD2"));
    }

    @Test
    public void httpUrlParameterGoesToTheParserThatClaimsItElseCode7() {
        // Youku claims the first url parameter; no parser claims video.example.org.
        servePage("http://www.myonnet.net/v/3.html", PLAYER + "?url=http://v.youku.com/v_show/id_XDC3.html");
        servePage("http://www.myonnet.net/v/4.html", PLAYER + "?url=http://video.example.org/4.html");

        assertEquals("http://pl.youku.com/partner/m3u8?vid=XDC3&type=hd2",
                LocalServer.parse("http://www.myonnet.net/v/3.html").get("HD2"));
        // Code 7 is the same code LinkedVideoParser uses when no parser claims a url.
        assertEquals(7, assertThrows(ParserException.class,
                () -> LocalServer.parse("http://www.myonnet.net/v/4.html")).getCode());
    }

    @Test
    public void laterParseThatFindsNothingAnswersTheCachedResult() {
        String page = "http://www.myonnet.net/v/5.html";
        servePage(page, PLAYER + "?vid=5");
        server.page(API, "{\"url\":\"http://cdn.dance.example/5.m3u8\"}");
        HashMap first = LocalServer.parse(page);
        // Both endpoints now answer empty, so only the result cached by the first parse can make
        // the second parse succeed.
        server.page(API, "").page(API10, "");

        assertEquals(first, LocalServer.parse(page));
    }

    @Test
    public void youkuPartnerUrlIsWrappedWhenTheProxyIsOn() throws Exception {
        String partner = "http://pl.youku.com/partner/m3u8?vid=XDC6&type=hd2";
        servePage("http://www.myonnet.net/v/6.html", PLAYER + "?vid=6");
        server.page(API, "{\"url\":\"" + partner + "\"}");
        // The flag is static and is read when parse runs, so setting it after the pages are
        // registered is enough.
        ProxySupport.setEnabled(true);

        // URLEncoder escapes the colons, slashes, ? , = and & of the partner url, so the whole url
        // fits inside a single url parameter.
        assertEquals("moliproxy://url=" + URLEncoder.encode(partner, "utf-8") + "&ext=m3u8",
                LocalServer.parse("http://www.myonnet.net/v/6.html").get("HD2"));
    }
}
