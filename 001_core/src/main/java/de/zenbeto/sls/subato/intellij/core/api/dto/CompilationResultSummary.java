/*
 * Summary form of a compilation result that carries only the compiling flag.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record CompilationResultSummary(boolean compiling) {}
