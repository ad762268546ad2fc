// Stand-in for the JPush push API, not the real service: a local HTTP server for trying the
// service's JPush path (message.push.type other than 0) on this machine. It takes
// POST /v3/push with Basic authorization and a JSON body, prints what it received and answers
// with a sendno and a new msg_id; it delivers nothing to any device.
// Run: java stubs/JPushStandIn.java [port]   (default 8089), then start the service with
// --message.push.type=1 --jg.pushUrl=http://127.0.0.1:8089/v3/push

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPushStandIn {

    private static final AtomicLong MSG_ID = new AtomicLong(System.currentTimeMillis());

    private static final Pattern SENDNO = Pattern.compile("\"sendno\"\\s*:\\s*(\\d+)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/push", JPushStandIn::push);
        server.start();
        System.out.println("JPush stand-in on http://127.0.0.1:" + port + "/v3/push");
    }

    private static void push(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        System.out.println(exchange.getRequestMethod() + " /v3/push Authorization: " + auth + "\n" + body);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, error(405, "POST only"));
        } else if (auth == null || !auth.startsWith("Basic ") || auth.length() == 6) {
            answer(exchange, 401, error(1004, "Basic authorization required"));
        } else if (!body.startsWith("{") || !body.endsWith("}")) {
            answer(exchange, 400, error(1003, "a JSON body is required"));
        } else {
            Matcher sendno = SENDNO.matcher(body);
            answer(exchange, 200, "{\"sendno\":\"" + (sendno.find() ? sendno.group(1) : "0")
                    + "\",\"msg_id\":\"" + MSG_ID.incrementAndGet() + "\"}");
        }
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
        System.out.println("-> " + status + " " + json);
    }
}
