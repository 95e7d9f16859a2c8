import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * Stand-in for a FastDFS tracker and storage server, for FastDFSUtils (fastdfs.tracker_servers), speaking
 * FastDFS's binary protocol (a header of body length, command and status, then the body) for the calls the
 * client makes: the tracker hands out this process's storage (group1) for uploads and deletes; the storage
 * writes an uploaded file to DIR/group1/M00/00/00/ and answers its file id, and deletes a file by its id.
 * HTTP GET /group1/M00/... on the HTTP port serves the stored files, as the storage's web server does.
 * Run with: java stubs/fastdfs/FastDfsServer.java [trackerPort storagePort httpPort DIR]
 * (22122 23000 8888 target/fastdfs by default).
 */
public class FastDfsServer {

    private static final String GROUP = "group1";
    private static final byte RESPONSE = 100;
    private static final byte OK = 0;
    private static final byte ENOENT = 2;
    private static final byte EINVAL = 22;

    private static int storagePort;
    private static Path dir;

    /** An answer: its status and body. */
    private record Answer(byte status, byte[] body) {
        static Answer error(byte status) {
            return new Answer(status, new byte[0]);
        }
    }

    public static void main(String[] args) throws IOException {
        int trackerPort = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        storagePort = args.length > 1 ? Integer.parseInt(args[1]) : 23000;
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8888;
        dir = Paths.get(args.length > 3 ? args[3] : "target/fastdfs").toAbsolutePath();
        Files.createDirectories(dir);
        listen(trackerPort, FastDfsServer::tracker);
        listen(storagePort, FastDfsServer::storage);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", exchange -> {
            Path file = stored(exchange.getRequestURI().getPath().substring(1));
            boolean found = file != null && Files.isRegularFile(file);
            byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        System.out.println("fastdfs stand-in: tracker 127.0.0.1:" + trackerPort + ", storage " + storagePort
                + ", http " + httpPort + ", files in " + dir);
    }

    private static Answer tracker(byte command, byte[] body) {
        switch (command) {
            case 101: // a storage to store a file in, any group
                return new Answer(OK, concat(fixed(GROUP, 16), storageAddress(), new byte[]{0}));
            case 102: // a storage to fetch a file from
            case 103: // a storage to update (delete) a file on
                return text(body, 0, 16).equals(GROUP)
                        ? new Answer(OK, concat(fixed(GROUP, 16), storageAddress())) : Answer.error(ENOENT);
            default:
                return Answer.error(EINVAL);
        }
    }

    private static Answer storage(byte command, byte[] body) {
        try {
            switch (command) {
                case 11: { // upload: store path index, file size, extension (6), content
                    long size = java.nio.ByteBuffer.wrap(body, 1, 8).getLong();
                    String ext = text(body, 9, 6).replaceAll("[^A-Za-z0-9]", "");
                    String name = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "")
                            + (ext.isEmpty() ? "" : "." + ext);
                    Path file = stored(GROUP + "/" + name);
                    Files.createDirectories(file.getParent());
                    Files.write(file, Arrays.copyOfRange(body, 15, 15 + (int) size));
                    System.out.println("stored " + GROUP + "/" + name + " (" + size + " bytes)");
                    return new Answer(OK, concat(fixed(GROUP, 16), name.getBytes(StandardCharsets.UTF_8)));
                }
                case 12: { // delete: group (16), file name
                    Path file = stored(text(body, 0, 16) + "/" + text(body, 16, body.length - 16));
                    if (file == null || !Files.deleteIfExists(file)) {
                        return Answer.error(ENOENT);
                    }
                    System.out.println("deleted " + dir.relativize(file));
                    return new Answer(OK, new byte[0]);
                }
                default:
                    return Answer.error(EINVAL);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return Answer.error(EINVAL);
        }
    }

    /** The stored file of a file id (group/M00/...), null for any other name. */
    private static Path stored(String fileId) {
        if (!fileId.matches(GROUP + "/M00/\\w{2}/\\w{2}/[\\w.]+")) {
            return null;
        }
        return dir.resolve(fileId);
    }

    private static void listen(int port, BiFunction<Byte, byte[], Answer> handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, handler)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Answers the requests of one connection until the client quits or closes it. */
    private static void serve(Socket socket, BiFunction<Byte, byte[], Answer> handler) {
        try (Socket s = socket;
             DataInputStream in = new DataInputStream(s.getInputStream());
             OutputStream out = s.getOutputStream()) {
            while (true) {
                long length = in.readLong();
                byte command = in.readByte();
                in.readByte();
                byte[] body = new byte[(int) length];
                in.readFully(body);
                if (command == 82) { // quit
                    return;
                }
                Answer answer = command == 111 ? Answer.error(OK) : handler.apply(command, body); // 111: active test
                // the header and body in one write: the client reads the header with a single read
                out.write(java.nio.ByteBuffer.allocate(10 + answer.body().length).putLong(answer.body().length)
                        .put(RESPONSE).put(answer.status()).put(answer.body()).array());
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] storageAddress() {
        return concat(fixed("127.0.0.1", 15), java.nio.ByteBuffer.allocate(8).putLong(storagePort).array());
    }

    /** text in a field of fixed length, padded with zero bytes */
    private static byte[] fixed(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length);
    }

    private static String text(byte[] bytes, int from, int length) {
        return new String(bytes, from, length, StandardCharsets.UTF_8).replace("\0", "");
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[Arrays.stream(parts).mapToInt(p -> p.length).sum()];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }
}
