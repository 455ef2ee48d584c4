/*
 * Checks that DoubanParser reads the mp4 link from a trailer page's trailer-cover anchor and
 * answers it as both SD and HD. LocalServer serves the page.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubanParserTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void trailerCoverMp4GivesSdAndHd() {
        String page = "http://movie.douban.com/trailer/123/";
        // The img src inside the same anchor must not be taken as the video.
        server.page(page, "<html><body><a class=\"trailer-cover\" href=\"http://vt.douban.example/123.mp4\">"
                + "<img src=\"http://img.douban.example/123.jpg\" alt=\"trailer\"></a></body></html>");

        HashMap result = LocalServer.parse(page);

        assertEquals("http://vt.douban.example/123.mp4", result.get("SD"));
        assertEquals("http://vt.douban.example/123.mp4", result.get("HD"));
    }
}
