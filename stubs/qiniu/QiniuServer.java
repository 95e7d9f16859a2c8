import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Qiniu's storage, for QiNiuFileUtils (qiniu.up_host and qiniu.domain): a form upload,
 * POST / as multipart/form-data with the fields token, key and file, writes the file to DIR/key and answers
 * {"hash":..,"key":..}; GET /key serves it back, as the bucket's domain does. The upload token is only
 * required, not checked. Run with: java stubs/qiniu/QiniuServer.java [port DIR] (18011 target/qiniu by default).
 */
public class QiniuServer {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static Path dir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18011;
        dir = Paths.get(args.length > 1 ? args[1] : "target/qiniu").toAbsolutePath();
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    upload(exchange);
                } else {
                    Path file = stored(exchange.getRequestURI().getPath().substring(1));
                    boolean found = file != null && Files.isRegularFile(file);
                    answer(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer(exchange, 500, error(e.toString()));
            }
        });
        server.start();
        System.out.println("qiniu stand-in listening on 127.0.0.1:" + port + ", files in " + dir);
    }

    private static void upload(HttpExchange exchange) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> fields;
        try (InputStream in = exchange.getRequestBody()) {
            fields = multipart(in.readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
        }
        byte[] content = fields.get("file");
        if (!fields.containsKey("token") || content == null) {
            answer(exchange, 401, error("token and file are required"));
            return;
        }
        // The hash is SHA-1 in lowercase hex, unlike the hash Qiniu returns, which is its own etag
        // in URL-safe Base64, so hashes from this stub never equal Qiniu's; the key taken by
        // default, when none is sent, follows the same format.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content));
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
        Path file = stored(key);
        if (file == null) {
            answer(exchange, 400, error("bad key " + key));
            return;
        }
        Files.createDirectories(file.getParent());
        // Writes over any file already at the key, while Qiniu, for an upload token scoped to the
        // bucket alone, refuses to replace an existing key that has other content.
        Files.write(file, content);
        System.out.println("stored " + key + " (" + content.length + " bytes)");
        answer(exchange, 200, ("{\"hash\":\"" + hash + "\",\"key\":\"" + key + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** The fields of a multipart body: each part's name and content. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF ("--" after the last one)
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            Matcher name = NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) {
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(name.group(1), value);
            }
            at = next;
        }
        return fields;
    }

    private static int indexOf(byte[] bytes, byte[] part, int from) {
        outer:
        for (int i = from; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The stored file of a key, null for a key that would leave DIR. */
    private static Path stored(String key) {
        Path file = dir.resolve(key).normalize();
        return key.isEmpty() || !file.startsWith(dir) ? null : file;
    }

    private static byte[] error(String message) {
        return ("{\"error\":\"" + message.replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("Content-Type",
                "GET".equals(exchange.getRequestMethod()) ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
