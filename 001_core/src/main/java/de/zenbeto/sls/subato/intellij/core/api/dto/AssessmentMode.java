/*
 * Assessment mode that Jackson serializes as its ordinal, so Binary is sent as 0 and Points as 1,
 * and reordering the constants changes the wire values.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonValue;

public enum AssessmentMode {
    Binary, Points;

    @JsonValue
    public int toValue() {
        return ordinal();
    }
}
