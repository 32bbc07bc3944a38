/*
 * Course read from JSON with its id, full and short names and its term, with unknown fields
 * skipped.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Course (
    long id,
    String name,
    String shortName,
    Term term
) { }
