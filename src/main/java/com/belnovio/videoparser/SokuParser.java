/*
 * Resolves a search-site link to playable streams by finding a URL that another registered parser
 * accepts, then delegating to that parser. The candidate URL comes from the link's own url
 * parameter if there is one. Otherwise the fetched page is scanned in order: a clearfix block, a
 * video results block, a detailinfo block, then the whole page. Each scan takes href values one at
 * a time and stops at the first absolute http link that DefaultVideoParser can route. All failures
 * surface as ParserException code 8, and an empty result is also reported as one.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class SokuParser extends VideoParser {
	private HashMap<String,String> findTargetUrl(String url) {
		HashMap<String,String> result = new HashMap<String,String>();
		try {
			Uri targetUrl = null;
			// a search link may carry the real video url in its "url" parameter
			if(url.contains("?url=")) {
				// The value stops at the next parameter, so for ?url=X&from=y group 1 is X. It is
				// passed to Uri.parse without URL-decoding.
				String[] m = RegexUtil.matchGroups("url=([^&]+)", url);
				if(!Utility.stringIsEmpty(m[1]) && new DefaultVideoParser().getParserByUrl(Uri.parse(m[1])) != null)
					targetUrl = Uri.parse(m[1]);
			}

			if(targetUrl == null) {
				String resultString = getRequester().get(url);
				if(!Utility.stringIsEmpty(resultString)) {
					// Scanning starts at the marker, so links earlier in the page are never
					// considered by this pass.
					int index = resultString.indexOf("class=\"clearfix\"");
					if(index > 0) {
						String content = resultString.substring(index, resultString.length());
					
						for(;;) {
							String m[] = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", content);
							if(Utility.stringIsEmpty(m[1])) {
								break;
							}
							
							if(m[1].startsWith("http://") && new DefaultVideoParser().getParserByUrl(Uri.parse(m[1])) != null) {
								targetUrl = Uri.parse(m[1]);
								break;
							}
							// The loop advances by cutting content just after the first occurrence
							// of the found value, so the next matchGroups sees the following href.
							// If the value is at position 0 or absent, the loop ends instead of
							// matching the same href again.
							index = content.indexOf(m[1]);
							if(index <= 0)
								break;
							
							content = content.substring(index + m[1].length(), content.length());
						}
					}
					
					if(targetUrl == null) {
						index = resultString.indexOf("<!-- vedio start -->");
						if(index < 0)
							index = resultString.indexOf("\u7efc\u5408\u6392\u5e8f");
						if(index > 0) {
							String content = resultString.substring(index, resultString.length());
						
							for(;;) {
								String m[] = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", content);
								if(Utility.stringIsEmpty(m[1])) {
									break;
								}
								
								// Only links back into the search site that carry a url parameter
								// are unwrapped. The embedded value, cut at a quote or &, is then
								// checked like a direct link. An empty embedded value ends this
								// scan entirely.
								if(m[1].startsWith("http://") && m[1].startsWith("http://www.soku.com") && m[1].contains("?url=")) {
									m = RegexUtil.matchGroups("url=([^'\"&]+)", m[1]);
									if(Utility.stringIsEmpty(m[1])) {
										break;
									}
									
									if(m[1].startsWith("http://") && new DefaultVideoParser().getParserByUrl(Uri.parse(m[1])) != null) {
										targetUrl = Uri.parse(m[1]);
										break;
									}
								} 
								index = content.indexOf(m[1]);
								if(index <= 0)
									break;
								
								content = content.substring(index + m[1].length(), content.length());								
							}
						}						
					}					
					
					if(targetUrl == null) {
						index = resultString.indexOf("class=\"detailinfo\"");
						if(index > 0) {
							String content = resultString.substring(index, resultString.length());
						
							for(;;) {
								String m[] = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", content);
								if(Utility.stringIsEmpty(m[1])) {
									break;
								}
								
								if(m[1].startsWith("http://") && new DefaultVideoParser().getParserByUrl(Uri.parse(m[1])) != null) {
									targetUrl = Uri.parse(m[1]);
									break;
								}
								index = content.indexOf(m[1]);
								if(index <= 0)
									break;
								
								content = content.substring(index + m[1].length(), content.length());
							}
						}						
					}						

					if(targetUrl == null){
						for(;;) {
							// This is the last resort. It scans the whole page from the start,
							// trimming resultString itself, which is not read again afterwards.
							String m[] = RegexUtil.matchGroups("href=['\"]?([^'\"]+)['\"]?", resultString);
							if(Utility.stringIsEmpty(m[1])) {
								break;
							}
							
							if(m[1].startsWith("http://") && new DefaultVideoParser().getParserByUrl(Uri.parse(m[1])) != null) {
								targetUrl = Uri.parse(m[1]);
								break;
							}
							index = resultString.indexOf(m[1]);
							if(index <= 0)
								break;
							
							resultString = resultString.substring(index + m[1].length(), resultString.length());
						}				
					}				
				}
			}
				
			if(targetUrl != null) {
				// The target page is fetched with a desktop user agent and its pageurl value is
				// read through findParam. The value y404 marks a missing page and aborts with code
				// 8.
				url = findParam("pageurl", getRequester().request(targetUrl.toString(), "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "UTF-8", false));
				
				if(url.equals("y404"))
					throw new ParserException(8, "page 404 error");
				
				// The parser chosen for the target URL produces the definition map that parse
				// returns.
				VideoParser parser = new DefaultVideoParser().getParserByUrl(targetUrl);
				if(parser != null)
					result = parser.parse(targetUrl);
			}
		}catch(Throwable e) {
			throw new ParserException(8, e.getMessage());
		}
		return result;
	}
	
	@Override
	public final boolean canHandle(Uri uri) {
		return uri.getHost().toLowerCase().indexOf("www.soku.com") >= 0;
	}

	@Override
	public final HashMap<String,String> parse(Uri uri) {
		HashMap<String,String> result = new HashMap<String,String>();
		
		ParserException parserException = null;
		
		try {
			String url = uri.toString();
		
			result = findTargetUrl(url);
		}catch(ParserException e) {
			parserException = e;
		}

		// A null or empty map counts as failure. The exception caught from findTargetUrl is
		// rethrown if there was one; otherwise a new one carries the requested URL.
		if(result == null || result.size() == 0) {
			if(parserException != null)
				throw parserException;
			else
				throw new ParserException(8, uri.toString());
		}			
		
		return result;
	}
}
