// Stand-in for the game's high-score server (hiupload.php), which is a game's server and can't be had
// here. It records every upload with its fields and lists them: GET / prints one line per upload.
// Start: java stubs/ScoreServer.java PORT   (listens on 127.0.0.1; the game reaches it as its HTTP proxy)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    static final String[] FIELDS = {"game", "phone", "name", "score", "level", "diff"};
    static final List<String> uploads = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String reply;
        synchronized (uploads) {
            if (exchange.getRequestURI().getPath().endsWith("/hiupload.php")) {
                uploads.add(record(exchange.getRequestURI().getRawQuery()));
                reply = "OK\n";
            } else {
                reply = String.join("", uploads);
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // One line: the known fields in their order, each decoded, as name=value.
    static String record(String query) {
        StringBuilder line = new StringBuilder();
        for (String field : FIELDS) {
            String value = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith(field + "=")) {
                    value = URLDecoder.decode(pair.substring(field.length() + 1), StandardCharsets.UTF_8);
                }
            }
            line.append(line.length() == 0 ? "" : " ").append(field).append('=').append(value);
        }
        return line.append('\n').toString();
    }
}
