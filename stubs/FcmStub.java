// Stand-in for Firebase Cloud Messaging's legacy send endpoint (POST /fcm/send), for runs and tests on this machine.
// It "delivers" each push by printing one line to standard output and answers {"message_id": N}.
// Start: java stubs/FcmStub.java 9099   (listens on 127.0.0.1 only)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FcmStub {
    private static final AtomicLong lastId = new AtomicLong();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", FcmStub::handle);
        server.start();
        System.out.println("FCM stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!exchange.getRequestURI().getPath().equals("/fcm/send") || !exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 404, "{\"error\":\"NotFound\"}");
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            answer(exchange, 401, "{\"error\":\"Unauthorized\"}");
        } else {
            long id = lastId.incrementAndGet();
            System.out.println("push to=" + field(body, "to") + " phoneNumber=" + field(body, "phoneNumber")
                    + " message=" + field(body, "message"));
            answer(exchange, 200, "{\"message_id\":" + id + "}");
        }
    }

    // Reads the JSON string value of a key, decoding its escapes (Gson writes ' as \u0027).
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        String raw = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = raw.charAt(++i);
            switch (e) {
                case 'u' -> { out.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16)); i += 4; }
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                default -> out.append(e);
            }
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
