/*
 * Error codes from the API, serialized to JSON as their ordinal.
 */
package de.zenbeto.sls.subato.intellij.core.api.http;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ErrorCode {

    VALIDATION_FAILURE,
    DANGEROUS_ACTION,
    UNSUPPORTED_API_VERSION,
    PLUGIN_UPGRADE_REQUIRED;

    /**
     * Wire values depend on declaration order, so reordering or inserting constants changes the
     * numbers sent and read.
     */
    @JsonValue
    public int toValue() {
        return ordinal();
    }
}
