// Stand-in for Instapaper's simple API (www.instapaper.com, HTTPS), not the real service:
// /api/authenticate checks the credentials against the accounts file (one username:password a
// line); /api/add records the URL for that account.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Instapaper {

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<String>> added = new HashMap<String, List<String>>();

    public Instapaper(File accounts) throws IOException {
        for (String line : Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                passwords.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
    }

    /** The URLs added to the user's account, oldest first. */
    public synchronized List<String> added(String user) {
        List<String> urls = added.get(user);
        return urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StandIns.params(ex);
        String user = p.get("username");
        String path = ex.getRequestURI().getPath();
        int status;
        if (!path.equals("/api/authenticate") && !path.equals("/api/add")) {
            status = 404;
        } else if (user == null || !passwords.containsKey(user)
                || !passwords.get(user).equals(p.get("password"))) {
            status = 403;
        } else if (path.equals("/api/authenticate")) {
            status = 200;
        } else if (p.get("url") == null || p.get("url").isEmpty()) {
            status = 400;
        } else {
            synchronized (this) {
                added.computeIfAbsent(user, k -> new ArrayList<String>()).add(p.get("url"));
            }
            status = 201;
        }
        StandIns.send(ex, status, "text/plain", String.valueOf(status).getBytes(StandardCharsets.UTF_8));
    }
}
