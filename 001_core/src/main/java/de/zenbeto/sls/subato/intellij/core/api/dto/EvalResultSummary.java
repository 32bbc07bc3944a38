/*
 * Summary counterpart of the detailed evaluation result, pairing test counts with only the
 * compiling flag.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record EvalResultSummary(
    TestResultSummary test,
    CompilationResultSummary compilation
) {}
