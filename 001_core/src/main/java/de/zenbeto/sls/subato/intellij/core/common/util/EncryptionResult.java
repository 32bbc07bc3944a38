/*
 * Value holder pairing a cipher text with an encrypted key. Both strings are set only by the
 * constructor, with getters and no validation.
 */
package de.zenbeto.sls.subato.intellij.core.common.util;

public class EncryptionResult {

    private String cipherText;
    private String encryptedKey;

    public EncryptionResult(String cipherText, String encryptedKey) {
        this.cipherText = cipherText;
        this.encryptedKey = encryptedKey;
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

}
