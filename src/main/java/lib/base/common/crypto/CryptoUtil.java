/*
 * Symmetric text encryption keyed by a key text; encrypt and decrypt share cipher, which derives
 * the AES key and reads the IV.
 */
package lib.base.common.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a key text: AES-GCM with the SHA-256 of the key as the AES key. The result is
 * Base64 (no line breaks) of a random 12-byte IV followed by the ciphertext.
 */
public final class CryptoUtil {

    private static final int IV_LENGTH = 12;

    private CryptoUtil() {
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes the same text encrypt differently every time.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // GCM appends a 16-byte tag, so "hi" (2 bytes) becomes 12 + 2 + 16 = 30 bytes, which
            // is 40 Base64 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text does not decrypt with this key (another key, not Base64, cut, null).
     */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // The IV is the first 12 bytes of the decoded input; the rest is ciphertext and tag.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, in);
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            // Bad Base64 and input shorter than the IV throw IllegalArgumentException, and a wrong
            // key or altered text fails the tag check; all of these end here.
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Hashing gives a 32-byte key from a key text of any length, so AES-256 is used.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv, 0, IV_LENGTH));
        return cipher;
    }
}
