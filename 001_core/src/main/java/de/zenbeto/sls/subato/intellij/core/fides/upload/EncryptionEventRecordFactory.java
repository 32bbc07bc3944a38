/*
 * Builds hybrid-encrypted event records. The event is serialized to JSON and encrypted with a
 * fresh AES key and IV, and that key and IV are each encrypted with the RSA public key loaded at
 * construction. The record carries the ciphertext plus EncryptionMetadata that names the public
 * key by its SHA-256 checksum.
 */
package de.zenbeto.sls.subato.intellij.core.fides.upload;

import de.zenbeto.sls.subato.intellij.core.common.JsonService;
import de.zenbeto.sls.subato.intellij.core.common.util.AES;
import de.zenbeto.sls.subato.intellij.core.common.util.ChecksumUtil;
import de.zenbeto.sls.subato.intellij.core.common.util.RSA;
import de.zenbeto.sls.subato.intellij.core.fides.event.model.Event;

public class EncryptionEventRecordFactory implements EventRecordFactory {

  private final RSA rsa;

  private final String publicKeyChecksum;

  public EncryptionEventRecordFactory(String publicKeyPath) {
    this.rsa = new RSA();

    var inputStream = getClass().getClassLoader().getResourceAsStream(publicKeyPath);
    this.publicKeyChecksum = ChecksumUtil.sha256(inputStream);

    // The resource is opened a second time so key loading reads from the start; the first stream
    // went to the checksum.
    inputStream = getClass().getClassLoader().getResourceAsStream(publicKeyPath);
    this.rsa.loadPublicKey(inputStream);
  }

  @Override
  public EventRecord createRecord(Event event) {
    var json = JsonService.getInstance();
    var rawEvent = json.write(event);
    // Every record gets an AES key and IV of its own.
    var aes = new AES();

    // Only the RSA-encrypted forms of the key and IV leave this method.
    var encryptedSessionKey = rsa.encrypt(aes.getEncodedKey());
    var encryptedIV = rsa.encrypt(aes.getEncodedIV());
    rawEvent = aes.encrypt(rawEvent);

    var encryption = new EncryptionMetadata(
        publicKeyChecksum,
        encryptedSessionKey,
        encryptedIV);

    return new EventRecord(rawEvent, encryption);
  }
}
