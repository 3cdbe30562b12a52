// Stand-in for the YouTube Data API v3 server, which can't be had here. It answers the search
// calls the app makes (GET /youtube/v3/search) from the videos in stubs/youtube/videos.tsv, and
// serves every result's medium thumbnail as the one placeholder image stubs/youtube/thumbnail.png.
// Start it from the project's root with: java stubs/youtube/YoutubeStub.java [port]  (8089 if none)
// and point the app at it with the system property youtube.root.url=http://127.0.0.1:<port>/
package stubs.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoutubeStub {

    private static final Path DIR = Paths.get("stubs", "youtube");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("YouTube stand-in at http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        // Each video: id, channel id, publishing time (RFC 3339), title
        List<String[]> videos = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("videos.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                videos.add(line.split("\t"));
            }
        }
        byte[] thumbnail = Files.readAllBytes(DIR.resolve("thumbnail.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/search", exchange -> search(exchange, videos));
        server.createContext("/thumbnails/", exchange -> send(exchange, 200, "image/png", thumbnail));
        server.start();
        return server;
    }

    private static void search(HttpExchange exchange, List<String[]> videos) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
        }
        if (params.getOrDefault("key", "").isEmpty()) {
            sendError(exchange, 403, "The request is missing a valid API key.");
            return;
        }
        List<String> words = new ArrayList<>(Arrays.asList(params.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\W+")));
        words.remove("");
        List<String[]> found = new ArrayList<>();
        for (String[] video : videos) {
            List<String> titleWords = Arrays.asList(video[3].toLowerCase(Locale.ROOT).split("\\W+"));
            // Matching is stricter than YouTube's ranked search: every word of q must be a whole
            // word of the title, and parameters such as order or type are ignored.
            if ((!params.containsKey("channelId") || video[1].equals(params.get("channelId")))
                    && titleWords.containsAll(words)) {
                found.add(video);
            }
        }
        // Newest first: RFC 3339 times in UTC sort as text
        found.sort((a, b) -> b[2].compareTo(a[2]));

        // maxResults is not range-checked here, unlike YouTube, which accepts only 0 to 50.
        int pageSize = Integer.parseInt(params.getOrDefault("maxResults", "5"));
        int from;
        try {
            // Page tokens are plain result offsets here, where YouTube's are opaque strings; a
            // token that isn't a number becomes -1, so it gets the same 400 as an out-of-range
            // one.
            from = Integer.parseInt(params.getOrDefault("pageToken", "0"));
        } catch (NumberFormatException e) {
            from = -1;
        }
        if (from < 0 || from > found.size()) {
            sendError(exchange, 400, "The request specifies an invalid page token.");
            return;
        }
        int to = Math.min(from + pageSize, found.size());
        String thumbnails = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbnails/";
        StringBuilder items = new StringBuilder();
        for (String[] video : found.subList(from, to)) {
            items.append(items.length() == 0 ? "" : ",")
                    .append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"").append(video[0])
                    .append("\"},\"snippet\":{\"publishedAt\":\"").append(video[2])
                    .append("\",\"channelId\":\"").append(video[1])
                    .append("\",\"title\":\"").append(video[3].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"thumbnails\":{\"medium\":{\"url\":\"").append(thumbnails).append(video[0])
                    .append(".png\",\"width\":320,\"height\":180}}}}");
        }
        send(exchange, 200, "application/json", ("{\"kind\":\"youtube#searchListResponse\","
                + (to < found.size() ? "\"nextPageToken\":\"" + to + "\"," : "")
                + "\"pageInfo\":{\"totalResults\":" + found.size() + ",\"resultsPerPage\":" + pageSize + "},"
                + "\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "application/json", ("{\"error\":{\"code\":" + code + ",\"message\":\"" + message
                + "\",\"errors\":[{\"message\":\"" + message + "\"}]}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
