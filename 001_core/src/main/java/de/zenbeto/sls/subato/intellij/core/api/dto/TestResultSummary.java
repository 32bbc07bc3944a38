/*
 * Test counts for total, failed and passed cases, together with the correctness value.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record TestResultSummary (
    int testcases,
    int failed,
    int passed,
    double correctness
) { }
