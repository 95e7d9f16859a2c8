import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS gateway: POST /send?mobile=M makes a 6-digit code for M and prints it
 * (instead of texting it); GET /check?mobile=M&code=C answers true when C is M's code, which it
 * then forgets. Run with: java stubs/sms/SmsGateway.java [port] (18001 by default).
 */
public class SmsGateway {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18001;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/send", exchange -> {
            String mobile = query(exchange).get("mobile");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(mobile, code);
            System.out.println("sms code " + mobile + " " + code);
            answer(exchange, "true");
        });
        server.createContext("/check", exchange -> {
            Map<String, String> query = query(exchange);
            String code = query.get("code");
            boolean ok = code != null && CODES.remove(query.get("mobile"), code);
            answer(exchange, String.valueOf(ok));
        });
        server.start();
        System.out.println("sms gateway stand-in listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
