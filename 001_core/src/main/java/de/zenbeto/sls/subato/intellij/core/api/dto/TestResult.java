/*
 * Full test outcome made of the suite with its cases, a correctness value and output text.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public record TestResult (
    Testsuite testsuite,
    double correctness,
    String output
) { }
