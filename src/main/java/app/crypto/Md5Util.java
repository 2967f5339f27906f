/*
 * Computes MD5 digests of strings and files and renders them as lowercase hex, with toHex shared
 * by both paths. A null or empty input, or any failure, gives an empty string instead of an
 * exception.
 */
package app.crypto;

import prefs.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String hashString(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that setting.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            return toHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Reads the file in 1024-byte chunks and feeds only the nRead bytes actually read, so a short
     * last chunk is hashed correctly. The stream is passed to closeQuietly on every path,
     * including failure.
     */
    public static String hashFile(File f) {
        FileInputStream fileInputStream = null;
        String md5Str = "";

        if (f == null) {
            return md5Str;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int nRead = -1;

            while ((nRead = fileInputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, nRead);
            }

            byte[] hashData = digest.digest();
            md5Str = toHex(hashData);
            return md5Str;
        } catch (Exception ex) {
            ex.printStackTrace();
            return md5Str;
        } finally {
            FileUtils.closeQuietly(fileInputStream);
        }
    }

    private static String toHex(byte[] bytes) {
        if ((bytes != null) && (bytes.length != 0)) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps signed bytes to 0..255; for example, byte -1 becomes 255
                // and prints as ff.
                int value = bytes[i] & 0xFF;
                // Values below 16 get a leading zero so every byte yields two digits; for example,
                // 10 becomes 0a. A 16-byte MD5 digest therefore gives 32 characters.
                if (value < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(value));
            }

            return buffer.toString();
        }

        return "";
    }
}
