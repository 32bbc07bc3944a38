package de.zenbeto.sls.subato.intellij.core.fides.upload;

import java.util.List;

/**
 * The body of one upload request: the records with the system id and the user's pseudonyms, roles
 * and staff memberships.
 */
public record UploadBatch(
    List<EventRecord> records,
    String systemId,
    List<String> pseudonyms,
    List<String> roles,
    List<Long> staffMemberships
) {

}
