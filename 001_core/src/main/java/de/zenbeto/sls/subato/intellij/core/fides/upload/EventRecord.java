package de.zenbeto.sls.subato.intellij.core.fides.upload;

/**
 * One event as uploaded: its JSON, plain or AES-encrypted in Base64. Encryption is null for a
 * plain record.
 */
public record EventRecord(
    String rawEvent,
    EncryptionMetadata encryption
) {

  public EventRecord(String rawEvent) {
    this(rawEvent, null);
  }
}
