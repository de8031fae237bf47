// Stand-in server for this machine, from the data file stubs/videos.tsv: the app's recent-video API
// (/api/recent_videos) and a YouTube stand-in (/youtube/<id>: a video's title and streams;
// /youtube/<id>/<itag>.<ext>: a stream's file). Start: java stubs/standin/StandInServer.java [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class StandInServer {
    private final HttpServer server;
    /** Each row: id, videoId, name, playlistName, YouTube title, streams ("itag:ext" apart by spaces). */
    private final List<String[]> videos = new ArrayList<>();

    public StandInServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/videos.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                videos.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/api/recent_videos")) {
            StringJoiner rows = new StringJoiner(",");
            for (String[] v : videos) {
                rows.add("{\"id\":" + v[0] + ",\"name\":" + quote(v[2])
                        + ",\"VideoUrl\":" + quote("https://www.youtube.com/watch?v=" + v[1])
                        + ",\"videoId\":" + quote(v[1]) + ",\"playlistName\":" + quote(v[3]) + "}");
            }
            body = "{\"status\":\"success\",\"videos\":[" + rows + "]}";
        } else if (path.startsWith("/youtube/")) {
            String[] parts = path.substring("/youtube/".length()).split("/");
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/youtube/" + parts[0] + "/";
            for (String[] v : videos) {
                if (!v[1].equals(parts[0])) {
                    continue;
                }
                StringJoiner streams = new StringJoiner(",");
                for (String stream : v[5].split(" ")) {
                    String[] itagExt = stream.split(":");
                    String file = itagExt[0] + "." + itagExt[1];
                    streams.add("{\"itag\":" + itagExt[0] + ",\"ext\":" + quote(itagExt[1])
                            + ",\"url\":" + quote(base + file) + "}");
                    if (parts.length == 2 && parts[1].equals(file)) {
                        // The stream's file is a one-line text naming the file and the video id,
                        // not the audio or video data that a real YouTube stream serves.
                        body = "stand-in stream " + file + " of " + v[1] + "\n";
                    }
                }
                if (parts.length == 1) {
                    body = "{\"title\":" + quote(v[4]) + ",\"streams\":[" + streams + "]}";
                }
            }
        }
        byte[] bytes = (body == null ? "not found\n" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://localhost:" + server.port() + "/");
    }
}
