/*
 * Encrypts and decrypts strings with an RSA key pair stored under a caller-chosen alias in the
 * Android keystore, producing and accepting Base64 text. Both public methods first reload the
 * keystore and create the pair for the alias if it is absent, so the first call for an alias
 * generates the key and later calls reuse it. encryptString uses the certificate's public key and
 * decryptString the matching private key, so only output of encryptString with the same alias
 * decrypts. An empty input, an empty alias or any failure yields an empty string.
 */
package app.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import app.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class KeystoreUtil {

    private static KeystoreUtil instance = new KeystoreUtil();

    /**
     * Reassigned by every loadKeyStore call and read by createKey and both public methods, so
     * loadKeyStore must run before them.
     */
    private KeyStore keyStore;

    private KeystoreUtil() {
    }
    
    public static KeystoreUtil getInstance() {
        return instance;
    }

    /**
     * Creates a 1024-bit RSA pair under the alias, with a certificate valid from now for ten
     * years. It does nothing for a null context, an empty alias or an alias already present, so
     * calling it before every operation only generates once.
     */
    private void createKey(Context ctx, String alias) {
        if (ctx == null) {
            return;
        }

        if (TextUtils.isEmpty(alias)) {
            return;
        }

        try {
            if (keyStore.containsAlias(alias)) {
                return;
            }

            Calendar notBefore = Calendar.getInstance();
            Calendar notAfter = Calendar.getInstance();

            notAfter.add(Calendar.YEAR, 10);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx.getApplicationContext())
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=appkey, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(notBefore.getTime())
                    .setEndDate(notAfter.getTime())
                    .setKeySize(1024)
                    .build();

            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            gen.initialize(spec);
            gen.generateKeyPair();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loading with a null parameter opens the Android keystore, which takes no stream or password.
     * A failure is only printed, and key creation is still attempted afterwards.
     */
    private void loadKeyStore(Context ctx, String alias) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        createKey(ctx, alias);
    }

    public String decryptString(Context ctx, String str, String alias) {
        if (TextUtils.isEmpty(alias)) {
            return "";
        }

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        loadKeyStore(ctx, alias);

        try {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);

            Certificate certificate = keyStore.getCertificate(alias);

            PublicKey publicKey = certificate.getPublicKey();

            Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            input.init(Cipher.DECRYPT_MODE, privateKey);

            // The Base64 text is decoded and streamed through the RSA cipher. With the 1024-bit
            // key, each ciphertext produced by encryptString decodes to 128 bytes.
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)), input
            );

            // The plaintext length is not known in advance, so bytes are gathered one at a time
            // and then copied into an array before UTF-8 decoding.
            ArrayList<Byte> values = new ArrayList<>();

            int nextByte;

            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];

            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            return new String(bytes, 0, bytes.length, "UTF-8");

        } catch (Exception ex) {
            // Any failure, such as bad Base64 or a missing entry for the alias, is logged with its
            // message and falls through to the empty result.
            AppLog.log("xthtrace", "KeystoreUtil.decryptString() ex=" + ex.getMessage());
        }

        return "";
    }

    public String encryptString(Context ctx, String str, String alias) {
        if (TextUtils.isEmpty(alias)) {
            return "";
        }

        if (TextUtils.isEmpty(str)) {
            return "";
        }

        loadKeyStore(ctx, alias);

        try {
            if (str.isEmpty()) {
                return "";
            }

            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);

            Certificate certificate = keyStore.getCertificate(alias);

            PublicKey publicKey = certificate.getPublicKey();

            // PKCS#1 padding takes 11 bytes, so with the 1024-bit key at most 117 UTF-8 bytes fit.
            // For example, a 10-character ASCII string gives 128 ciphertext bytes, which is 172
            // Base64 characters plus line breaks. Longer input throws, so an empty string is
            // returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, cipher);

            cipherOutputStream.write(str.getBytes("UTF-8"));

            // Closing runs the final cipher step, so outputStream holds the ciphertext only after
            // this call.
            cipherOutputStream.close();

            byte[] bytes = outputStream.toByteArray();

            return Base64.encodeToString(bytes, Base64.DEFAULT);

        } catch (Exception ex) {
            AppLog.log("xthtrace", "KeystoreUtil.encryptString() ex=" + ex.getMessage());
        }

        return "";
    }
}
