/*
 * STAND-IN: the local HTTP server that replaces every server the app calls (GIF, theme list, key
 * sounds, main API). Plain JDK (com.sun.net.httpserver), run as a single-file program:
 *
 *   java stubs/server/StubServer.java DATA_DIR [PORT]
 *
 * It listens on 127.0.0.1 only and answers from the files in DATA_DIR: GET /any/path returns the
 * file DATA_DIR/any/path. Point the app at it with -Dkeyboard.server=http://127.0.0.1:PORT.
 *
 * The trace server (POST forms, DATA_DIR/trace): phoenix/trace/key hands out the key in aes_key,
 * phoenix/trace/strategy lists the preference keys in state_map_keys and the MD5 of the event names
 * in accumulate, phoenix/trace/upload decrypts a package with the key and prints it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    private final Path data;

    private StubServer(Path data) {
        this.data = data.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            throw new IllegalArgumentException("usage: StubServer DATA_DIR [PORT]");
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StubServer stub = new StubServer(Paths.get(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", stub::serveFile);
        server.createContext("/phoenix/trace/key", stub::traceKey);
        server.createContext("/phoenix/trace/strategy", stub::traceStrategy);
        server.createContext("/phoenix/trace/upload", stub::traceUpload);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + stub.data);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes());
            return;
        }
        String type = file.toString().endsWith(".json") ? "application/json" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private List<String> traceLines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("trace").resolve(name))) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static String jsonList(List<String> items) {
        return items.isEmpty() ? "[]" : "[\"" + String.join("\",\"", items) + "\"]";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void traceKey(HttpExchange exchange) throws IOException {
        System.out.println("trace key for " + form(exchange).get("data"));
        String key = traceLines("aes_key").get(0);
        send(exchange, 200, "application/json", ("{\"error_code\":0,\"data\":{\"aes_key\":\"" + key + "\"}}").getBytes());
    }

    private void traceStrategy(HttpExchange exchange) throws IOException {
        System.out.println("trace strategy for " + form(exchange).get("data"));
        List<String> accumulate = new ArrayList<>();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (String name : traceLines("accumulate")) {
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest(name.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                accumulate.add(hex.toString());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        String body = "{\"error_code\":0,\"data\":{\"aether\":{\"state_map_keys\":" + jsonList(traceLines("state_map_keys"))
                + "},\"tesseract\":{\"accumulate\":" + jsonList(accumulate) + "},\"scepter\":{}}}";
        send(exchange, 200, "application/json", body.getBytes());
    }

    /**
     * The app's package: Base64 of a 12-byte IV and AES-GCM ciphertext, the AES key being the
     * SHA-256 of the key text.
     */
    private void traceUpload(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String events;
        try {
            byte[] in = Base64.getDecoder().decode(form.getOrDefault("data", ""));
            byte[] key = MessageDigest.getInstance("SHA-256").digest(traceLines("aes_key").get(0).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
            events = new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            send(exchange, 200, "application/json", "{\"error_code\":1,\"error_msg\":\"the package does not decrypt with the key\"}".getBytes());
            return;
        }
        System.out.println("trace upload " + form.get("type") + ": " + events);
        send(exchange, 200, "application/json", "{\"error_code\":0}".getBytes());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
