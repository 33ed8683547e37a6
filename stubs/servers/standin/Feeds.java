// Stand-in for the news feeds (Google News topics, mediagazer, techmeme, wesmirch, memeorandum),
// not the real services: each feed is RSS 2.0 built from the article pages in one folder of the
// pages folder, named after the feed's Google News topic (h, s, b, m, snc) or its host, in file
// name order. The pages themselves are served by Pages on www.example-news.test.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Feeds {

    static final Set<String> HOSTS = new HashSet<String>(Arrays.asList("news.google.com",
            "mediagazer.com", "www.techmeme.com", "www.wesmirch.com", "www.memeorandum.com"));
    static final String PAGE_HOST = "www.example-news.test";

    private final File pagesDir;

    public Feeds(File pagesDir) {
        this.pagesDir = pagesDir;
    }

    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        boolean google = host.equals("news.google.com");
        String folder = google ? StandIns.params(ex).get("topic") : host;
        if (folder == null) {
            StandIns.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>" + folder + "</title><link>http://" + host
                + "/</link><description>" + host + "</description>\n");
        File[] pages = new File(pagesDir, folder).listFiles((dir, name) -> name.endsWith(".html"));
        if (pages != null) {
            Arrays.sort(pages);
            for (int i = 0; i < pages.length; i++) {
                String html = new String(Files.readAllBytes(pages[i].toPath()), StandardCharsets.UTF_8);
                String title = Diffbot.text(Diffbot.find("<title[^>]*>(.*?)</title>", html));
                String url = "http://" + PAGE_HOST + "/" + folder + "/" + pages[i].getName();
                String link;
                String description;
                if (google) {
                    // Google News links to its redirect, the article after "&url=".
                    link = "http://news.google.com/news/url?sa=t&fd=R&url=" + url;
                    description = "<a href=\"" + link + "\">" + title + "</a>";
                } else {
                    // The others link to their own permalink; the article is in the description.
                    link = "http://" + host + "/p" + (i + 1);
                    description = "<A HREF=\"" + url + "\">" + title + "</A>";
                }
                rss.append("<item><title>").append(xml(title)).append("</title><link>").append(xml(link))
                        .append("</link><description>").append(xml(description))
                        .append("</description></item>\n");
            }
        }
        rss.append("</channel></rss>\n");
        StandIns.send(ex, 200, "application/rss+xml; charset=UTF-8", rss.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
