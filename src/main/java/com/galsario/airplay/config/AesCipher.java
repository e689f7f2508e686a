/*
 * Keeps one shared instance that turns strings into Base64 cipher text and back. getInstance
 * builds it once, the constructor hashes the seed into an AES key, encrypt draws a fresh IV for
 * every call and prepends it, and decrypt splits that IV off again before decrypting the rest.
 */
package com.galsario.airplay.config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own stored values with AES. The key is derived from the device's ANDROID_ID
 * and the package name, so values only decrypt on the device and app that wrote them. The text
 * form is Base64 of a random IV followed by the cipher text; "" stays "".
 */
public final class AesCipher {

    /**
     * CBC with PKCS5 padding rounds the cipher text up to whole 16-byte blocks, so 5 plain bytes
     * become 16 and 16 plain bytes become 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The IV length equals the AES block size of 16 bytes.
     */
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Shared by every caller; it is set only once, inside the synchronized getInstance.
     */
    private static AesCipher instance;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    private AesCipher(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The colon joins the id and the package name into one seed string.
        byte[] seed = (androidId + ":" + context.getPackageName()).getBytes(UTF8);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(seed);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // SHA-256 gives 32 bytes, and the first 16 of them make an AES-128 key.
        this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * Synchronized so two threads on first use cannot build two instances; on later calls the
     * context argument is ignored.
     */
    public static synchronized AesCipher getInstance(Context context) {
        if (instance == null) {
            // The application context is preferred so the shared instance does not keep a
            // short-lived context alive.
            instance = new AesCipher(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String encrypt(String plain) {
        // Null and empty input both return "" without encrypting, matching what decrypt does.
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            // A new Cipher is made for each call, so concurrent calls share no cipher state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
            // Bytes 0 to 15 hold the IV and the cipher text follows; 5 plain bytes give 16 + 16 =
            // 32 bytes, or 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "" for "" and for text that does not decrypt with this device's key.
     */
    public String decrypt(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            // Input of 16 bytes or fewer has no cipher block after the IV.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
