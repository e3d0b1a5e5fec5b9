// Stand-in for the meeting service behind Strings.URL (it is not served): POST /checkin records a
// participant in a room under its nonce, POST /query answers that caller's meeting. In memory, JDK only.
// Start: java stubs/meeting-service/meetservice/MeetingService.java [port]
package meetservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeetingService {
    private static final Pattern FIELD =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");

    record Participant(String username, long checkedInMillis) {}

    record Answer(int status, String json) {}

    /** room -> nonce -> participant */
    private final Map<String, Map<String, Participant>> rooms = new ConcurrentHashMap<>();
    private final HttpServer server;

    public MeetingService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/checkin", exchange -> handle(exchange, this::checkin));
        server.createContext("/query", exchange -> handle(exchange, this::query));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18563;
        new MeetingService(port);
        System.out.println("Meeting service on http://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private Answer checkin(Map<String, String> body) {
        String room = body.get("room"), nonce = body.get("nonce");
        if (room == null || nonce == null) {
            return new Answer(400, "{\"success\": false, \"message\": \"room and nonce are required\"}");
        }
        rooms.computeIfAbsent(room, r -> new ConcurrentHashMap<>())
                .put(nonce, new Participant(body.getOrDefault("username", ""), System.currentTimeMillis()));
        return new Answer(200, "{\"success\": true, \"message\": " + quote("checked in to room " + room) + "}");
    }

    private Answer query(Map<String, String> body) {
        Map<String, Participant> room = rooms.get(String.valueOf(body.get("room")));
        Participant caller = room == null ? null : room.get(String.valueOf(body.get("nonce")));
        if (caller == null) {
            return new Answer(404, "{\"success\": false, \"message\": \"no such room or nonce\"}");
        }
        StringBuilder others = new StringBuilder();
        room.forEach((nonce, p) -> {
            if (p != caller) {
                others.append(others.length() > 0 ? ", " : "").append(quote(nonce))
                        .append(": {\"username\": ").append(quote(p.username())).append('}');
            }
        });
        long duration = (System.currentTimeMillis() - caller.checkedInMillis()) / 1000;
        return new Answer(200, "{\"participants\": {" + others + "}, \"duration\": " + duration + "}");
    }

    private static void handle(HttpExchange exchange, Function<Map<String, String>, Answer> endpoint) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Answer answer = endpoint.apply(parse(text));
        byte[] bytes = answer.json().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the fields of a flat JSON object; null values are left out. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            String value = m.group(2) != null ? unescape(m.group(2)) : m.group(3);
            if (!"null".equals(value)) {
                fields.put(unescape(m.group(1)), value);
            }
        }
        return fields;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
