/*
 * Delivers a GIF into the host editor along one of two paths, chosen on the calling thread. If the
 * editor's content MIME types accept image/gif, the file is fetched on a single background thread,
 * so downloads run one after another. The result is posted to the main looper and committed there
 * as rich content. A failed download or a refused commit falls back to committing the link as
 * text, and editors that take no GIFs get the link at once.
 */
package app.keyboard.feature.gif.sender;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.gifsending.dataclass.GifItem;

import java.io.File;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Sends a GIF into the app's editor (not the keyboard's own search field): as rich content when the
 * editor takes GIFs - the file, downloaded into the cache and shared through the app's
 * FileProvider - else, or when that fails, its link as text.
 */
public final class GifSender {
    private static final GifSender INSTANCE = new GifSender();
    private static final String MIME_GIF = "image/gif";

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private GifSender() {
    }

    public static GifSender getInstance() {
        return INSTANCE;
    }

    public void send(GifItem gif) {
        LatinIME ime = LatinIME.getInstance();
        if (ime == null) {
            return;
        }
        if (!takesGifs(ime.getHostEditorInfo())) {
            sendLink(ime, gif);
            return;
        }
        // The instance is captured here, but commitGif reads the editor's connection and content
        // types again on the main thread after the download, since the focused field may have
        // changed meanwhile.
        downloads.execute(() -> {
            File file = download(ime, gif);
            mainThread.post(() -> {
                if (file == null || !commitGif(ime, gif, file)) {
                    sendLink(ime, gif);
                }
            });
        });
    }

    private static boolean takesGifs(EditorInfo info) {
        for (String type : info == null ? new String[0] : EditorInfoCompat.getContentMimeTypes(info)) {
            if (ClipDescription.compareMimeTypes(MIME_GIF, type)) {
                return true;
            }
        }
        return false;
    }

    private static String link(GifItem gif) {
        // The direct media URL comes first and the item page URL is the fallback; with neither,
        // sendLink sends nothing.
        return gif.getUrl() != null ? gif.getUrl() : gif.getItemurl();
    }

    private static void sendLink(LatinIME ime, GifItem gif) {
        InputConnection ic = ime.getHostInputConnection();
        if (ic != null && link(gif) != null) {
            // A newCursorPosition of 1 leaves the cursor just after the inserted link.
            ic.commitText(link(gif), 1);
        }
    }

    private boolean commitGif(LatinIME ime, GifItem gif, File file) {
        InputConnection ic = ime.getHostInputConnection();
        EditorInfo info = ime.getHostEditorInfo();
        if (ic == null || !takesGifs(info)) {
            return false;
        }
        // The authority must match a FileProvider declared in the manifest whose paths cover
        // cache/gif, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(ime, ime.getPackageName() + ".gifprovider", file);
        Uri page = gif.getItemurl() == null ? null : Uri.parse(gif.getItemurl());
        InputContentInfoCompat content = new InputContentInfoCompat(uri,
                new ClipDescription(gif.getTitle() == null ? "" : gif.getTitle(), new String[]{MIME_GIF}), page);
        // The read grant lets the editor's app open the content URI. commitContent returns false
        // when the editor refuses, and send turns that into the link fallback.
        return InputConnectionCompat.commitContent(ic, info, content,
                InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    /** The small GIF (or else the smallest) in cache/gif/ID.gif; null when it cannot be had. */
    private File download(Context context, GifItem gif) {
        String url = gif.getUrl(GifItem.MediaBean.Companion.getTYPE_TINY());
        if (url == null) {
            url = gif.getUrl(GifItem.MediaBean.Companion.getTYPE_NANO());
        }
        // The name comes from the GIF id, so sending the same GIF again rewrites the same file.
        File file = new File(new File(context.getCacheDir(), "gif"), gif.getId() + ".gif");
        file.getParentFile().mkdirs();
        // Exceptions from building the request (such as a null or malformed URL), from the call or
        // from the file sink all fall into the catch and give null.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
             BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            if (!response.isSuccessful()) {
                return null;
            }
            sink.writeAll(response.body().source());
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
