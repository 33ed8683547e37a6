// Stand-in for the Diffbot article and batch APIs (v2), not the real service: /v2/article fetches
// the page at "url" over the network and extracts its title, text paragraphs, date, first image,
// icon and meta keywords (as tags); /v2/batch answers a POSTed "batch" of article requests, each
// answer's JSON as the "body" string. Both need a token.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Diffbot {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandIns.params(ex);
        String answer;
        if (path.equals("/v2/article")) {
            answer = article(p);
        } else if (path.equals("/v2/batch")) {
            answer = batch(p);
        } else {
            answer = error(404, "No such API");
        }
        StandIns.send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String batch(Map<String, String> p) {
        if (p.get("token") == null || p.get("batch") == null) {
            return error(401, "Not authorized API token or no batch.");
        }
        StringBuilder out = new StringBuilder("[");
        Matcher m = Pattern.compile("\"relative_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(p.get("batch"));
        while (m.find()) {
            URI uri = URI.create(unescape(m.group(1)));
            String body = uri.getPath().equals("/v2/article") ? article(query(uri.getRawQuery())) : error(404, "No such API");
            out.append(out.length() > 1 ? "," : "").append("{\"code\":200,\"body\":").append(StandIns.quote(body)).append("}");
        }
        return out.append("]").toString();
    }

    private String article(Map<String, String> p) {
        String url = p.get("url");
        if (p.get("token") == null || url == null) {
            return error(401, "Not authorized API token or no url.");
        }
        String html;
        try {
            html = fetch(url);
        } catch (IOException e) {
            return error(500, "Could not download page: " + e);
        }
        URI base = URI.create(url);
        StringBuilder json = new StringBuilder("{\"type\":\"article\",\"url\":").append(StandIns.quote(url));
        json.append(",\"title\":").append(StandIns.quote(text(find("<title[^>]*>(.*?)</title>", html))));
        StringBuilder text = new StringBuilder();
        Matcher para = Pattern.compile("<p\\b[^>]*>(.*?)</p>", FLAGS).matcher(html);
        while (para.find()) {
            text.append(text.length() > 0 ? "\n" : "").append(text(para.group(1)));
        }
        json.append(",\"text\":").append(StandIns.quote(text.toString()));
        String date = attr(tag("meta", "name", "date", html), "content");
        if (date != null) {
            try {
                date = OffsetDateTime.parse(date).atZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME);
            } catch (RuntimeException e) {
                // kept as written
            }
            json.append(",\"date\":").append(StandIns.quote(date));
        }
        String icon = attr(tag("link", "rel", "icon", html), "href");
        if (icon != null) {
            json.append(",\"icon\":").append(StandIns.quote(base.resolve(icon).toString()));
        }
        String image = attr(find("(<img\\b[^>]*>)", html), "src");
        if (image != null) {
            json.append(",\"media\":[{\"type\":\"image\",\"primary\":\"true\",\"link\":")
                    .append(StandIns.quote(base.resolve(image).toString())).append("}]");
        }
        String keywords = attr(tag("meta", "name", "keywords", html), "content");
        json.append(",\"tags\":[");
        if (keywords != null) {
            String sep = "";
            for (String k : keywords.split(",")) {
                if (!k.trim().isEmpty()) {
                    json.append(sep).append(StandIns.quote(k.trim()));
                    sep = ",";
                }
            }
        }
        return json.append("]}").toString();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first group of regex's first match in html, or null. */
    static String find(String regex, String html) {
        Matcher m = Pattern.compile(regex, FLAGS).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /** The first element named name whose attribute key contains value (as a word). */
    private static String tag(String name, String key, String value, String html) {
        Matcher m = Pattern.compile("<" + name + "\\b[^>]*>", FLAGS).matcher(html);
        while (m.find()) {
            String v = attr(m.group(), key);
            if (v != null && (" " + v.toLowerCase() + " ").contains(" " + value + " ")) {
                return m.group();
            }
        }
        return null;
    }

    private static String attr(String tag, String key) {
        return tag == null ? null : find("\\s" + key + "\\s*=\\s*\"([^\"]*)\"", tag);
    }

    /** Plain text of an HTML fragment: tags dropped, entities decoded, blanks collapsed. */
    static String text(String html) {
        if (html == null) {
            return "";
        }
        String s = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s.replaceAll("\\s+", " ").trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String error(int code, String message) {
        return "{\"errorCode\":" + code + ",\"error\":" + StandIns.quote(message) + "}";
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
