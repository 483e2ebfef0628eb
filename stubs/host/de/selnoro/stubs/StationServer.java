// Stand-in for the radio station's servers and the iTunes search, for tests and the app's start
// command. Serves, on any host (the JVM's http proxy points here, so request URIs are absolute):
//   GET  /nowplaying/<channel>  last non-empty line of dataDir/nowplaying/<channel>.txt
//   GET  /search?term=...       iTunes-shaped matches from dataDir/itunes.json
//   GET  /image/<file>          bytes of dataDir/artwork/<file> as image/png
//   POST /upload                multipart/form-data; file parts are stored in uploadDir
// itunes.json must hold one result object per line inside its "results" array.
package de.selnoro.stubs;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationServer {

    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final File dataDir;
    private final File uploadDir;
    private HttpServer server;
    private ExecutorService executor;

    public StationServer(File dataDir, File uploadDir) {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
    }

    public StationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "station-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/nowplaying/")) {
                nowPlaying(ex, path.substring("/nowplaying/".length()));
            } else if (method.equals("GET") && path.equals("/search")) {
                search(ex, ex.getRequestURI().getRawQuery());
            } else if (method.equals("GET") && path.startsWith("/image/") && safe(path.substring(7))
                    && new File(dataDir, "artwork/" + path.substring(7)).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, "artwork/" + path.substring(7)).toPath()));
            } else if (method.equals("POST") && (path.equals("/upload") || path.equals("/upload/"))) {
                upload(ex, body);
            } else {
                text(ex, 404, "Not found");
            }
        } catch (IOException | RuntimeException e) {
            text(ex, 500, String.valueOf(e)); // only reaches the client if no headers were sent yet
        } finally {
            ex.close();
        }
    }

    private void nowPlaying(HttpExchange ex, String channel) throws IOException {
        File file = new File(dataDir, "nowplaying/" + channel + ".txt");
        if (!safe(channel) || !file.isFile()) {
            text(ex, 404, "Not found");
            return;
        }
        String last = "";
        for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
            if (!line.isBlank()) last = line.strip();
        }
        text(ex, 200, last);
    }

    private void search(HttpExchange ex, String query) throws IOException {
        String term = null;
        // Only the term parameter is read; limit, media, country and every other parameter are
        // ignored, so all matching lines are returned, unlike the iTunes Search API, which caps
        // results at limit (50 by default).
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("term=")) term = URLDecoder.decode(param.substring(5), UTF_8);
        }
        if (term == null || term.isBlank()) {
            text(ex, 400, "Missing term");
            return;
        }
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> matches = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "itunes.json").toPath(), UTF_8)) {
            String entry = line.strip();
            if (entry.endsWith(",")) entry = entry.substring(0, entry.length() - 1);
            if (!entry.startsWith("{") || !entry.endsWith("}")) continue;
            String haystack = (field(entry, "artistName") + " " + field(entry, "trackName")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= haystack.contains(word);
            if (all) matches.add(entry);
        }
        String json = "{\"resultCount\":" + matches.size() + ",\"results\":[" + String.join(",", matches) + "]}";
        send(ex, 200, "text/javascript; charset=utf-8", json.getBytes(UTF_8));
    }

    private static String field(String entry, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(entry);
        return !m.find() ? "" : ESCAPE.matcher(m.group(1)).replaceAll(e -> Matcher.quoteReplacement(e.group(1).length() == 5
                ? String.valueOf((char) Integer.parseInt(e.group(1).substring(1), 16)) : e.group(1)));
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Matcher b = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        List<String> received = new ArrayList<>();
        // ISO-8859-1 maps every byte to one char and back, so the multipart body is split losslessly.
        String data = "\r\n" + new String(body, ISO_8859_1);
        String delimiter = b.find() ? "\r\n--" + (b.group(1) != null ? b.group(1) : b.group(2)) : null;
        for (int pos = delimiter == null ? -1 : data.indexOf(delimiter); pos >= 0; ) {
            int start = pos + delimiter.length(), next = data.indexOf(delimiter, start);
            if (data.startsWith("--", start) || next < 0) break;
            int headerEnd = data.indexOf("\r\n\r\n", start);
            Matcher f = FILENAME.matcher(headerEnd >= 0 && headerEnd < next ? data.substring(start, headerEnd) : "");
            String name = f.find() ? f.group(1).replaceAll(".*[/\\\\]", "") : "";
            if (!name.isEmpty() && !name.equals(".") && !name.equals("..")) {
                byte[] content = data.substring(headerEnd + 4, next).getBytes(ISO_8859_1);
                uploadDir.mkdirs();
                Files.write(new File(uploadDir, name).toPath(), content);
                received.add("Received " + name + " (" + content.length + " bytes)");
            }
            pos = next;
        }
        if (received.isEmpty()) text(ex, 400, "No file received");
        else text(ex, 200, String.join(", ", received));
    }

    private static boolean safe(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("..");
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
