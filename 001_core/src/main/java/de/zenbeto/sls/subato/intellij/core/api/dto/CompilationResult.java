/*
 * Compilation outcome, holding whether the code compiled together with its output text.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record CompilationResult(
    boolean compiling,
    String output
) {}
