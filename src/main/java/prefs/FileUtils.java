package prefs;

import android.content.Context;

import com.zennobex.keyboardview.theme.custom.CustomTheme;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static String getFilePath(Context context, String fode) {
        // fode is appended with no separator, so it must start with one. For example, "/themes"
        // gives "<filesDir>/themes".
        File file = new File(context.getFilesDir().getAbsolutePath() + fode);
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

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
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

    /**
     * Unpacks the zip file at zipPath into destDir (a folder path ending with a separator). An entry
     * that would land outside destDir is skipped.
     */
    public static void unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String destPath = dest.getCanonicalPath() + File.separator;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
