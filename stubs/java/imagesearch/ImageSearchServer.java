// Stand-in for the Google AJAX image search that GoogleImages asks: a local HTTP server answering
// over the placeholder pictures in stubs/images.
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * start serves the search JSON and the pictures it links to from one loopback server bound to a
 * free port.
 */
public final class ImageSearchServer {
    private static final String SEARCH_PATH = "/ajax/services/search/images";
    private static final int MAX_RESULTS = 64;
    private static String base;

    private ImageSearchServer() {}

    // Once per process (the base URL is kept in a system property, shared by Robolectric sandboxes).
    public static synchronized String start() {
        if (base == null) base = System.getProperty("imagesearch.base");
        if (base != null) return base;
        File dir = new File("stubs/images");
        File[] found = dir.listFiles((d, name) -> name.endsWith(".png"));
        if (found == null) throw new IllegalStateException("No picture folder " + dir.getAbsolutePath());
        Arrays.sort(found);
        List<File> pictures = Arrays.asList(found);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext(SEARCH_PATH, exchange -> answer(exchange, "application/json; charset=utf-8",
                search(exchange.getRequestURI().getRawQuery(), pictures, host).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/images/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/images/".length());
            for (File picture : pictures) {
                if (picture.getName().equals(name)) {
                    answer(exchange, "image/png", Files.readAllBytes(picture.toPath()));
                    return;
                }
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Thread starter = new Thread(server::start); // a daemon starter gives a daemon dispatcher thread
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        base = host + SEARCH_PATH;
        System.setProperty("imagesearch.base", base);
        return base;
    }

    // Matching pictures repeat to fill a result list of at most 64, paged by start and rsz.
    private static String search(String rawQuery, List<File> pictures, String host) {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] terms = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("[+\\s]+");
        List<String> matches = new ArrayList<>();
        for (File picture : pictures) {
            String name = picture.getName().toLowerCase(Locale.ROOT).replace(".png", "");
            for (String term : terms) {
                if (!term.isEmpty() && name.contains(term)) {
                    matches.add(picture.getName());
                    break;
                }
            }
        }
        int start = Math.max(0, number(params.get("start"), 0));
        // rsz must be numeric here, so the public API's large falls back to 4 rather than 8, and
        // no upper bound of 8 applies.
        int end = matches.isEmpty() ? 0 : Math.min(MAX_RESULTS, start + number(params.get("rsz"), 4));
        // Each result carries only titleNoFormatting and url, and the reply lacks the
        // responseStatus and cursor fields the public API sends.
        StringBuilder json = new StringBuilder("{\"responseData\":{\"results\":[");
        for (int i = start; i < end; i++) {
            String file = matches.get(i % matches.size());
            json.append(i > start ? "," : "")
                    .append("{\"titleNoFormatting\":\"").append(file.replace(".png", "").replace('-', ' '))
                    .append("\",\"url\":\"").append(host).append("/images/").append(file).append("\"}");
        }
        return json.append("]}}").toString();
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
