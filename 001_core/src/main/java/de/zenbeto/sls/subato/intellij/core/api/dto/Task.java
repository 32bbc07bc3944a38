/*
 * Task definition with its language and attempts value; supportedByEclipsePlugin is the flag that
 * Exercise.getTaskInstanceForTask checks before returning a match.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Task (
    Long id,
    String name,
    String description,
    int attempts,
    Language language,
    boolean supportedByEclipsePlugin,
    String bundle
) { }
