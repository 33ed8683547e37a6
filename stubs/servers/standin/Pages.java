// Stand-in for the news sites, not real ones: serves the files of the pages folder (article pages,
// their images and icon) by path, on any host that no other stand-in answers; the sample pages use
// www.example-news.test (stubs/hosts).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

public final class Pages {

    private final File pagesDir;

    public Pages(File pagesDir) {
        this.pagesDir = pagesDir;
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = new File(pagesDir, path);
        if (!file.isFile()) {
            StandIns.send(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes());
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        StandIns.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
