/*
 * Wrapper holding an array of per-task attempt entries as received in JSON.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record AttemptCount(Attempt[] attempts) {}
