/*
 * Stand-in for the catalogue server "files.example", which can't be had here. It serves a folder
 * by request path. The app's URLs stay as they are: the JVM's HTTP proxy setting, which start()
 * points at this server, sends them here, and each request arrives with an absolute URI whose
 * path names the file. Answers carry a fixed Content-Length, "Range: bytes=N-" gets 206 and the
 * rest of the file (while ranges is on, as it starts), and a missing file gets 404.
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class CatalogueServer {
    /** Each request's path, followed by its Range header where it has one. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Off, a Range header is ignored and the whole file sent with 200, as by a server without ranges. */
    public volatile boolean ranges = true;
    private final Path root;

    private CatalogueServer(Path root) {
        this.root = root;
    }

    /** Serves root on a free loopback port and makes it this JVM's HTTP proxy. */
    public static CatalogueServer start(Path root) throws IOException {
        CatalogueServer catalogue = new CatalogueServer(root);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", catalogue::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return catalogue;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        range = ranges ? range : null;
        Path file = root.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        int start = range == null ? 0 : Math.min(body.length, Integer.parseInt(range.replaceAll("\\D", "")));
        int length = body.length - start;
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        }
        // -1: no body, sent as Content-Length 0; a 0 would mean chunked, with no length at all.
        exchange.sendResponseHeaders(range == null ? 200 : 206, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, start, length);
        }
    }
}
