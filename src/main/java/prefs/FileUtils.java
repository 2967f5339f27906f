package prefs;

import android.content.Context;

import com.zennobex.keyboardview.theme.custom.CustomTheme;

import org.tukaani.xz.XZInputStream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static String getFilePath(Context context, String subPath) {
        // subPath is appended with no separator, so it must start with one. For example, "/themes"
        // gives "<filesDir>/themes".
        File file = new File(context.getFilesDir().getAbsolutePath() + subPath);
        return file.getAbsolutePath();
    }

    public static boolean fileExists(String filePath) {
        // An empty path reports false without touching the file system.
        if ("".equals(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean makeDirectory(String dirName) {
        File file = new File(dirName);
        // mkdir creates only the last path component. It returns false if that already exists or
        // its parent is missing.
        return file.mkdir();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file's text (UTF-8), or null when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The asset's text (UTF-8), or null when there is no such asset.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the xz-compressed asset into the file at outPath.
     */
    public static void extractAsset(Context context, String asset, String outPath) throws IOException {
        File out = new File(outPath);
        File part = new File(outPath + ".part");
        try (InputStream in = new XZInputStream(context.getAssets().open(asset));
             OutputStream os = new FileOutputStream(part)) {
            copy(in, os);
        }
        if (!part.renameTo(out)) {
            throw new IOException("cannot write " + outPath);
        }
    }

    /**
     * Deletes a file or a folder with all it holds. Null or missing: false.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /** The file of this name in the app's files folder. */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** Makes the folders the file goes in. */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** Creates the file, empty, when it is missing. */
    public static void createFile(File file) throws IOException {
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
    }

    /**
     * Extracts the zip's entries into destDir (created when missing). Entries that would land
     * outside destDir fail the whole unzip.
     */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = dest.getCanonicalPath() + File.separator;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Copies from to to, making to's folder; false when it could not. */
    public static boolean copyFile(File from, File to) {
        if (from == null || to == null) {
            return false;
        }
        to.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a custom theme's photo into its theme folder. */
    public static boolean copyTheme(CustomTheme theme, File dest) {
        return copyFile(new File(theme.getImagePath()), dest);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
