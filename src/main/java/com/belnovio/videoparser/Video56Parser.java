/*
 * Resolves a video by first turning the page URL into a video id, then trying sources in order
 * until one fills the result. The sources are an H5 JSONP API, then a url: '...' link in the page
 * that is handed to LinkedVideoParser, then a web JSON API. Both APIs list files by type: named
 * types (normal, clear, super) map straight to SD, HD and HD2. Other types get a rewritten query
 * and are kept only if isPlayableUrl accepts the playlist they serve. A missing id ends in code 8,
 * and an empty result ends in code 10.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Video56Parser extends VideoParser {
    /**
     * Adds H5 API sources to result in place; later entries of the same type overwrite earlier
     * ones, and a JSON error becomes a ParserException with code 9.
     */
    private void fetchH5Sources(String vid, HashMap result) {
        // The current time in milliseconds is passed as t, so each call builds a different URL.
        String h5Url = String.format("http://vxml.56.com/h5json/%s/?t=%s&src=m&callback=jsonp_dfInfo", vid, new Date().getTime());
        String jsonString = getRequester().request(h5Url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
        int startIndex = jsonString.indexOf("{");
        int endIndex = jsonString.lastIndexOf("}");
        // Cuts the JSON object out of the JSONP wrapper, from the first { to the last }; because
        // startIndex must be above 0, a reply that begins with { is skipped.
        if (startIndex > 0 && endIndex > 0) {
            String str = jsonString.substring(startIndex, endIndex + 1);
            try {
                JSONArray rfiles = ((JSONObject) new JSONTokener(str).nextValue()).optJSONArray("df");
                if (rfiles != null) {
                    for (int j = 0; j < rfiles.length(); j++) {
                        JSONObject file = rfiles.optJSONObject(j);
                        if (file != null) {
                            String type = file.optString("type");
                            String url = file.optString("url");
                            // A type that only contains one of these names, such as "normal2",
                            // enters this branch but sets nothing.
                            if (type.contains("normal") || type.contains("clear") || type.contains("super")) {
                                if (type.equalsIgnoreCase("normal")) {
                                    result.put(VideoDefinition.VideoDefinition_SD, url);
                                } else if (type.equalsIgnoreCase("clear")) {
                                    result.put(VideoDefinition.VideoDefinition_HD, url);
                                } else if (type.equalsIgnoreCase("super")) {
                                    result.put(VideoDefinition.VideoDefinition_HD2, url);
                                }
                            } else {
                                // Everything from the last "ca=" on is replaced by the fixed
                                // parameters, e.g. "a?x=1&ca=9" becomes
                                // "a?x=1&ca=1&prod=56&pt=1&pg=1&start=-1"; a url without "ca=" gets
                                // them after a "?" or "&".
                                if (url.contains("ca=")) {
                                    url = url.substring(0, url.lastIndexOf("ca="));
                                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                                    url = url + (url.contains("?") ? "&" : "?");
                                }
                                String source = url + "ca=1&prod=56&pt=1&pg=1&start=-1";
                                if (isPlayableUrl(source)) {
                                    // Only qvga, vga and wvga (in any case) are mapped; any other
                                    // type is checked for playability and then dropped.
                                    if (type.equalsIgnoreCase("qvga")) {
                                        result.put(VideoDefinition.VideoDefinition_SD, source);
                                    } else if (type.equalsIgnoreCase("vga")) {
                                        result.put(VideoDefinition.VideoDefinition_HD, source);
                                    } else if (type.equalsIgnoreCase("wvga")) {
                                        result.put(VideoDefinition.VideoDefinition_HD2, source);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ParserException(9, "api json callback error");
            }
        }
    }

    @Override
    public final boolean canHandle(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("56.com") >= 0;
    }

    /**
     * Fetches the URL and returns true only if its first line not starting with # exists and does
     * not start with /flvdownload. A non-200 code, an empty or all-comment body, or any throwable
     * gives false, and the connection is disconnected on both the normal and the error path.
     */
    private static boolean isPlayableUrl(String url) {
        boolean isOK = false;
        HttpURLConnection conn = null;
        try {
            conn = HttpRequester.open(url);
            // The headers must be set before getResponseCode, which sends the request.
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Version", "HTTP/1.1");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Encoding", "deflate");
            conn.setRequestProperty("Accept-Charset", "GB2312,utf-8");
            conn.setRequestProperty("Connection", "keep-alive");
            // For example, a body "#a", "#b", "seg1.ts" is accepted at seg1.ts, while a body whose
            // first such line is "/flvdownload/x" is rejected.
            if (conn.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // the first line that is not a comment decides
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    } else if (!line.startsWith("#")) {
                        if (!line.startsWith("/flvdownload")) {
                            isOK = true;
                        }
                        break;
                    }
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
                return false;
            }
        }
        return isOK;
    }

    /**
     * Uses the same type mapping and ca= rewrite as fetchH5Sources but reads info.rfiles from
     * plain JSON. A missing info object throws code 9 "video review"; this is not a JSONException,
     * so it leaves the method unwrapped.
     */
    private void fetchWebSources(String vid, HashMap result) {
        String webApiUrl = String.format("http://vxml.56.com/json/%s/?src=site&ref=www.56.com&t=%s", vid, new Date().getTime());
        String jsonString = getRequester().request(webApiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
        if (!Utility.stringIsEmpty(jsonString)) {
            try {
                JSONObject info = new JSONObject(jsonString).optJSONObject("info");
                if (info == null) {
                    throw new ParserException(9, "video review");
                }
                JSONArray rfiles = info.optJSONArray("rfiles");
                if (rfiles != null && rfiles.length() > 0) {
                    for (int j = 0; j < rfiles.length(); j++) {
                        // getJSONObject throws on an entry that is not an object; the catch turns
                        // this into code 9, and no later entries are read.
                        JSONObject rfile = rfiles.getJSONObject(j);
                        if (rfile != null) {
                            String type = rfile.optString("type");
                            String file = rfile.optString("url");
                            if (type.contains("normal") || type.contains("clear") || type.contains("super")) {
                                if (type.equalsIgnoreCase("normal")) {
                                    result.put(VideoDefinition.VideoDefinition_SD, file);
                                } else if (type.equalsIgnoreCase("clear")) {
                                    result.put(VideoDefinition.VideoDefinition_HD, file);
                                } else if (type.equalsIgnoreCase("super")) {
                                    result.put(VideoDefinition.VideoDefinition_HD2, file);
                                }
                            } else {
                                if (file.contains("ca=")) {
                                    file = file.substring(0, file.lastIndexOf("ca="));
                                } else if (!file.endsWith("?") && !file.endsWith("&")) {
                                    file = file + (file.contains("?") ? "&" : "?");
                                }
                                String source = file + "ca=1&prod=56&pt=1&pg=1&start=-1";
                                if (isPlayableUrl(source)) {
                                    if (type.equalsIgnoreCase("qvga")) {
                                        result.put(VideoDefinition.VideoDefinition_SD, source);
                                    } else if (type.equalsIgnoreCase("vga")) {
                                        result.put(VideoDefinition.VideoDefinition_HD, source);
                                    } else if (type.equalsIgnoreCase("wvga")) {
                                        result.put(VideoDefinition.VideoDefinition_HD2, source);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ParserException(9, "web api json error");
            }
        }
    }

    @Override
    public final HashMap parse(Uri uri) {
        HashMap result = new HashMap();
        String videoUrl = uri.toString();
        // The indexOf > 0 test needs the text after the URL's first character. The host is
        // replaced wherever it occurs, and the other host's page is fetched. The target of its
        // location.href assignment becomes the new page URL; with no page or no match, videoUrl is
        // emptied and the id search below fails with code 8.
        if (videoUrl.indexOf("baidu.56.com") > 0) {
            String host = uri.getHost();
            String baiduVideoUrl = uri.toString().replace(host, "v.baidu.com");
            String html = getRequester().get(baiduVideoUrl);
            if (!Utility.stringIsEmpty(html)) {
                // For example, location.href='p/v_Ab12.html' yields "p/v_Ab12.html".
                Matcher matcher = Pattern.compile("location\\.href['\"]*[\\s]*=[\\s]*['\"]*([^'\"]+)").matcher(html);
                if (matcher == null || !matcher.find() || matcher.groupCount() <= 0) {
                    videoUrl = "";
                } else {
                    videoUrl = matcher.group(1);
                }
            } else {
                videoUrl = "";
            }
        }
        Video56Context context = new Video56Context(this);
        String vid = null;
        // The patterns are tried in order, each only while no id has been found yet, and each
        // captures up to the first dot: ".../v_Ab12.html" gives "Ab12". The /id- form is tried
        // only when the mobile host appears at an index above 0.
        if (videoUrl.indexOf("m.56.com") > 0) {
            Matcher matcher = Pattern.compile("/id-([^\\.]+)").matcher(videoUrl);
            if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
                vid = matcher.group(1);
                if (!Utility.stringIsEmpty(vid)) {
                    context.vid = vid;
                }
            }
        }
        if (vid == null || vid.length() == 0) {
            Matcher matcher = Pattern.compile("v_([^\\.]+)").matcher(videoUrl);
            if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
                vid = matcher.group(1);
                if (!Utility.stringIsEmpty(vid)) {
                    context.vid = vid;
                }
            }
        }
        if (vid == null || vid.length() == 0) {
            Matcher matcher = Pattern.compile("vid-([^\\.]+)").matcher(videoUrl);
            if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
                vid = matcher.group(1);
                if (!Utility.stringIsEmpty(vid)) {
                    context.vid = vid;
                }
            }
        }
        if (vid == null || vid.length() == 0) {
            // The v- match is written only to context.vid, which is the value that the check below
            // and the fetches read.
            Matcher matcher = Pattern.compile("v-([^\\.]+)").matcher(videoUrl);
            if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
                String dashVid = matcher.group(1);
                if (!Utility.stringIsEmpty(dashVid)) {
                    context.vid = dashVid;
                }
            }
        }
        if (Utility.stringIsEmpty(context.vid)) {
            throw new ParserException(8, "can not find vid");
        }
        if (result.size() == 0) {
            try {
                fetchH5Sources(context.vid, result);
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        if (result.size() == 0) {
            // The page is fetched again by its possibly rewritten URL. Its url: '...' value, if
            // any, is parsed by LinkedVideoParser, whose result or exception is returned directly
            // and skips the web API step.
            String html = getRequester().get(videoUrl);
            if (!Utility.stringIsEmpty(html) && html.contains("url: '")) {
                String linkedUrl = RegexUtil.matchGroups("url: '(.*?)'", html)[1];
                if (!Utility.stringIsEmpty(linkedUrl)) {
                    return new LinkedVideoParser().parse(Uri.parse(linkedUrl));
                }
            }
        }
        if (result.size() == 0) {
            try {
                // Last try; a ParserException here is printed, which leaves the empty result to
                // end in code 10.
                fetchWebSources(context.vid, result);
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        if (result.size() != 0) {
            return result;
        }
        throw new ParserException(10, "result is zero");
    }
}
