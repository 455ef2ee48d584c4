/*
 * Turns a video page into one standard-definition stream URL using two requests. First, the page
 * HTML yields a player id. Then a player API call keyed by that id returns a callback wrapper that
 * holds the media URL. An empty page or a missing id raises code 8, and an empty API reply or a
 * missing URL raises code 9.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PeopleParser extends VideoParser {
	public PeopleParser() {
		super();
		// The user agent is set once on the shared requester, so both the page fetch and the API
		// fetch send it.
		getRequester().setUserAgent("Mozilla/5.0 (iPad; CPU OS 7_1_1 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D201 Safari/9537.53");
	}
	
	@Override
	public final boolean canHandle(Uri uri) {
		// This is a substring test on the lower-cased host, so any subdomain of the domain is
		// accepted.
		return uri.getHost().toLowerCase().indexOf("people.com.cn") >= 0;
	}

	@Override
	public final HashMap<String,String> parse(Uri uri) {
		HashMap<String,String> result = new HashMap<String,String>();
		
		String url = uri.toString();
		String resultString = "";
		try {
			resultString = getRequester().get(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(resultString)) {
			throw new ParserException(8, "page url empty error");
		}
		
		// Index 1 is the capture group. Because RegexUtil returns empty strings rather than
		// nothing on a failed match, the emptiness check below also covers a page without the
		// player call.
		String id = RegexUtil.matchGroups("showPlayer\\(\\{id:\"([^\"]+)", resultString)[1];
		if (TextUtils.isEmpty(id))
			throw new ParserException(8, "page contennt error");

		// ask the player api for the media url
		String api = String.format("http://tvplayer.people.com.cn/getXML.php?path=%s&callback=playForMobile&ios=1", id);
		resultString = getRequester().get(api);
		if (TextUtils.isEmpty(resultString))
			throw new ParserException(9, "api result null");
		
		String vipurl = RegexUtil.matchGroups("playForMobile\\('([^']+)", resultString)[1];
		if (TextUtils.isEmpty(vipurl))
			throw new ParserException(9, "api can not find url");
		result.put(VideoDefinition.VideoDefinition_SD, vipurl);

		return result;
	}
}
