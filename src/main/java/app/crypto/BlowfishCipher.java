/*
 * Holds one shared, lazily generated Blowfish secret key and encrypts byte arrays with a key the
 * caller passes in. Callers normally get the singleton, fetch the key through getOrCreateKey, then
 * hand it to encrypt. The key lives only in this object's field; nothing here stores it anywhere
 * else.
 */
package app.crypto;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class BlowfishCipher {

    private static BlowfishCipher instance = new BlowfishCipher();

    private Key key = null;
    /**
     * Key length in bits given to the generator, used for every key this class generates.
     */
    private int keySize = 128;

    private BlowfishCipher() {
    }

    public static BlowfishCipher getInstance() {
        return instance;
    }

    public Key getKey() {
        return this.key;
    }

    /**
     * Returns the cached key, generating it on the first call. If the provider lacks Blowfish, the
     * error is printed, null is returned and the next call tries again.
     */
    public Key getOrCreateKey() {
        if (this.key != null) {
            return key;
        }

        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("Blowfish");

            keyGen.init(this.keySize, new SecureRandom());
            key = keyGen.generateKey();
            return key;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when either argument is null or when any cipher error occurs, so callers must
     * check the result. PKCS5 padding over 8-byte blocks makes the output a multiple of 8: for
     * example, 10 bytes give 16, and 8 bytes also give 16.
     */
    public byte[] encrypt(byte[] data, Key key) {
        if (data == null || key == null) {
            return null;
        }

        byte[] encryptedBytes = null;
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedBytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedBytes;
    }
}
