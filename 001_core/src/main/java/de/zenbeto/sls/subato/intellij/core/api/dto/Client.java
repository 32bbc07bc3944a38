/*
 * Client kinds serialized as ordinals (Web 0, EclipsePlugin 1, IdeaPlugin 2), so reordering the
 * constants changes the values sent.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Client {
    Web,
    EclipsePlugin,
    IdeaPlugin;

    @JsonValue
    public int toValue() {
        return ordinal();
    }
}
