/*
 * Detailed evaluation result that pairs the full test result with the full compilation result.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record EvalResultDetail(
    TestResult test,
    CompilationResult compilation
) {}
