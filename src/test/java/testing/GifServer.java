/*
 * Installs a dispatcher on the shared MockWebServer from LocalServer and returns that server, so
 * one server answers the GIF requests for a test. Requests are routed by path. The categories path
 * returns fixed JSON, and search filters TITLES by the words of q and pages the matches with pos
 * and limit. /gif/N.gif returns the GIF bytes for N from 0 to 2, and anything else gets 404. gif
 * builds the JSON of one result, with URLs made from base so they lead back to this same server.
 */
package testing;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Points LocalServer at a GIF server like the stub server's: a catalog of three GIFs ("happy cat",
 * "sad cat", "happy dog", each a tiny 4x3 GIF at /gif/ID.gif) searched by the words of q, paged by
 * pos and limit; the trending categories cat and dog. Other paths find nothing.
 */
public final class GifServer {

    public static final String[] TITLES = {"happy cat", "sad cat", "happy dog"};
    /**
     * Served as the body of every matching /gif/ request.
     */
    public static final byte[] GIF = new BigInteger("47494638396104000300f00000ffc107ffc1072c0000000004000300"
            + "4008080001081c48506040003b", 16).toByteArray();

    private GifServer() {
    }

    public static MockWebServer start() throws IOException {
        MockWebServer server = LocalServer.get();
        // Replaces any dispatcher set earlier on the shared server. It captures the server so that
        // search results carry its current port.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url.encodedPath();
                if (path.equals("/v1/categories")) {
                    return new MockResponse().setBody("{\"tags\":[{\"searchterm\":\"cat\",\"name\":\"#cat\"},"
                            + "{\"searchterm\":\"dog\",\"name\":\"#dog\"}]}");
                }
                if (path.equals("/v1/search")) {
                    // pos and limit are both required and must be integers, or parseInt throws
                    // inside the dispatcher.
                    return new MockResponse().setBody(search(base(server), url.queryParameter("q"),
                            Integer.parseInt(url.queryParameter("pos")), Integer.parseInt(url.queryParameter("limit"))));
                }
                // Only ids 0 to 2 match this pattern; other ids fall through to 404.
                if (path.matches("/gif/[0-2]\\.gif")) {
                    return new MockResponse().setBody(new Buffer().write(GIF));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        return server;
    }

    public static String base(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * A title matches when it contains every word of q: "cat" finds 0 and 1, while "happy cat"
     * finds only 0. The page is found[pos, end), where end = min(matches, pos+limit), and next is
     * end; for "cat" with pos 1 and limit 5, that is one result with next 2. A pos past the
     * matches gives an empty page.
     */
    private static String search(String base, String q, int pos, int limit) {
        List<String> found = new ArrayList<>();
        for (int id = 0; id < TITLES.length; id++) {
            if (Arrays.asList(TITLES[id].split(" ")).containsAll(Arrays.asList(q.split(" ")))) {
                found.add(gif(base, id));
            }
        }
        int end = Math.min(found.size(), pos + limit);
        return "{\"next\":\"" + end + "\",\"results\":[" + String.join(",", found.subList(Math.min(pos, end), end)) + "]}";
    }

    /** The search result of the GIF with this id; its files are at base/gif/ID.gif. */
    public static String gif(String base, int id) {
        String url = base + "/gif/" + id + ".gif";
        String format = "{\"url\":\"" + url + "\",\"dims\":[4,3],\"size\":41}";
        // Ids outside TITLES get an empty title. Every media format points at the same file, with
        // dims 4x3 and size 41.
        return "{\"id\":\"" + id + "\",\"title\":\"" + (id < TITLES.length ? TITLES[id] : "") + "\",\"url\":\"" + url
                + "\",\"itemurl\":\"" + url + "\",\"media\":[{\"nanogif\":" + format + ",\"tinygif\":" + format
                + ",\"gif\":" + format + "}]}";
    }
}
