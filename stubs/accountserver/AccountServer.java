// Stand-in for the game's account server, which is not part of this source: HTTP on 127.0.0.1 for
// GalneniaAccount.getACSID_tmp and getToken_tmp. /login starts a session, sets its ACSID cookie and
// redirects to /home (200); /token answers 200 with that session's token as its first line when the
// Cookie header carries a session issued here, else 403.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    private final HttpServer server;
    /** Session id to token. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Starts serving on the given port of 127.0.0.1; 0 takes a free one. */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", this::login);
        server.createContext("/home", exchange -> answer(exchange, 200, "signed in"));
        server.createContext("/token", this::token);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        String session = UUID.randomUUID().toString();
        sessions.put(session, UUID.randomUUID().toString());
        exchange.getResponseHeaders().add("Set-Cookie", "ACSID=" + session + "; Path=/");
        exchange.getResponseHeaders().add("Location", url("/home"));
        answer(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        String token = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && (pair[0].equals("ACSID") || pair[0].equals("SACSID"))) {
                token = sessions.get(pair[1]);
                if (token != null) {
                    break;
                }
            }
        }
        if (token == null) {
            answer(exchange, 403, "no session");
        } else {
            answer(exchange, 200, token + "\n");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
