/*
 * Runs the three theme file tasks in order against one custom theme: copy its photo into place,
 * fetch a zip from the local theme server into the theme directory, then delete that directory.
 * Each execute(...).get() blocks until its task finishes, so every step sees the files the earlier
 * ones wrote. The listeners are empty because results are taken from get().
 */
package com.lantavel.features.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zennobex.keyboardview.theme.custom.CustomTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;
import testing.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeTasksTest {

    @Test
    public void aCustomThemeIsCopiedFetchedAndDeleted() throws Exception {
        MockWebServer server = ThemeServer.start();
        Context app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        // Three known bytes let the copy be checked byte for byte.
        Files.write(photo.toPath(), new byte[]{4, 5, 6});
        CustomTheme theme = new CustomTheme(7, "Mine", 0, new File(app.getFilesDir(), "theme/custom/7").getPath(), photo.getPath());

        File[] copied = new CopyFilesTask(files -> { }).execute(theme).get();
        // The copy task returns the files it wrote; the first is the copied photo with the same
        // three bytes.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copied[0].toPath()));

        File fetched = new File(theme.getDirectoryPath(), "fetched");
        // The URL carries the mock server's port, and the second argument is the target path
        // inside the theme directory.
        new DownloadTask(files -> { }).execute("http://127.0.0.1:" + server.getPort() + "/neon_0.zip", fetched.getPath()).get();
        assertTrue(fetched.length() > 0);
        // a fetch the server refuses does not hand back the file already there as downloaded
        File[] refused = new DownloadTask(files -> { }).execute("http://127.0.0.1:" + server.getPort() + "/gone", fetched.getPath()).get();
        assertNull(refused[0]);

        new DeleteTask(() -> { }).execute(theme).get();
        // The delete removes the whole theme directory, fetched file included.
        assertFalse(new File(theme.getDirectoryPath()).exists());
    }
}
