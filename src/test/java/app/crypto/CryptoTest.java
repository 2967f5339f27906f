/*
 * Checks the app's hashing and cipher helpers. The MD5 of a string and that of a file with the
 * same UTF-8 bytes must give the same hex digest, and a missing file must hash to an empty string.
 * Blowfish output must decrypt with the helper's key.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;

import javax.crypto.Cipher;

public class CryptoTest {

    @Test
    public void md5OfAStringAndOfAFileWithTheSameBytesAgree() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.hashString("abc"));
        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.hashFile(file));
    }

    @Test
    public void md5OfAMissingFileIsEmpty() {
        assertEquals("", Md5Util.hashFile(new File("/no/such/file")));
    }

    @Test
    public void blowfishCiphertextDecryptsToThePlaintext() throws Exception {
        BlowfishCipher blowfish = BlowfishCipher.getInstance();
        Key key = blowfish.getOrCreateKey();
        byte[] plain = "keyboard trace".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = blowfish.encrypt(plain, key);
        // An independent JCE cipher with this exact transformation does the decryption, which
        // proves encrypt uses ECB with PKCS5 padding; a null key makes encrypt return null instead
        // of throwing.
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(plain, cipher.doFinal(encrypted));
        assertNull(blowfish.encrypt(plain, null));
    }
}
