/*
 * A plain stand-in for the game server, not the real one: just enough for the SDK's calls to run.
 * Start it with `java stubs/GameServer.java 8080` and point the config's host at
 * http://127.0.0.1:8080/. It answers form POSTs with JSON {"code":0,...} or {"code":1,"msg":"..."}
 * and prints a line for each request it answers.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves every request on one handler that reads form fields from the query for GET and from the
 * body otherwise, then chooses an answer by path. /init adds a random token to a shared set, and
 * /rank/submit accepts a score only for a token in that set, so init must come first on the same
 * server. Scores are kept per token and ranking_list_id, and merge keeps the larger value, so the
 * best reported for a key never drops.
 */
public class GameServer {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // "token ranking_list_id" to the player's best score on that list
    private final Map<String, Long> bestScores = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("GameServer on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    /**
     * Port 0 picks a free one.
     */
    public static HttpServer start(int port) throws IOException {
        final GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = parse(exchange.getRequestMethod().equals("GET") ? query : body);
                String path = exchange.getRequestURI().getPath();
                String answer;
                switch (path) {
                    case "/init":
                        answer = game.init(params);
                        break;
                    case "/rank/submit":
                        answer = game.submit(params);
                        break;
                    case "/statement":
                        answer = page("Statement of " + params.get("game_id"),
                                "<button onclick=\"FloatSDK.openProtocolUrl('http://"
                                        + exchange.getRequestHeaders().getFirst("Host") + "/protocol')\">User agreement</button>");
                        break;
                    case "/protocol":
                        answer = page("User agreement", "<p>Play fair.</p>");
                        break;
                    default:
                        answer = "{\"code\":1,\"msg\":\"unknown path " + path + "\"}";
                }
                boolean json = answer.startsWith("{");
                System.out.println(exchange.getRequestMethod() + " " + path + " " + params + " -> " + (json ? answer : "page"));
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/html") + "; charset=utf-8");
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        });
        server.start();
        return server;
    }

    private String init(Map<String, String> params) {
        if (params.getOrDefault("appid", "").isEmpty() || params.getOrDefault("uuid", "").isEmpty()) {
            return "{\"code\":1,\"msg\":\"appid and uuid are required\"}";
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "{\"code\":0,\"access_token\":\"" + token + "\"}";
    }

    private String submit(Map<String, String> params) {
        String token = params.getOrDefault("access_token", "");
        if (!tokens.contains(token)) {
            return "{\"code\":1,\"msg\":\"unknown access_token\"}";
        }
        long score;
        try {
            score = Long.parseLong(params.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            return "{\"code\":1,\"msg\":\"score is not a whole number\"}";
        }
        long best = bestScores.merge(token + " " + params.get("ranking_list_id"), score, Math::max);
        return "{\"code\":0,\"best\":" + best + "}";
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "<button onclick=\"FloatSDK.closeWebView()\">Close</button></body></html>";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
