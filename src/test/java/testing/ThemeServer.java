package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Points LocalServer at a theme list, on both list endpoints, of two themes: "Neon" in a light and
 * a dark variant, and "Ocean Pro" (light only), each a zip holding background.png.
 */
public final class ThemeServer {

    private static final String[][] THEMES = {{"neon", "Neon", "0"}, {"neon", "Neon", "1"}, {"ocean", "Ocean Pro", "0"}};

    private ThemeServer() {
    }

    public static MockWebServer start() throws IOException {
        MockWebServer server = LocalServer.get();
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        byte[] zip = zip();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/theme/list/get")) {
                    return new MockResponse().setBody("{\"error_code\":0,\"error_msg\":\"\",\"data\":" + list(base, true) + "}");
                }
                if (path.startsWith("/api/keyboard/themes/v1/items?")) {
                    return new MockResponse().setBody("{\"theme_list\":" + list(base, false) + "}");
                }
                if (path.endsWith(".zip") && request.getMethod().equals("HEAD")) {
                    return new MockResponse().setHeader("Content-Length", zip.length);
                }
                if (path.endsWith(".zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        return server;
    }

    /** mode is a string on the main API, a number on the other. */
    private static String list(String base, boolean modeAsString) {
        StringBuilder json = new StringBuilder("[");
        for (String[] theme : THEMES) {
            String mode = modeAsString ? "\"" + theme[2] + "\"" : theme[2];
            json.append(json.length() > 1 ? "," : "").append("{\"theme_id\":\"").append(theme[0])
                    .append("\",\"theme_name\":\"").append(theme[1]).append("\",\"theme_url\":\"").append(base)
                    .append(theme[0]).append('_').append(theme[2]).append(".zip\",\"theme_cover\":\"\",")
                    .append("\"theme_cover_with_border\":\"\",\"mode\":").append(mode)
                    .append(",\"md5\":\"\",\"size\":1,\"version\":1}");
        }
        return json.append(']').toString();
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("background.png"));
            zip.write(new byte[]{1, 2, 3});
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper, its clock going on, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
