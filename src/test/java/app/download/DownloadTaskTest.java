/*
 * Checks that a download cut off mid-body leaves no file at the target path, so a partial file
 * can't pass for a finished one. The server sends one megabyte in 4096-byte chunks and drops the
 * connection during the body. The test waits for the AsyncTask to reach FINISHED, then expects the
 * target to be absent.
 */
package app.download;

import static org.junit.Assert.assertFalse;
import static testing.ThemeServer.waitFor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void aBrokenTransferLeavesNoFileThatWouldCountAsDownloaded() throws Exception {
        MockWebServer server = LocalServer.get();
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(new byte[1 << 20]), 4096)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        Context app = RuntimeEnvironment.getApplication();
        File sound = new File(app.getFilesDir(), "click.ogg");
        DownloadTask task = new DownloadTask(app, sound.getPath());
        // The URL is built from the server's port on the loopback address, so the request reaches
        // the enqueued broken response.
        task.execute("http://127.0.0.1:" + server.getPort() + "/sounds/click.ogg");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(sound.exists());
    }
}
