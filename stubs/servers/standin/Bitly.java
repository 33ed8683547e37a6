// Stand-in for bit.ly, not the real service: api.bit.ly/shorten (API 2.0.1) gives each long URL a
// short code, the same one every time, and bit.ly/<code> redirects to the long URL.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Bitly {

    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> longUrls = new HashMap<String, String>();

    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (host.equals("api.bit.ly") && path.equals("/shorten")) {
            Map<String, String> p = StandIns.params(ex);
            String longUrl = p.get("longUrl");
            if (longUrl == null || longUrl.isEmpty() || p.get("version") == null
                    || p.get("login") == null || p.get("apiKey") == null) {
                json(ex, "{\"errorCode\": 500, \"errorMessage\": \"MISSING_ARG\", \"statusCode\": \"ERROR\"}");
                return;
            }
            String code = shorten(longUrl);
            json(ex, "{\"errorCode\": 0, \"errorMessage\": \"\", \"results\": {" + StandIns.quote(longUrl)
                    + ": {\"hash\": \"" + code + "\", \"shortUrl\": \"http://bit.ly/" + code
                    + "\"}}, \"statusCode\": \"OK\"}");
        } else {
            String longUrl = expand(path.substring(1));
            if (longUrl == null) {
                StandIns.send(ex, 404, "text/plain", "NOT_FOUND".getBytes(StandardCharsets.UTF_8));
            } else {
                ex.getResponseHeaders().set("Location", longUrl);
                StandIns.send(ex, 301, "text/plain", new byte[0]);
            }
        }
    }

    /** The code of longUrl: a new one (its number in base 36) the first time, then the same. */
    private synchronized String shorten(String longUrl) {
        String code = codes.get(longUrl);
        if (code == null) {
            code = Integer.toString(1296 + codes.size(), 36);
            codes.put(longUrl, code);
            longUrls.put(code, longUrl);
        }
        return code;
    }

    private synchronized String expand(String code) {
        return longUrls.get(code);
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StandIns.send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
