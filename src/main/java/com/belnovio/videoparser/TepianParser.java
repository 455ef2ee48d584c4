/*
 * Resolves an episode page to stream URLs by reading a packed playlist from the page and
 * delegating. The page URL supplies a source index and an episode index, and parseVideoInfo
 * URL-decodes the quoted string after VideoInfoList. parse splits that string down to a vid and
 * site. It then hands an absolute URL to the matching registered parser, fetches a playJson
 * dispatch list itself, or builds a page URL for YoukuParser or MgtvParser. Errors in these later
 * steps are printed and yield the map as it stands rather than an exception.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TepianParser extends VideoParser {
	private static int generateTkey() {
		// Starts from the current epoch seconds as an int. Eight rounds each combine an arithmetic
		// right shift with the inverted low bit moved to bit 31. The result is then XORed with a
		// fixed constant and used as the tkey parameter.
		int t = (int) (System.currentTimeMillis() / 1000);
		for (int i = 0; i < 8; i++) {
			t = (t >> 1) + ((t ^ 1) << 31);
		}
		return t ^ 185025305;
	}

	private TepianInfo parseVideoInfo(String url) {
		TepianInfo videoInfo = new TepianInfo(this);
		// For a path like play-2-5, the first pattern gives sourceIndex 2 and the second gives
		// episodeIndex 5. Both numbers must be present, because Integer.parseInt throws on the
		// empty string returned for no match, before any fetch.
		String sourceIndex = RegexUtil.matchGroups("play-([\\d]+)", url)[1];
		videoInfo.sourceIndex = Integer.parseInt(sourceIndex);
		String episodeIndex = RegexUtil.matchGroups("[\\d]+-([\\d]+)", url)[1];
		videoInfo.episodeIndex = Integer.parseInt(episodeIndex);
		try {
			String resultString = getRequester().get(url);
			if(!Utility.stringIsEmpty(resultString)) {
				int index = resultString.indexOf("VideoInfoList");
				if(index > 0) {
					resultString = resultString.substring(index);
					// Takes the first double-quoted value after the VideoInfoList marker.
					String m[] = RegexUtil.matchGroups("[\"]{1}([^\"]+)", resultString);
					String result = m[1];
					if(!Utility.stringIsEmpty(result)) {
						// A % not followed by two hex digits is escaped to %25 first so URLDecoder
						// does not reject it. For example, 50%x decodes back to 50%x instead of
						// throwing.
						videoInfo.videoInfoList = URLDecoder.decode(result.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
					}
				}
			}			
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return videoInfo;
	}
	
	private void fetchLeVideos(TepianInfo videoInfo, HashMap<String,String> result) {
		
		if(Utility.stringIsEmpty(videoInfo.vid))
			throw new ParserException(8, "vid is null");
		
		String url = String.format("http://player-pc.le.com/mms/out/video/playJson?id=%s&platid=1&splatid=101&format=1&tkey=%d&domain=www.le.com&dvtype=1000&devid=B03F0A9171D202A5F57EED94F03AF2C01E8E68B5&region=cn&source=1000&accessyx=1", 
				videoInfo.vid, generateTkey());
		
		String resultString = getRequester().request(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		// The reply must contain a dispatch key. Otherwise one retry adds the codetype and tss
		// parameters, and a second miss returns with the map untouched.
		if (TextUtils.isEmpty(resultString) || !resultString.contains("\"dispatch\":")) {
				resultString = getRequester().request(url+"&codetype=t360&tss=ios", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		}
		if (TextUtils.isEmpty(resultString) || !resultString.contains("\"dispatch\":")){
			return;
		}
			try {
				JSONObject msgs = new JSONObject(resultString).optJSONObject("msgs");
				if (msgs != null) {
					JSONObject playurl = msgs.optJSONObject("playurl");
					JSONObject dispatch = playurl.optJSONObject("dispatch");
					// Each dispatch key is a format label whose array holds a path at position 0.
					// The platform ids in that path are rewritten, it is prefixed with a proxy
					// host, and RedirectResolver's final location is what gets stored.
					Iterator<String> keys = dispatch.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONArray value = dispatch.optJSONArray(key);
						String videoPath = value.optString(0);
						videoPath = videoPath.replace("splatid=101","splatid=302").replace("platid=1", "platid=3");
						if (key == null || Utility.stringIsEmpty(videoPath))
							continue;
	
						videoPath = "http://proxy.ttzx.tv" + videoPath;
						RedirectResolver resolver = new RedirectResolver();
						String location = resolver.resolve(videoPath);
						// Keys map to definitions: 350 and mp4 to SD, 800 and 1000 to HD, 1300 to
						// HD2, then 720p and 1080p. Unknown keys are dropped. When two keys share
						// a level, the later one in iteration order wins.
						if ("350".equals(key) || "mp4".equals(key))
							result.put(VideoDefinition.VideoDefinition_SD,	location);
						else if ("800".equals(key) || "1000".equals(key))
							result.put(VideoDefinition.VideoDefinition_HD,	location);
						else if ("1300".equals(key))
							result.put(VideoDefinition.VideoDefinition_HD2,	location);
						else if ("720p".equals(key))
							result.put(VideoDefinition.VideoDefinition_720P, location);
						else if ("1080p".equals(key) || "1080p6m".equals(key))
							result.put(VideoDefinition.VideoDefinition_1080P,location);
					}
				}
			} catch (JSONException e) {
				// JSON and network errors are only printed, so entries stored before the error
				// remain in the map.
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	@Override
	public final boolean canHandle(Uri uri) {
		// The match is against the whole URL string, not just the host.
		return uri.toString().indexOf("tepian.com") >= 0;
	}

	@Override
	public final HashMap<String,String> parse(Uri uri) {
		HashMap<String,String> result = new HashMap<String,String>();
		
		String url = uri.toString();
		TepianInfo videoInfo = parseVideoInfo(url);
		String u = "";
		if(!Utility.stringIsEmpty(videoInfo.videoInfoList)) {
			// The playlist layout as split here: sources are separated by $$$. Part 1 of each
			// source, after $$, holds episodes separated by #. Each episode is title$vid or
			// title$vid$site.
			String[] m = videoInfo.videoInfoList.split("\\$\\$\\$");
			if(m != null && m.length > 0) {
				// sourceIndex and episodeIndex, taken from the URL, are zero-based positions into
				// these splits.
				String vInfo = m[videoInfo.sourceIndex];
				if(!Utility.stringIsEmpty(vInfo)) {
					m = vInfo.split("\\$\\$");
					if(m != null && m.length > 1) {
						vInfo = m[1];
						if(!Utility.stringIsEmpty(vInfo)) {
							m = vInfo.split("\\#");
							if(m != null && m.length > 0) {
								vInfo = m[videoInfo.episodeIndex];
								if(!Utility.stringIsEmpty(vInfo)) {
									m = vInfo.split("\\$");
									if(m != null) {
										if(m.length == 3) {
											videoInfo.title = m[0];
											videoInfo.vid = m[1];
											videoInfo.site = m[2];
											u = videoInfo.vid;
										}
										else if(m.length == 2) {
											videoInfo.title = m[0];
											videoInfo.vid = m[1];
											u = videoInfo.vid;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// An absolute vid is routed through DefaultVideoParser. Otherwise the site value, or a vid
		// starting with X, picks the backend.
		if(!Utility.stringIsEmpty(u)) {
			try {
				if(u.startsWith("http://") || u.startsWith("https://")){
					Uri notPlayUri = Uri.parse(u);
					if(notPlayUri != null) {
						VideoParser parser = new DefaultVideoParser().getParserByUrl(notPlayUri);
						if(parser != null)
							result = parser.parse(notPlayUri);
					}
				}else {
					if(videoInfo.site.contains("le"))
						this.fetchLeVideos(videoInfo, result);
					else if (videoInfo.site.contains("youku") || videoInfo.vid.substring(0, 1).equals("X")) {
						// The vid is turned into a v_show page URL so YoukuParser can parse it
						// like any page link.
						String notPlayUrl = String.format("http://v.youku.com/v_show/id_%s.html", videoInfo.vid);
						YoukuParser youku = new YoukuParser();
						result = youku.parse(Uri.parse(notPlayUrl));
					}else if(videoInfo.site.contains("mgtv")) {
						// Relative paths containing html are made absolute on the site's www host.
						// Other values reach MgtvParser unchanged.
						if(!u.startsWith("http://") && !u.startsWith("https://") && u.startsWith("/")) {
							if(u.contains("html"))
								u = "http://www.mgtv.com" + u;
						}
						MgtvParser mgtv = new MgtvParser();
						result = mgtv.parse(Uri.parse(u));
					}
				}
				
			}catch(Throwable e) {
				// Delegation errors are only printed. result is replaced only by a successful
				// parse, so the returned map may be empty.
				e.printStackTrace();
			}
		}
		
		return result;
	}

}
