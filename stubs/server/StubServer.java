/*
 * STAND-IN: the local HTTP server that replaces every server the app calls (GIF, theme list, key
 * sounds, main API). Plain JDK (com.sun.net.httpserver), run as a single-file program:
 *
 *   java stubs/server/StubServer.java DATA_DIR [PORT]
 *
 * It listens on 127.0.0.1 only and answers from the files in DATA_DIR: GET /any/path returns the
 * file DATA_DIR/any/path. Point the app at it with -Dkeyboard.server=http://127.0.0.1:PORT.
 *
 * Dictionaries: DATA_DIR/dict/<id>.json holds an entry (id, engine, locale_list, ...), the folder
 * DATA_DIR/dict/<id>/ its files. GET /phoenix/lm/upgrade?locale=..&engine=.. lists the entries whose
 * locales are all among the requested ones (split at ";" and "~") and whose target_engine_version is
 * at most engine, each with the size, md5 and download_url of GET /dict/<id>.zip, the folder zipped.
 *
 * Theme list: GET /theme/list/get (main API) and GET /api/keyboard/themes/v1/items (theme API) list
 * DATA_DIR/themes/<theme id>/<mode>.zip (mode 0 light, 1 dark; "_" in the id is a space in the
 * name; <mode>.png is its cover), with download URLs on this server.
 *
 * Key sounds: GET /demo-user/demo/keySound lists DATA_DIR/sounds/<id>.<ext> (a three-letter
 * extension; "_" in the id is a space in the name), with download URLs on this server.
 *
 * The trace server (POST forms, DATA_DIR/trace): phoenix/trace/key hands out the key in aes_key,
 * phoenix/trace/strategy lists the preference keys in state_map_keys and the MD5 of the event names
 * in accumulate, phoenix/trace/upload decrypts a package with the key and prints it.
 *
 * Language detectors: GET /phoenix/ld/get?char_set=.. answers with the version (its "version"), MD5
 * and download URL of DATA_DIR/langdetect/<char_set>.json, error_code 1 when there is none.
 *
 * GIFs: DATA_DIR/gif/<id>-<title words joined by _>.gif is the catalog. GET /v1/search?q=..&limit=..
 * &pos=.. lists the GIFs whose title holds every word of q, limit of them from pos, with next the
 * position after them; GET /v1/categories lists the terms of DATA_DIR/gif/categories (one a line)
 * that find a GIF. The GIFs' URLs are their files on this server.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each request from files under one root folder, resolved once to an absolute normalized
 * path and otherwise holding no state, so every reply reflects the folder's current contents. main
 * binds an HttpServer to the loopback address and registers one handler per path prefix; the
 * server picks the longest matching prefix, so "/" only catches the requests no other handler
 * takes, and dictionaryZip also hands back to serveFile for names it cannot zip. Every handler
 * builds its JSON by joining strings and replies through send, which answers HEAD requests with
 * the headers alone. The dictionary zips come out byte-identical each time, so the size and md5
 * that dictionaryUpgrade lists match the bytes dictionaryZip later serves.
 */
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
        server.createContext("/phoenix/lm/upgrade", stub::dictionaryUpgrade);
        server.createContext("/dict/", stub::dictionaryZip);
        server.createContext("/theme/list/get", exchange -> stub.themeList(exchange, true));
        server.createContext("/api/keyboard/themes/v1/items", exchange -> stub.themeList(exchange, false));
        server.createContext("/demo-user/demo/keySound", stub::keySounds);
        server.createContext("/phoenix/trace/key", stub::traceKey);
        server.createContext("/phoenix/trace/strategy", stub::traceStrategy);
        server.createContext("/phoenix/trace/upload", stub::traceUpload);
        server.createContext("/phoenix/ld/get", stub::langDetector);
        server.createContext("/v1/search", stub::gifSearch);
        server.createContext("/v1/categories", stub::gifCategories);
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

    /**
     * The themes in DATA_DIR/themes: the main API wraps them in its result envelope with mode as a
     * string; the theme API lists them under theme_list with mode as a number.
     */
    private void themeList(HttpExchange exchange, boolean mainApi) throws IOException {
        String base = base(exchange) + "/";
        Path themes = data.resolve("themes");
        List<Path> zips;
        try (Stream<Path> files = Files.isDirectory(themes) ? Files.walk(themes, 2) : Stream.empty()) {
            zips = files.filter(f -> f.getFileName().toString().matches("[01]\\.zip")).sorted().collect(Collectors.toList());
        }
        StringBuilder items = new StringBuilder();
        for (Path zip : zips) {
            String id = zip.getParent().getFileName().toString();
            String mode = zip.getFileName().toString().substring(0, 1);
            String path = data.relativize(zip).toString().replace('\\', '/');
            Path cover = zip.resolveSibling(mode + ".png");
            items.append(items.length() > 0 ? "," : "")
                    .append("{\"theme_id\":\"").append(id)
                    .append("\",\"theme_name\":\"").append(id.replace('_', ' '))
                    .append("\",\"theme_url\":\"").append(base).append(path)
                    .append("\",\"theme_cover\":\"").append(Files.exists(cover) ? base + data.relativize(cover).toString().replace('\\', '/') : "")
                    .append("\",\"theme_cover_with_border\":\"\",\"mode\":").append(mainApi ? "\"" + mode + "\"" : mode)
                    .append(",\"md5\":\"").append(md5(Files.readAllBytes(zip)))
                    .append("\",\"size\":").append(Files.size(zip)).append(",\"version\":1}");
        }
        String body = mainApi
                ? "{\"error_code\":0,\"error_msg\":\"\",\"data\":[" + items + "]}"
                : "{\"theme_list\":[" + items + "]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void keySounds(HttpExchange exchange) throws IOException {
        String base = base(exchange) + "/sounds/";
        Path sounds = data.resolve("sounds");
        List<String> items = new ArrayList<>();
        try (Stream<Path> files = Files.isDirectory(sounds) ? Files.list(sounds) : Stream.empty()) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (name.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9]{3}")) {
                    String id = name.substring(0, name.length() - 4);
                    items.add("{\"id\":\"" + id + "\",\"name\":\"" + id.replace('_', ' ') + "\",\"downloadUrl\":\""
                            + base + name + "\",\"isPremium\":\"false\",\"version\":1}");
                }
            }
        }
        send(exchange, 200, "application/json", ("{\"sounds\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8));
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
        return pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private void traceKey(HttpExchange exchange) throws IOException {
        System.out.println("trace key for " + form(exchange).get("data"));
        String key = traceLines("aes_key").get(0);
        send(exchange, 200, "application/json", ("{\"error_code\":0,\"data\":{\"aes_key\":\"" + key + "\"}}").getBytes());
    }

    private void traceStrategy(HttpExchange exchange) throws IOException {
        System.out.println("trace strategy for " + form(exchange).get("data"));
        List<String> accumulate = new ArrayList<>();
        for (String name : traceLines("accumulate")) {
            accumulate.add(md5(name.getBytes(StandardCharsets.UTF_8)));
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

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");

    private void langDetector(HttpExchange exchange) throws IOException {
        String charset = query(exchange).getOrDefault("char_set", "");
        Path dir = data.resolve("langdetect");
        Path file = dir.resolve(charset + ".json").normalize();
        if (charset.isEmpty() || !dir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(exchange, 200, "application/json", "{\"error_code\":1,\"error_msg\":\"no detector for this charset\"}".getBytes());
            return;
        }
        byte[] detector = Files.readAllBytes(file);
        Matcher version = VERSION.matcher(new String(detector, StandardCharsets.UTF_8));
        String body = "{\"error_code\":0,\"error_msg\":\"\",\"data\":{\"content\":{\"version\":"
                + (version.find() ? version.group(1) : "0") + ",\"md5\":\"" + md5(detector)
                + "\",\"download_url\":\"" + base(exchange) + "/langdetect/" + charset + ".json\"}}}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return raw == null ? new HashMap<>() : pairs(raw);
    }

    /** The name=value pairs of a query or form, decoded; a name without "=" has the value "". */
    private static Map<String, String> pairs(String raw) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return pairs;
    }

    /** This server as the request named it: "http://" and its Host header. */
    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    /** The catalog's GIF files whose title holds every word of the query, in name order. */
    private List<Path> gifFiles(String query) throws IOException {
        List<String> words = Arrays.asList(query.toLowerCase().trim().split("\\s+"));
        Path dir = data.resolve("gif");
        try (Stream<Path> files = Files.isDirectory(dir) ? Files.list(dir) : Stream.empty()) {
            return files.filter(f -> f.getFileName().toString().matches("[0-9]+-[a-z0-9_]+\\.gif"))
                    .filter(f -> !query.isBlank() && Arrays.asList(gifTitle(f).split(" ")).containsAll(words))
                    .sorted().collect(Collectors.toList());
        }
    }

    private static String gifTitle(Path file) {
        String name = file.getFileName().toString();
        return name.substring(name.indexOf('-') + 1, name.length() - ".gif".length()).replace('_', ' ');
    }

    private static String gifUrl(HttpExchange exchange, Path file) {
        return base(exchange) + "/gif/" + file.getFileName();
    }

    /** A search result: the file in every size, with its width and height from the GIF's header. */
    private static String gifJson(HttpExchange exchange, Path file) throws IOException {
        byte[] gif = Files.readAllBytes(file);
        String url = gifUrl(exchange, file);
        String format = "{\"url\":\"" + url + "\",\"dims\":[" + ((gif[6] & 0xff) | (gif[7] & 0xff) << 8) + ","
                + ((gif[8] & 0xff) | (gif[9] & 0xff) << 8) + "],\"size\":" + gif.length + "}";
        String name = file.getFileName().toString();
        return "{\"id\":\"" + name.substring(0, name.indexOf('-')) + "\",\"title\":\"" + gifTitle(file) + "\",\"url\":\""
                + url + "\",\"itemurl\":\"" + url + "\",\"media\":[{\"nanogif\":" + format + ",\"tinygif\":" + format
                + ",\"gif\":" + format + "}]}";
    }

    private void gifSearch(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        List<Path> found = gifFiles(query.getOrDefault("q", ""));
        int pos = Math.min(found.size(), Integer.parseInt(query.getOrDefault("pos", "0")));
        int end = Math.min(found.size(), pos + Integer.parseInt(query.getOrDefault("limit", "20")));
        List<String> results = new ArrayList<>();
        for (Path file : found.subList(pos, end)) {
            results.add(gifJson(exchange, file));
        }
        String body = "{\"next\":\"" + end + "\",\"results\":[" + String.join(",", results) + "]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void gifCategories(HttpExchange exchange) throws IOException {
        List<String> tags = new ArrayList<>();
        for (String term : Files.readAllLines(data.resolve("gif").resolve("categories"))) {
            List<Path> found = gifFiles(term);
            if (!term.isBlank() && !found.isEmpty()) {
                tags.add("{\"searchterm\":\"" + term.trim() + "\",\"name\":\"#" + term.trim() + "\",\"image\":\""
                        + gifUrl(exchange, found.get(0)) + "\",\"path\":\"/v1/search?q=" + term.trim() + "\"}");
            }
        }
        send(exchange, 200, "application/json", ("{\"tags\":[" + String.join(",", tags) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // the size without the body, as downloaders ask before fetching
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern LOCALES = Pattern.compile("\"locale_list\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern ENGINE_VERSION = Pattern.compile("\"target_engine_version\"\\s*:\\s*(\\d+)");

    private void dictionaryUpgrade(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String locale = query.getOrDefault("locale", "");
        List<String> requested = Arrays.asList(locale.split("[;~]"));
        int engine = query.containsKey("engine") ? Integer.parseInt(query.get("engine")) : Integer.MAX_VALUE;
        List<String> items = new ArrayList<>();
        Path dir = data.resolve("dict");
        try (Stream<Path> files = Files.isDirectory(dir) ? Files.list(dir) : Stream.empty()) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".json")) {
                    continue;
                }
                String item = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
                Matcher locales = LOCALES.matcher(item);
                Matcher version = ENGINE_VERSION.matcher(item);
                boolean supported = locales.find() && (!version.find() || Integer.parseInt(version.group(1)) <= engine);
                for (String itemLocale : supported ? locales.group(1).split(",") : new String[0]) {
                    supported &= requested.contains(itemLocale.trim().replace("\"", ""));
                }
                if (!supported) {
                    continue;
                }
                String id = name.substring(0, name.length() - ".json".length());
                byte[] zip = zip(dir.resolve(id));
                items.add(item.substring(0, item.lastIndexOf('}')) + ",\"size\":" + zip.length + ",\"md5\":\"" + md5(zip)
                        + "\",\"download_url\":\"" + base(exchange) + "/dict/" + id + ".zip\"}");
            }
        }
        String body = "{\"error_code\":0,\"error_msg\":\"\",\"data\":{\"request_locale\":\""
                + locale.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"fuel_list\":[" + String.join(",", items) + "]}}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void dictionaryZip(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/dict/".length());
        Path dir = data.resolve("dict").resolve(name.replaceFirst("\\.zip$", "")).normalize();
        if (!name.endsWith(".zip") || !dir.startsWith(data) || !Files.isDirectory(dir)) {
            serveFile(exchange);
            return;
        }
        send(exchange, 200, "application/zip", zip(dir));
    }

    /** The folder's files, in name order with a fixed time, so the same folder gives the same bytes. */
    private static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes); Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                ZipEntry entry = new ZipEntry(file.getFileName().toString());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }
}
