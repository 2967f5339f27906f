package testing;

import app.core.net.service.ServiceProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

/**
 * One local server on 127.0.0.1 for the tests of this JVM, with the app's server setting pointed at
 * it before any Retrofit is built. Each get() starts with no recorded requests and the default
 * dispatcher (answers as enqueued).
 */
public final class LocalServer {

    private static MockWebServer server;

    private LocalServer() {
    }

    public static synchronized MockWebServer get() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            System.setProperty(ServiceProvider.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        }
        server.setDispatcher(new QueueDispatcher());
        try {
            while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                // drops what earlier tests sent
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }
}
