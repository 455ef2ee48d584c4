/*
 * Checks the registry's host matching: a sample url for each site must reach the expected parser
 * class, and a host that no parser claims must give null.
 */
package com.belnovio.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultVideoParserTest {
    private final DefaultVideoParser registry = new DefaultVideoParser();

    @Test
    public void eachSiteGetsItsParserAndAnUnknownHostNone() {
        // Dance pages have two hosts, dancecenter.cn and myonnet.net, and both must go to
        // DanceCenterParser. No url is fetched, because only canHandle runs.
        Object[][] cases = {
                {"http://img.cdn.player.example/m3u8/ff/cibn_1.json", CibnParser.class},
                {"http://www.dancecenter.cn/v/1.html", DanceCenterParser.class},
                {"http://www.myonnet.net/v/1.html", DanceCenterParser.class},
                {"http://movie.douban.com/trailer/1/", DoubanParser.class},
                {"http://www.mgtv.com/b/1/2.html", MgtvParser.class},
                {"http://tv.people.com.cn/n/1.html", PeopleParser.class},
                {"http://www.soku.com/search_video/q_x", SokuParser.class},
                {"http://www.tangdou.com/v/1.html", TangdouParser.class},
                {"http://www.tepian.com/play-0-1.html", TepianParser.class},
                {"http://www.56.com/u/v_MQ.html", Video56Parser.class},
                {"http://v.youku.com/v_show/id_XMQ.html", YoukuParser.class}};
        for (Object[] c : cases) {
            // The url is passed as the failure message so a mismatch names its case. A null parser
            // would throw NullPointerException here instead of failing the assertion.
            assertEquals((String) c[0], c[1], registry.getParserByUrl(Uri.parse((String) c[0])).getClass());
        }
        assertNull(registry.getParserByUrl(Uri.parse("http://video.example.org/1.html")));
    }
}
