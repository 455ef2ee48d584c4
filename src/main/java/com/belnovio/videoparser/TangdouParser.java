/*
 * Extracts stream URLs for pages on the host it accepts. parse scrapes the page for the player
 * address, video id and site id into a VideoInfo, then picks one of two backends. A player address
 * on one host leads to a JSONP definition list; anything else leads to a playinfo XML document.
 * Both fill the same result map keyed by VideoDefinition constants. After a non-empty result, a
 * decode hint may be added to params and passed on through putExtraInfo.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TangdouParser extends VideoParser {

	public TangdouParser() {
		super();
		getRequester().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	private static void fetchBokeccXml(VideoInfo info, HashMap<String, String> result) {
		// The query is built from the VideoInfo ids and its random uu token. DocumentBuilder.parse
		// fetches the URL itself, so the shared requester and its user agent are not used here.
		String url = String.format("http://p.bokecc.com/servlet/playinfo?uid=%s&vid=%s&lid=&pid=%s&pt=&pm=spark&ci=&m=1&pp=false&uu=%s", info.uid, info.vid, info.pid, info.uu);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(url);
			// The UPID text, or an empty string when absent, is appended to every play URL as the
			// upid parameter.
			NodeList upidNodeList = doc.getElementsByTagName("UPID");
			String userId = "";
			if (upidNodeList != null && upidNodeList.getLength() > 0) {
				userId = upidNodeList.item(0).getTextContent();
			}
			NodeList videoNodeList = doc.getElementsByTagName("video");
			if (videoNodeList != null && videoNodeList.getLength() > 0) {
				Element videoElement = (Element) videoNodeList.item(0);
				// Only the first video element is read. Each quality element below it is one
				// definition level, labelled by its desp attribute.
				NodeList qualityList = videoElement.getElementsByTagName("quality");
				if (qualityList != null && qualityList.getLength() > 0) {
					for (int i = 0; i < qualityList.getLength(); i++) {
						Element quality = (Element) qualityList.item(i);
						NodeList copyList = quality.getElementsByTagName("copy");
						String desp = quality.getAttribute("desp");
						if (copyList != null && copyList.getLength() > 0) {
							for (int j = 0; j < copyList.getLength(); j++) {
								Element copy = (Element) copyList.item(j);
								String playUrl = copy.getAttribute("playurl");
								// Play URLs on this one host have that part of the host rewritten
								// before use.
								if (playUrl.contains("ch1.cch1.play.bokecc.com"))
									playUrl = playUrl.replace("ch1.cch1", "ch1.c120");
								if (!Utility.stringIsEmpty(playUrl)) {
									String temp = playUrl + "&upid=" + userId + "&pt=0&pi=1";
									// Each desp label maps to a definition key. The first copy
									// whose built URL passes isValidUrl is stored and ends the
									// copy loop for that quality; a copy that fails the check
									// falls through and the next copy is tried. Two labels share
									// the HD key, so a later quality overwrites an earlier one.
									if (desp.contains("\u666e\u901a") && isValidUrl(temp)){ 
										result.put(VideoDefinition.VideoDefinition_SD, temp);
										break;
									}
									if (desp.contains("\u6e05\u6670") && isValidUrl(temp)) {
										result.put(VideoDefinition.VideoDefinition_HD, temp);
										break;
									}
									if (desp.contains("\u9ad8\u6e05") && isValidUrl(temp)) {
										result.put(VideoDefinition.VideoDefinition_HD2, temp);
										break;
									}
									if (desp.contains("\u539f\u753b") && isValidUrl(temp)) {
										result.put(VideoDefinition.VideoDefinition_HD, temp);
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(10, e.getMessage());
		}
		if (result.size() == 0) {
			throw new ParserException(10, "can not parser xml");
		}
	}

	private void fetch56Json(VideoInfo info, HashMap<String, String> result) {
		// The current time in milliseconds is the t parameter, and the callback name makes the
		// reply JSONP wrapped around the object.
		String url = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", info.vid, new Date().getTime());
		String json = getRequester().request(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		// The wrapper is removed by cutting from the first { to the last }, so
		// jsonp_dfInfo({...}); becomes {...}. If no brace is found, nothing is added and the map
		// stays empty.
		int start = json.indexOf("{");
		int end = json.lastIndexOf("}");
		if (start > 0 && end > 0) {
			json = json.substring(start, end + 1);
			try {
				JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
				JSONArray array = jsonObject.optJSONArray("df");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						jsonObject = array.optJSONObject(i);
						if (jsonObject != null) {
							String type = jsonObject.optString("type");
							String u = jsonObject.optString("url");
							// Types exactly equal to normal, clear or super map to SD, HD and HD2,
							// and their URL is used unchanged. A type that only contains one of
							// these words is skipped by the continue.
							if (type.contains("normal") || type.contains("clear") || type.contains("super")) {
								if (type.equalsIgnoreCase("normal"))
									result.put(VideoDefinition.VideoDefinition_SD, u);
								else if (type.equalsIgnoreCase("clear"))
									result.put(VideoDefinition.VideoDefinition_HD, u);
								else if (type.equalsIgnoreCase("super"))
									result.put(VideoDefinition.VideoDefinition_HD2, u);

								continue;
							}
							// Other types get a fixed query tail. An existing ca= and everything
							// after it is cut off; otherwise a ? or & separator is added. For
							// example, v?a=1 becomes v?a=1&ca=1&prod=56&pt=1&pg=1&start=-1.
							if (u.contains("ca="))
								u = u.substring(0, u.lastIndexOf("ca="));
							else if (!u.endsWith("?") && !u.endsWith("&"))
								u = u + (u.contains("?") ? "&" : "?");
							u = u + "ca=1&prod=56&pt=1&pg=1&start=-1";
							if (type.equalsIgnoreCase("qvga"))
								result.put(VideoDefinition.VideoDefinition_SD, u);
							else if (type.equalsIgnoreCase("vga"))
								result.put(VideoDefinition.VideoDefinition_HD, u);
							else if (type.equalsIgnoreCase("wvga"))
								result.put(VideoDefinition.VideoDefinition_HD2, u);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ParserException(9, "api json callback error");
			}
		}
	}

	/**
	 * Holds extra player settings for putExtraInfo. The map belongs to the parser instance and is
	 * not cleared by parse.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public final boolean canHandle(Uri uri) {
		// A null URI or an empty host returns false before the host is lower-cased.
		return (uri != null && !Utility.stringIsEmpty(uri.getHost()) && uri.getHost().toLowerCase().indexOf("tangdou.com") >= 0);
	}

	@Override
	public final HashMap<String, String> parse(Uri uri) {
		HashMap<String, String> result = new HashMap<String, String>();
		VideoInfo videoInfo = null;
		try {
			String url = uri.toString();
			String resultString = getRequester().get(url);
			// VideoInfo starts with empty ids and a fresh uu token, so any field left unmatched
			// stays an empty string.
			videoInfo = new VideoInfo(this);
			String path = RegexUtil.matchGroups("video_add[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", resultString)[1];
			if (!Utility.stringIsEmpty(path))
				videoInfo.videoAddUrl = path;
			// The page's vid value wins unless it is empty or a single space. In that case the vid
			// query parameter of the player address is used. Without a player address, path is
			// empty and this fallback finds nothing.
			String temp = RegexUtil.matchGroups("vid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", resultString)[1];
			if (!Utility.stringIsEmpty(temp) && !temp.equals(" ")) {
				videoInfo.vid = temp;
			} else {
				temp = RegexUtil.matchGroups("vid=([^&]+)", path)[1];
				if (!Utility.stringIsEmpty(temp)) {
					videoInfo.vid = temp;
				}
			}
			// siteid fills both uid and pid, using the same page-then-player-address order as vid.
			temp = RegexUtil.matchGroups("siteid[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?", resultString)[1];
			if (!Utility.stringIsEmpty(temp) && !temp.equals(" ")) {
				videoInfo.uid = temp;
				videoInfo.pid = temp;
			} else {
				temp = RegexUtil.matchGroups("siteid=([^&]+)", path)[1];
				if (!Utility.stringIsEmpty(temp)) {
					videoInfo.uid = temp;
					videoInfo.pid = temp;
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
			videoInfo = null;
		}

		if (videoInfo == null || Utility.stringIsEmpty(videoInfo.vid))
			throw new ParserException(8, "info is null");

		// The backend choice depends only on the player address. An empty videoAddUrl selects the
		// XML path.
		if (videoInfo.videoAddUrl.contains("player.56.com")) {
			fetch56Json(videoInfo, result);
		} else {
			fetchBokeccXml(videoInfo, result);
		}

		if (result.size() <= 0)
			throw new ParserException(8, "result is zero");

		// Device names containing any of four fixed strings skip the decode hint. All other
		// devices set decodeType to 2 and register params under this page URL.
		String systemMark = DeviceUtil.getDeviceName();
		if (systemMark.contains("\u5c0f\u7c73") || systemMark.contains("\u4e50\u89c6") || systemMark.contains("\u534e\u4e3a") || systemMark.contains("\u4e09\u661f")) {
			// do nothing
		} else {
			params.put("decodeType", "2");
			putExtraInfo(uri.toString(), params);
		}

		return result;
	}

}
