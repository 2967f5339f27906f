package prefs;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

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

}
