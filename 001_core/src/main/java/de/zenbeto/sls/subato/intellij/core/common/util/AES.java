package de.zenbeto.sls.subato.intellij.core.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. Each instance holds a random key and IV of its own, used
 * for every text it encrypts.
 */
public class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKey key;
    private final byte[] iv = new byte[16];

    public AES() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            key = keyGenerator.generateKey();
            new SecureRandom().nextBytes(iv);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The raw 32 key bytes.
     */
    public byte[] getEncodedKey() {
        return key.getEncoded();
    }

    /**
     * The raw 16 IV bytes.
     */
    public byte[] getEncodedIV() {
        return iv.clone();
    }

    /**
     * Encrypts the UTF-8 bytes of the text and returns the cipher text in Base64.
     */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

}
