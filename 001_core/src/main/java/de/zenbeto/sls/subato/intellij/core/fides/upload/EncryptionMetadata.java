/*
 * Mutable holder attached to an encrypted EventRecord: the checksum that identifies the RSA public
 * key used, and the RSA-encrypted AES session key and IV. EncryptionEventRecordFactory fills all
 * three fields through the constructor.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

public class EncryptionMetadata {

  private String publicKeyChecksum;
  private String encryptedSessionKey;
  private String encryptedIV;

  public EncryptionMetadata(String publicKeyChecksum, String encryptedSessionKey, String encryptedIV) {
    this.publicKeyChecksum = publicKeyChecksum;
    this.encryptedSessionKey = encryptedSessionKey;
    this.encryptedIV = encryptedIV;
  }

  public String getPublicKeyChecksum() {
    return publicKeyChecksum;
  }

  public void setPublicKeyChecksum(String publicKeyChecksum) {
    this.publicKeyChecksum = publicKeyChecksum;
  }

  public String getEncryptedSessionKey() {
    return encryptedSessionKey;
  }

  public void setEncryptedSessionKey(String encryptedSessionKey) {
    this.encryptedSessionKey = encryptedSessionKey;
  }

  public String getEncryptedIV() {
    return encryptedIV;
  }

  public void setEncryptedIV(String encryptedIV) {
    this.encryptedIV = encryptedIV;
  }
}
