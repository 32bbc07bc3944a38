/*
 * Rating serialized as its ordinal (GOOD 0, OK 1, BAD 2), so the order of the constants is part of
 * the data format.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonValue;

public enum EvalRating {
    GOOD, OK, BAD;

    @JsonValue
    public int toValue() {
        return ordinal();
    }
}
