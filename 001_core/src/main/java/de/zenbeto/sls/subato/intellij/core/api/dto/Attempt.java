/*
 * Number of attempts for one task within one exercise, read from JSON with unknown fields skipped.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Attempt(long taskId, long exerciseId, int attempts) {}
