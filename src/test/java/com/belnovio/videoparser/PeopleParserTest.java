/*
 * Checks PeopleParser's two-step lookup: the id in the page's showPlayer call selects a getXML.php
 * request, and the argument of playForMobile in its answer is the SD url.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belnovio.android.plugin.ParserException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleParserTest {
    private static final String PAGE = "http://tv.people.com.cn/n/2016/0101/c1.html";
    /**
     * The path parameter is the id abc123 taken from the page script.
     */
    private static final String API = "http://tvplayer.people.com.cn/getXML.php?path=abc123";

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void playerIdThenApiGivesSd() {
        server.page(PAGE, "<script>showPlayer({id:\"abc123\",width:640});</script>")
                .page(API, "playForMobile('http://vod.people.example/abc123.mp4');");

        assertEquals("http://vod.people.example/abc123.mp4", LocalServer.parse(PAGE).get("SD"));
    }

    @Test
    public void emptyApiAnswerIsCode9() {
        // An empty API body must be reported as code 9 rather than as an empty or missing result.
        server.page(PAGE, "<script>showPlayer({id:\"abc123\",width:640});</script>").page(API, "");

        assertEquals(9, assertThrows(ParserException.class, () -> LocalServer.parse(PAGE)).getCode());
    }
}
